/*
 * Builds a full-screen fake incoming-call screen by inflating the layout by hand, looking up every
 * required child view, packing them into a binding object and filling it from the inherited
 * callData. The binding is assigned only in onCreate, so showCallEnded and onCallEnded depend on
 * onCreate having run first. In onCreate, click listeners on the end, answer, reject and speaker
 * buttons hand control to CallButtonClickListener. When the base activity reports the end of the
 * call through onCallEnded, the answer and reject buttons are disabled, the chronometer shows the
 * ended text, the device vibrates and four buttons fade out.
 */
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
import androidx.viewbinding.ViewBindings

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

class HuaweiEmui91IncomingCall : BaseIncomingCallActivity() {
    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException, which
     * is why every other member here runs only after onCreate.
     */
    lateinit var binding: ActivityHuaweiEmui9IncomingCallBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated with a null parent and attachToRoot false, so the root is detached
        // until setContentView installs it below.
        val view = layoutInflater.inflate(R.layout.activity_huawei_emui_9_incoming_call, null, false)

        // Fails with the resource name of the first required view the layout lacks
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        // Each lookup falls through to missingView when the id is absent, and the first missing id
        // stops onCreate. The order of these lookups therefore decides which missing view gets
        // reported.
        val answerAndRejectViews = ViewBindings.findChildViewById<Group>(view, R.id.answerAndRejectViews)
            ?: missingView(R.id.answerAndRejectViews)
        val backgroundGradient = ViewBindings.findChildViewById<View>(view, R.id.backgroundGradient)
            ?: missingView(R.id.backgroundGradient)
        val btnAddCall = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnAddCall)
            ?: missingView(R.id.btnAddCall)
        val btnAnswer = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnAnswer)
            ?: missingView(R.id.btnAnswer)
        val btnCalendar = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnCalendar)
            ?: missingView(R.id.btnCalendar)
        val btnContacts = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnContacts)
            ?: missingView(R.id.btnContacts)
        val btnEndCall = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnEndCall)
            ?: missingView(R.id.btnEndCall)
        val btnHold = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnHold)
            ?: missingView(R.id.btnHold)
        val btnKeypad = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnKeypad)
            ?: missingView(R.id.btnKeypad)
        val btnMessage = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnMessage)
            ?: missingView(R.id.btnMessage)
        val btnMute = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnMute)
            ?: missingView(R.id.btnMute)
        val btnNotepad = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnNotepad)
            ?: missingView(R.id.btnNotepad)
        val btnReject = ViewBindings.findChildViewById<ImageButton>(view, R.id.btnReject)
            ?: missingView(R.id.btnReject)
        val btnReminder = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnReminder)
            ?: missingView(R.id.btnReminder)
        val btnSpeaker = ViewBindings.findChildViewById<MaterialButton>(view, R.id.btnSpeaker)
            ?: missingView(R.id.btnSpeaker)
        val chronometerDuration = ViewBindings.findChildViewById<Chronometer>(view, R.id.chronometerDuration)
            ?: missingView(R.id.chronometerDuration)
        val extraActionButtons = ViewBindings.findChildViewById<Flow>(view, R.id.extraActionButtons)
            ?: missingView(R.id.extraActionButtons)
        val guideline2 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline2)
            ?: missingView(R.id.guideline2)
        val guideline5 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline5)
            ?: missingView(R.id.guideline5)
        val guideline6 = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline6)
            ?: missingView(R.id.guideline6)
        val ivBackgroundHeader = ViewBindings.findChildViewById<ImageView>(view, R.id.ivBackgroundHeader)
            ?: missingView(R.id.ivBackgroundHeader)
        // The root is cast rather than looked up, so a layout whose root is another type fails
        // here with ClassCastException. The same root is passed twice to the binding constructor,
        // once as its root and once among the named views.
        val layout = view as ScrimInsetsFrameLayout
        val tvContactName = ViewBindings.findChildViewById<TextView>(view, R.id.tvContactName)
            ?: missingView(R.id.tvContactName)
        val tvContactNumber = ViewBindings.findChildViewById<TextView>(view, R.id.tvContactNumber)
            ?: missingView(R.id.tvContactNumber)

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
        
        // Combining IMMERSIVE with HIDE_NAVIGATION keeps the navigation bar hidden until the user
        // swipes in from the screen edge. A plain tap does not bring it back.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        
        // This inherited field is set after the content view is installed and before any listener
        // can fire.
        delayDurationMillis = 500L

        // All the buttons share one listener class and are told apart by an integer code. Here 0
        // is end call, 1 is answer, 2 is reject, and 3 is speaker further down.
        binding.btnEndCall.setOnClickListener(CallButtonClickListener(this, 0))

        binding.btnAnswer.setOnClickListener(CallButtonClickListener(this, 1))

        binding.btnReject.setOnClickListener(CallButtonClickListener(this, 2))

        // Load the background image, falling back to the bundled forest wallpaper
        val backgroundImage = callData.backgroundImage
        // A null and an empty backgroundImage are treated the same way, and both load the bundled
        // drawable. Both branches set that drawable as the error image, so a failed load of a
        // custom image still ends with the bundled background shown.
        if (backgroundImage.isNullOrEmpty()) {
            val requestBuilder = Glide.with(this)
                .load(R.drawable.huawei_emui_9_forest_background)
                .error(R.drawable.huawei_emui_9_forest_background)
            // For the bundled image, the request key is the text "drawable:" followed by the
            // numeric resource id, because no path or URL string exists.
            val loadRequest = ImageLoadRequest.create("drawable:${R.drawable.huawei_emui_9_forest_background}")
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

        // With no name, the number takes the large name field and the number line is blanked so
        // the number is not shown twice. Otherwise the name is shown, and the number is animated
        // with numberPrefix plus one space as its leading text.
        if (callData.name.isEmpty()) {
            binding.tvContactName.text = callData.number
            binding.tvContactNumber.text = ""
        } else {
            binding.tvContactName.text = callData.name
            TextAnimationHelper.animateText(
                StringBuilder().append(callData.numberPrefix).append(' '),
                callData.number,
                binding.tvContactNumber
            )
        }

        binding.btnSpeaker.setOnClickListener(CallButtonClickListener(this, 3))
    }
    
    /**
     * Answer and reject are disabled before the fade starts, so they cannot fire their listeners
     * while they are still visible during the 300 ms animation.
     */
    fun showCallEnded() {
        binding.btnReject.isEnabled = false
        binding.btnAnswer.isEnabled = false

        binding.chronometerDuration.visibility = View.VISIBLE
        // The base is reset to the current time, and its text is then replaced with the call_ended
        // string instead of showing elapsed time.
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

    /**
     * The base activity calls this when the call ends, and it only delegates to showCallEnded, so
     * the whole end-of-call UI lives in one public method.
     */
    override fun onCallEnded() {
        showCallEnded()
    }
}
