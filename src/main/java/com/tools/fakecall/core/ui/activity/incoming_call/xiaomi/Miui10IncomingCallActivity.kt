/*
 * Hosts Miui10CallFragment in the incomingCallFragmentContainer of a full-screen incoming-call
 * activity. onCreate prepares the theme, layout and window, attaches the fragment with callData
 * and the device theme, then assigns the delay. onCallShown relays to the fragment's startCall.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.xiaomi

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import sa.Miui10CallFragment

/**
 * MIUI 10 screen. The theme is gated by shouldApplyTheme(), and delayDurationMillis is set to 1000L.
 */
class Miui10IncomingCallActivity : BaseIncomingCallActivity() {

    val fragment = Miui10CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldApplyTheme()) {
            setTheme(loadDeviceTheme().toThemeRes(activity = this))
        }
        setContentView(R.layout.activity_incoming_call)

        // Lets the window lay out beyond the screen decorations so the call screen can cover the
        // area under the system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                )
        // The arguments go on before commit because a fragment cannot receive them once it has
        // been added and its state saved.
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme()
        )
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
        // commit has only scheduled the transaction at this point, so this assignment still
        // completes before the scheduled transaction executes.
        delayDurationMillis = 1000L
    }
}
