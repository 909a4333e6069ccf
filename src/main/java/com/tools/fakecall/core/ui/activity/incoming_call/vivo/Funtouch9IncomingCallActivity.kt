/*
 * Hosts Funtouch9CallFragment as a full-screen incoming-call screen. onCreate applies the device
 * theme only when shouldApplyTheme() allows, inflates the container layout, and lets the window
 * extend past the system bars with the navigation bar hidden. It then commits the fragment with
 * the call data and theme and sets delayDurationMillis. onCallShown passes through to startCall on
 * that fragment.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.vivo

import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import ra.Funtouch9CallFragment

/**
 * Sets delayDurationMillis, which the Samsung screens do not.
 */
class Funtouch9IncomingCallActivity : BaseIncomingCallActivity() {

    /**
     * The field keeps the committed instance so that onCallShown reaches the fragment actually
     * shown.
     */
    val fragment = Funtouch9CallFragment()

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
        // The doubled parentheses change nothing; the value is HIDE_NAVIGATION or IMMERSIVE, that
        // is 0x2 or 0x800 = 0x802.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = ((SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_IMMERSIVE))
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme()
        )
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
        // Assigned after the fragment transaction, overwriting delayDurationMillis with 1000L for this
        // screen.
        delayDurationMillis = 1000L
    }
}
