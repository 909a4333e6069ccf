/*
 * Hosts SsExperience9CallFragment in the incomingCallFragmentContainer of a full-screen
 * incoming-call activity. The fragment is built with the activity and receives callData and the
 * device theme as arguments in onCreate. It is the target of startCall when onCallShown fires.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.SsExperience9CallFragment

/**
 * Same setup as SSExeprience8IncomingCallActivity, but it hosts SsExperience9CallFragment.
 * delayDurationMillis is not assigned here.
 */
class SSExperience9IncomingCallActivity : BaseIncomingCallActivity() {

    val fragment = SsExperience9CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied unconditionally and before setContentView, since a theme set after
        // inflation leaves existing views unstyled.
        setTheme(loadDeviceTheme().toThemeRes(activity = this))
        setContentView(R.layout.activity_incoming_call)

        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // With IMMERSIVE added, the hidden navigation bar returns only on an edge swipe, not on
        // the first touch. The suppression covers the deprecated systemUiVisibility API.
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
    }
}
