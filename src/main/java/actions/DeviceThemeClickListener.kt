/*
 * Routes the clicks of the device theme selector screen by index. 0 closes it. 1 returns the
 * selected theme as the "data" extra with RESULT_OK and closes. 2 previews that theme's call
 * screen. 3 opens an email chooser that requests a new device. The theme and call details are read
 * from the activity's view model at click time, so the latest choice is used.
 */
package actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.activity.DeviceThemeSelectorActivity
import model.CallInfo

class DeviceThemeClickListener(
    private val activity: DeviceThemeSelectorActivity,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.finish()
            1 -> {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("data", activity.viewModel.selectedTheme.value),
                )
                activity.finish()
            }
            2 -> {
                // With no theme selected, the preview click does nothing.
                val theme = activity.viewModel.selectedTheme.value ?: return
                val callInfo = activity.viewModel.callInfo
                    ?: CallInfo(name = "Private Number", number = "+12 091 1222 123", numberPrefix = "Mobile")
                // The incoming call base activity reads the preview flag. When it is set, that
                // activity does not jump to the home screen on close, so the user comes back here.
                activity.startActivity(
                    Intent(activity, theme.activityClass)
                        .putExtra("fake_call_info", callInfo)
                        .putExtra("device_theme_key", theme)
                        .putExtra("is_preview_mode", true),
                )
            }
            3 -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.request_new_device))
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.request_new_device)))
            }
        }
    }
}
