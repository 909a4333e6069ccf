package com.tools.fakecall.core.ui.activity.incoming_call.huawei

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline

import animation.AnimationUtils

import ca.BaseIncomingCallActivity

import callscreen.CallButtonClickListener
import callscreen.ImageLoadListener
import callscreen.TextAnimationHelper

import com.bumptech.glide.Glide
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ScrimInsetsFrameLayout

import databinding.ActivityHuaweiEmui9IncomingCallBinding

import imageload.ImageLoadRequest

import k7.ViewFinder

class HuaweiEmui91IncomingCall : BaseIncomingCallActivity() {
    lateinit var binding: ActivityHuaweiEmui9IncomingCallBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached, so the root's layout params come from
        // setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_huawei_emui_9_incoming_call, null, false)

        // Fails with the resource name of the first required view the layout lacks
        fun missingView(id: Int): Nothing {
            // Returning Nothing lets each lookup below end with the elvis and still be typed
            // non-null.
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        val answerAndRejectViews = ViewFinder.findChildView(view, R.id.answerAndRejectViews) as Group?
            ?: missingView(R.id.answerAndRejectViews)
        val backgroundGradient = ViewFinder.findChildView(view, R.id.backgroundGradient) as View?
            ?: missingView(R.id.backgroundGradient)
        val btnAddCall = ViewFinder.findChildView(view, R.id.btnAddCall) as MaterialButton?
            ?: missingView(R.id.btnAddCall)
        val btnAnswer = ViewFinder.findChildView(view, R.id.btnAnswer) as ImageButton?
            ?: missingView(R.id.btnAnswer)
        val btnCalendar = ViewFinder.findChildView(view, R.id.btnCalendar) as MaterialButton?
            ?: missingView(R.id.btnCalendar)
        val btnContacts = ViewFinder.findChildView(view, R.id.btnContacts) as MaterialButton?
            ?: missingView(R.id.btnContacts)
        val btnEndCall = ViewFinder.findChildView(view, R.id.btnEndCall) as ImageButton?
            ?: missingView(R.id.btnEndCall)
        val btnHold = ViewFinder.findChildView(view, R.id.btnHold) as MaterialButton?
            ?: missingView(R.id.btnHold)
        val btnKeypad = ViewFinder.findChildView(view, R.id.btnKeypad) as MaterialButton?
            ?: missingView(R.id.btnKeypad)
        val btnMessage = ViewFinder.findChildView(view, R.id.btnMessage) as MaterialButton?
            ?: missingView(R.id.btnMessage)
        val btnMute = ViewFinder.findChildView(view, R.id.btnMute) as MaterialButton?
            ?: missingView(R.id.btnMute)
        val btnNotepad = ViewFinder.findChildView(view, R.id.btnNotepad) as MaterialButton?
            ?: missingView(R.id.btnNotepad)
        val btnReject = ViewFinder.findChildView(view, R.id.btnReject) as ImageButton?
            ?: missingView(R.id.btnReject)
        val btnReminder = ViewFinder.findChildView(view, R.id.btnReminder) as MaterialButton?
            ?: missingView(R.id.btnReminder)
        val btnSpeaker = ViewFinder.findChildView(view, R.id.btnSpeaker) as MaterialButton?
            ?: missingView(R.id.btnSpeaker)
        val chronometerDuration = ViewFinder.findChildView(view, R.id.chronometerDuration) as Chronometer?
            ?: missingView(R.id.chronometerDuration)
        val extraActionButtons = ViewFinder.findChildView(view, R.id.extraActionButtons) as Flow?
            ?: missingView(R.id.extraActionButtons)
        val guideline2 = ViewFinder.findChildView(view, R.id.guideline2) as Guideline?
            ?: missingView(R.id.guideline2)
        val guideline5 = ViewFinder.findChildView(view, R.id.guideline5) as Guideline?
            ?: missingView(R.id.guideline5)
        val guideline6 = ViewFinder.findChildView(view, R.id.guideline6) as Guideline?
            ?: missingView(R.id.guideline6)
        val ivBackgroundHeader = ViewFinder.findChildView(view, R.id.ivBackgroundHeader) as ImageView?
            ?: missingView(R.id.ivBackgroundHeader)
        // The root is cast without a null check; a different root type throws ClassCastException
        // instead of the missing-view message.
        val layout = view as ScrimInsetsFrameLayout
        val tvContactName = ViewFinder.findChildView(view, R.id.tvContactName) as TextView?
            ?: missingView(R.id.tvContactName)
        val tvContactNumber = ViewFinder.findChildView(view, R.id.tvContactNumber) as TextView?
            ?: missingView(R.id.tvContactNumber)

        // Arguments are positional and must follow the binding constructor's order; the root
        // appears twice, once as root and once as its own field.
        binding = ActivityHuaweiEmui9IncomingCallBinding(
            layout, answerAndRejectViews, backgroundGradient, btnAddCall,
            btnAnswer, btnCalendar, btnContacts, btnEndCall,
            btnHold, btnKeypad, btnMessage, btnMute,
            btnNotepad, btnReject, btnReminder, btnSpeaker,
            chronometerDuration, extraActionButtons, guideline2,
            guideline5, guideline6, ivBackgroundHeader, layout,
            tvContactName, tvContactNumber
        )
        setContentView(layout)
        
        // Let the layout extend past the window bounds and hide the navigation bar
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        
        // This assignment replaces every flag on the decor view. IMMERSIVE without STICKY means
        // that after a swipe the navigation bar stays visible until these flags are set again.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        
        val configDuration = 500L
        ringDuration = configDuration

        // The integer is the only difference between these listeners, so each button needs its own
        // distinct value.
        binding.btnEndCall.setOnClickListener(CallButtonClickListener(this, 0))

        binding.btnAnswer.setOnClickListener(CallButtonClickListener(this, 1))

        binding.btnReject.setOnClickListener(CallButtonClickListener(this, 2))

        // Load the background image, falling back to the bundled forest wallpaper
        val backgroundImage = callData.backgroundImage
        // Null and "" both fall back to the bundled drawable. The request key "drawable:<id>"
        // keeps a resource id apart from a user-supplied path string.
        if (backgroundImage.isNullOrEmpty()) {
            val requestBuilder = Glide.with(this)
                .load(R.drawable.huawei_emui_9_forest_background)
                .error(R.drawable.huawei_emui_9_forest_background)
            val loadRequest = ImageLoadRequest.create("drawable:${R.drawable.huawei_emui_9_forest_background}")
            // Listener values 0 and 1 mark which branch started the load.
            loadRequest.callbacks.add(ImageLoadListener(this, 0))
            requestBuilder.listener(loadRequest).into(binding.ivBackgroundHeader)
        } else {
            val requestBuilder = Glide.with(this)
                .load(callData.backgroundImage)
                .error(R.drawable.huawei_emui_9_forest_background)
            val loadRequest = ImageLoadRequest.create(callData.backgroundImage)
            loadRequest.callbacks.add(ImageLoadListener(this, 1))
            requestBuilder.listener(loadRequest).into(binding.ivBackgroundHeader)
        }

        // With no name, the number moves into the name line and the number line is blanked so it
        // is not shown twice.
        if (callData.name.isEmpty()) {
            binding.tvContactName.text = callData.number
            binding.tvContactNumber.text = ""
        } else {
            binding.tvContactName.text = callData.name
            // The number line gets the prefix plus one space before the number, for example
            // "Mobile " followed by the digits.
            TextAnimationHelper.animateText(
                StringBuilder().append(callData.numberPrefix).append(' '),
                callData.number,
                binding.tvContactNumber
            )
        }

        binding.btnSpeaker.setOnClickListener(CallButtonClickListener(this, 3))
    }
    
    fun showCallEnded() {
        // Both buttons are disabled first so taps during the 300 ms fade cannot fire answer or
        // reject.
        binding.btnReject.isEnabled = false
        binding.btnAnswer.isEnabled = false

        binding.chronometerDuration.visibility = View.VISIBLE
        // setBase redraws the elapsed time as 00:00, so the ended text must be set after it. The
        // chronometer is never started here, so the text stays.
        binding.chronometerDuration.base = SystemClock.elapsedRealtime()
        binding.chronometerDuration.text = getString(R.string.call_ended)

        vibrateDeviceOnTerminateCall()

        AnimationUtils.fadeOutViews(
            binding.btnMessage, 
            binding.btnReminder,
            binding.btnAnswer,
            binding.btnReject,
            duration = 300L
        )
    }

    override fun onCallEnded() {
        showCallEnded()
    }
}
