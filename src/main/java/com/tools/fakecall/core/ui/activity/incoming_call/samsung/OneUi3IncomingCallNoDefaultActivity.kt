/*
 * Hosts OneUi3CallFragment with has_default_avatar set to false and otherwise matches
 * OneUI3IncomingCallActivity. The theme is set unconditionally, the window goes full-screen with
 * the navigation bar hidden, and onCallShown calls startCall on the committed fragment.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.OneUi3CallFragment

class OneUi3IncomingCallNoDefaultActivity : BaseIncomingCallActivity() {

    /**
     * The fragment is created once per activity instance at construction, before onCreate. The
     * same object therefore receives the arguments, is committed, and later gets startCall.
     */
    val fragment = OneUi3CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the OneUI 2 screens there is no shouldApplyTheme() check. setTheme still has to
        // come before setContentView to affect the inflated layout.
        setTheme(loadDeviceTheme().toThemeRes(activity = this))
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
                "device_theme" to loadDeviceTheme(),
                "has_default_avatar" to false
        )
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
    }
}
