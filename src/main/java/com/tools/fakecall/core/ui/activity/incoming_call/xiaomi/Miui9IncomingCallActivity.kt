/*
 * Hosts Miui9CallFragment as a full-screen incoming-call screen, set up the same way as the MIUI
 * 10 screen. onCreate applies the device theme when shouldApplyTheme() allows, inflates the
 * layout, hides the navigation bar, commits the fragment with its arguments and sets
 * delayDurationMillis. onCallShown forwards to startCall.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.xiaomi

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import sa.Miui9CallFragment

class Miui9IncomingCallActivity : BaseIncomingCallActivity() {

    val fragment = Miui9CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters here: setTheme must run before setContentView so that the chosen theme
        // styles the inflated layout.
        if (shouldApplyTheme()) {
            setTheme(loadDeviceTheme().toThemeRes(activity = this))
        }
        setContentView(R.layout.activity_incoming_call)

        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                )
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme()
        )
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
        // Set to 1000L, as on the other MIUI and Funtouch screens. Because commit only schedules
        // the transaction, this assignment completes before the fragment is attached.
        delayDurationMillis = 1000L
    }
}
