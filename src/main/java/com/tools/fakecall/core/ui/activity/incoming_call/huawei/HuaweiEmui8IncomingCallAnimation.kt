/*
 * A full-screen fake incoming-call screen. onCreate inflates the binding, hides the navigation bar
 * and wires the touch holder and buttons to their listeners. It then starts the two dot animations
 * once they are laid out, optionally shows a blurred wallpaper, fills in the caller fields from
 * callData and slides the caller views. When the base class reports the end of the call,
 * showCallEnded freezes the screen and calls finishAfterDelay.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.huawei

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import ca.BaseIncomingCallActivity
import com.bumptech.glide.Glide
import com.beldafen.fakecall.prankfriend.R
import databinding.ActivityHuaweiEmui8IncomingCallAnimationBinding
import density.dpToPx
import image.load
import jp.wasabeef.glide.transformations.BlurTransformation
import listener.CallClickListener
import callui.HuaweiEmui10TouchListener
import util.hasPermission
import util.translateViews

class HuaweiEmui8IncomingCallAnimation : BaseIncomingCallActivity() {

    /**
     * Assigned in onCreate, so calling showCallEnded before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHuaweiEmui8IncomingCallAnimationBinding
    var progress = 0f

    @SuppressLint("ClickableViewAccessibility")
    val touchListener: View.OnTouchListener = HuaweiEmui10TouchListener(this)

    override fun onCallEnded() {
        showCallEnded()
    }

    fun showCallEnded() {
        // Both buttons are disabled so that no answer or reject can follow the end of the call.
        binding.btnReject.isEnabled = false
        binding.btnAnswer.isEnabled = false
        binding.chronometerDuration.isVisible = true
        binding.chronometerDuration.base = SystemClock.elapsedRealtime()
        binding.chronometerDuration.text = getString(R.string.call_ended)
        binding.leftDots.stop()
        binding.rightDots.stop()
        binding.messageAndReminder.isVisible = false
        finishAfterDelay()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHuaweiEmui8IncomingCallAnimationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        // Set here, before any end of call can trigger finishAfterDelay.
        delayDurationMillis = 500L

        binding.touchHolder.setOnTouchListener(touchListener)

        binding.btnEndCall.setOnClickListener(CallClickListener(this, 0))
        // doOnLayout runs start at once if the view is already laid out, otherwise after its next
        // layout.
        binding.leftDots.doOnLayout {
            binding.leftDots.start()
        }
        binding.rightDots.doOnLayout {
            binding.rightDots.start(true)
        }
        binding.btnSpeaker.setOnClickListener(CallClickListener(this, 1))

        // Blurred system wallpaper as the background
        if (hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Glide.with(this)
                .load(WallpaperManager.getInstance(this).drawable)
                .transform(BlurTransformation(25, 10))
                .into(binding.ivBackground)
        }

        // With no name, the number takes the name slot and the second line is blank. Otherwise
        // prefix "+1" and number "5551234" give "+1 5551234".
        if (callData.name.isEmpty()) {
            binding.tvContactName.text = callData.number
            binding.tvContactNumber.text = ""
        } else {
            binding.tvContactName.text = callData.name
            binding.tvContactNumber.text = "${callData.numberPrefix} ${callData.number}"
        }

        binding.ivAvatar.load(
            url = callData.photoUri,
            placeholderRes = R.drawable.emui_8_default_avatar
        )

        // Moves avatar, name and number together by -30 dp converted to pixels, with 500 passed as
        // the second argument.
        arrayOf(
            binding.ivAvatar,
            binding.tvContactName,
            binding.tvContactNumber
        ).translateViews((-30f).dpToPx, 500)
    }
}
