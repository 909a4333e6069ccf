/*
 * Hosts OneUi3CallFragment as a full-screen incoming-call screen, set up like the OneUI 2 screen
 * except that the device theme is applied unconditionally. onCreate prepares the window and
 * commits the fragment with its arguments, and onCallShown forwards to that fragment's startCall.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.OneUi3CallFragment

class OneUI3IncomingCallActivity : BaseIncomingCallActivity() {

    val fragment = OneUi3CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(loadDeviceTheme().toThemeRes(activity = this))
        setContentView(R.layout.activity_incoming_call)

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations, so the call
        // UI can draw behind the status and navigation bars.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // HIDE_NAVIGATION (0x2) ORed with IMMERSIVE (0x800) gives 0x802. The navigation bar is
        // hidden and, because of IMMERSIVE, stays hidden on ordinary touches until the user swipes
        // in from the edge. The suppression covers systemUiVisibility being deprecated since API
        // 30.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                )
        fragment.arguments = bundleOf(
                "call_info" to callData,
                "device_theme" to loadDeviceTheme(),
                "has_default_avatar" to true
        )
        supportFragmentManager.beginTransaction()
                .replace(R.id.incomingCallFragmentContainer, fragment)
                .commit()
    }
}
