/*
 * Shows a full-screen incoming call by hosting IncomingCallFragment, passing it the call data and
 * device theme, and forwards the base class's call-ended signal to that same fragment.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.android

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.os.bundleOf

import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import fragment.IncomingCallFragment

class Android10IncomingCallActivity: BaseIncomingCallActivity() {

    /**
     * Created with the activity, so onCallEnded reaches the same instance that gets added.
     */
    private val incomingCallFragment = IncomingCallFragment()

    override fun onCallEnded() {
        incomingCallFragment.onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView, or the inflated views would not use it.
        if(shouldApplyTheme()) setTheme(loadDeviceTheme().toThemeRes(activity = this))
        setContentView(R.layout.activity_incoming_call)
        // Lets the layout extend under the system bars, and the next line hides the navigation bar
        // in immersive mode.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        delayDurationMillis = 800L
        // Arguments are attached before the commit so the fragment has the call data and theme
        // when it is created.
        incomingCallFragment.arguments = bundleOf("call_info" to callData, "device_theme" to loadDeviceTheme())
        supportFragmentManager.beginTransaction().replace(R.id.incomingCallFragmentContainer, incomingCallFragment).commit()
    }

}
