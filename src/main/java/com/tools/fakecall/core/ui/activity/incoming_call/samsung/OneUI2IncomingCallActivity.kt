/*
 * Shows a full-screen incoming-call screen by hosting OneUi2CallFragment in the layout's
 * incomingCallFragmentContainer. onCreate themes the activity, inflates the layout, hides the
 * navigation bar and gives the fragment the call data and device theme. onCallShown later forwards
 * to startCall on that same fragment instance, so the field must stay the instance that was
 * committed.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.samsung

import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.WindowManager
import androidx.core.os.bundleOf
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import qa.OneUi2CallFragment

class OneUI2IncomingCallActivity : BaseIncomingCallActivity(){

    val fragment = OneUi2CallFragment()

    override fun onCallShown() {
        fragment.startCall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied only when shouldApplyTheme() allows it. It comes before
        // setContentView because a theme set after inflation does not restyle views already
        // created.
        if (shouldApplyTheme()) {
            setTheme(loadDeviceTheme().toThemeRes(activity = this))
        }
        setContentView(R.layout.activity_incoming_call)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        SYSTEM_UI_FLAG_IMMERSIVE
                )
        // The arguments are attached before the transaction commits. Here has_default_avatar is
        // true, which is what separates this screen from OneUi2IncomingCallNoDefaultActivity.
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
