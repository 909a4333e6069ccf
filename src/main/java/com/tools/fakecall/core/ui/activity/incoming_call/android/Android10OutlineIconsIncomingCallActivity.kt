/*
 * Shows the same full-screen incoming call on BaseIncomingCallActivity, but hosts
 * OutlineIconsFragment. That fragment receives the call data and device theme and is told when the
 * call ends.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.android

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.os.bundleOf

import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import fragment.OutlineIconsFragment

class Android10OutlineIconsIncomingCallActivity: BaseIncomingCallActivity() {

    /**
     * Held as a field so that onCallEnded reaches the very fragment committed in onCreate.
     */
    private val outlineIconsFragment = OutlineIconsFragment()

    override fun onCallEnded() {
        outlineIconsFragment.onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theming happens before inflation so the layout picks up the chosen device theme.
        if(shouldApplyTheme()) setTheme(loadDeviceTheme().toThemeRes(activity = this))
        setContentView(R.layout.activity_incoming_call)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Hides the navigation bar in immersive mode, while the line above lets content extend
        // under the system bars.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        // Unlike the plain Android 10 screen, delayDurationMillis is left at its inherited value.
        // Arguments are set before adding.
        outlineIconsFragment.arguments = bundleOf("call_info" to callData, "device_theme" to loadDeviceTheme())
        supportFragmentManager.beginTransaction().replace(R.id.incomingCallFragmentContainer, outlineIconsFragment).commit()
    }

}
