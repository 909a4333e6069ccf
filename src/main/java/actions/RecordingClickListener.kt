/*
 * Handles the recording screen's clicks by index. Navigation closes the screen, and the record
 * button asks for the activity's permissions through its permission launcher.
 */
package actions

import android.view.View
import com.tools.fakecall.core.ui.activity.RecordingActivity

/** 0: toolbar navigation, 1: record button. */
class RecordingClickListener(private val activity: RecordingActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.finish()
            1 -> activity.permissionLauncher.launch(activity.permissions)
        }
    }
}
