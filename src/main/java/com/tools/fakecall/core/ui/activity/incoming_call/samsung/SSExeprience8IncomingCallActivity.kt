/*
 * Hosts SsExperience8CallFragment as a full-screen incoming-call screen. onCreate applies the
 * device theme, inflates the container layout, and extends the window past the system bars with
 * the navigation bar hidden. It then commits the fragment carrying the call data and theme, and
 * onCallShown starts the call on that fragment.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.SsExperience8CallFragment

class SSExeprience8IncomingCallActivity : BaseIncomingCallActivity(){

    val fragment = SsExperience8CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(loadDeviceTheme().toThemeRes(activity = this))
        setContentView(R.layout.activity_incoming_call)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        SYSTEM_UI_FLAG_IMMERSIVE)
        // Only call_info and device_theme are passed; unlike the One UI screens, there is no
        // has_default_avatar entry.
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme()
        )
        // commit() is asynchronous, so the fragment is attached on a later pass of the main thread
        // rather than before onCreate returns.
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
    }
}
