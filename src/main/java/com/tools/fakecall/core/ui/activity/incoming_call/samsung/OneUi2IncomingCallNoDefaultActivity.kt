/*
 * Shows the same OneUi2CallFragment screen as OneUI2IncomingCallActivity, except the fragment is
 * told there is no default avatar. The theme is gated by shouldApplyTheme(), the window flags hide
 * the navigation bar, and onCallShown relays to startCall on the fragment held in the field.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.OneUi2CallFragment

class OneUi2IncomingCallNoDefaultActivity : BaseIncomingCallActivity() {

    val fragment = OneUi2CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldApplyTheme()) {
            setTheme(loadDeviceTheme().toThemeRes(activity = this))
        }
        setContentView(R.layout.activity_incoming_call)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                )
        // has_default_avatar is false here. The bundle is set before the fragment is added because
        // Fragment.setArguments cannot be called once the fragment is added and its state saved.
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme(),
                "has_default_avatar" to false
        )
        // replace removes whatever fragment is already in the container, so on recreation the
        // instance restored by super.onCreate is swapped for this fresh one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
    }
}
