package com.tools.fakecall.core.ui.activity.incoming_call.android

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.os.bundleOf

import base.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import fragment.OutlineIconsFragment

class Android10OutlineIconsIncomingCallActivity: BaseIncomingCallActivity() {

    private val outlineIconsFragment = OutlineIconsFragment()

    override fun onEnd() {
        outlineIconsFragment.onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView to affect inflation.
        if(useCustomTheme()) setTheme(deviceTheme().resolveTheme(this))
        setContentView(R.layout.activity_incoming_call)
        // The window may draw past the screen edges; navigation stays hidden in immersive mode.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        // Unlike the plain Android 10 screen, delayMillis is left at its inherited value.
        // Arguments are set before adding.
        outlineIconsFragment.arguments = bundleOf("call_info" to callInfo(), "device_theme" to deviceTheme())
        supportFragmentManager.beginTransaction().g(R.id.incomingCallFragmentContainer, outlineIconsFragment).d()
    }

}
