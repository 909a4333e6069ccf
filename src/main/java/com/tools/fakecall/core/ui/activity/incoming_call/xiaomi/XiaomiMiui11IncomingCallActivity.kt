/*
 * Hosts Miui11CallFragment as a full-screen incoming-call screen. onCreate themes the activity
 * when shouldApplyTheme() allows, inflates the container layout, extends the window and hides the
 * navigation bar. It then commits the fragment with callData and the device theme before setting
 * delayDurationMillis, and onCallShown forwards to the fragment's startCall.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.xiaomi

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import sa.Miui11CallFragment

class XiaomiMiui11IncomingCallActivity : BaseIncomingCallActivity(){

    /**
     * Holding the instance in a field lets onCallShown reach the very fragment that was committed.
     * A new instance is made for each activity instance.
     */
    val fragment = Miui11CallFragment()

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
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme()
        )
        // If the activity is recreated, super.onCreate has already restored the previous fragment
        // into the container, and replace swaps it for this new instance.
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
        // Set after the transaction. The Samsung screens never assign delayDurationMillis.
        delayDurationMillis = 1000L
    }

}
