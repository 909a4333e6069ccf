/*
 * Shows a simulated incoming-call screen whose caller details come from the inherited callData.
 * onCreate inflates the binding, switches to a borderless window with the navigation bar hidden
 * and wires the touch and click listeners, each of which gets this activity. It also starts the
 * two dot rows once they are laid out and fills in the avatar, wallpaper background and caller
 * text. When the base class calls onCallEnded, showCallEndedState freezes the buttons, shows the
 * ended label, stops the dots and calls finishAfterDelay.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.huawei

import android.Manifest
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import ca.BaseIncomingCallActivity
import com.bumptech.glide.Glide
import com.beldafen.fakecall.prankfriend.R
import callui.HuaweiEmui10ClickListener
import callui.HuaweiEmui10TouchListener
import callscreen.TextAnimationHelper
import image.AvatarImageLoader
import databinding.ActivityHuaweiEmui10IncomingCallBinding
import util.hasPermission

class HuaweiEmui10IncomingCallAnimation : BaseIncomingCallActivity() {

    override fun onCallEnded() {
        showCallEndedState()
    }
    fun showCallEndedState() {
        // Both buttons are disabled so no answer or reject tap can act while the ended state is on
        // screen.
        binding.btnAnswer.isEnabled = false
        binding.btnReject.isEnabled = false

        binding.chronometerDuration.apply {
            visibility = View.VISIBLE
            // The base is reset to the current time and the text is replaced, so the chronometer
            // view shows the call-ended string.
            base = SystemClock.elapsedRealtime()
            text = getString(R.string.call_ended)
        }

        binding.leftDots.stop()
        binding.rightDots.stop()

        finishAfterDelay()
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    var offset = 0f


    /**
     * This listener is built when the activity is constructed, before onCreate assigns binding.
     */
    @SuppressLint("ClickableViewAccessibility")
    val touchListener: View.OnTouchListener = HuaweiEmui10TouchListener(this)

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityHuaweiEmui10IncomingCallBinding

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHuaweiEmui10IncomingCallBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, so the background
        // can cover the whole display.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Hide the navigation bar in immersive mode
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        delayDurationMillis = 500L


        binding.touchHolder.setOnTouchListener(touchListener)

        // The second argument is 0 for the end-call button and 1 for the add-call button.
        binding.btnEndCall.setOnClickListener(HuaweiEmui10ClickListener(this, 0))


        // setAnimating runs right away only if a layout pass has finished with none pending.
        // Otherwise it runs from a layout listener. The left row gets false and the right row gets
        // true.
        if (binding.leftDots.isLaidOut && !binding.leftDots.isLayoutRequested) {
            binding.leftDots.setAnimating(false);
        } else binding.leftDots.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so it fires only once and later layouts do
                // not call setAnimating again.
                v.removeOnLayoutChangeListener(this);
                binding.leftDots.setAnimating(false);
            }
        })

        if (binding.rightDots.isLaidOut && !binding.rightDots.isLayoutRequested) {
            binding.rightDots.setAnimating(true)
        } else {
            binding.rightDots.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    binding.rightDots.setAnimating(true)
                }
            })
        }

        binding.btnAddCall.setOnClickListener(
            HuaweiEmui10ClickListener(this, 1)
        )

        // The avatar is hidden when photoUri is empty, but the loader is still called either way.
        binding.ivAvatar.visibility = if (callData.photoUri.isNotEmpty()) View.VISIBLE else View.GONE

        AvatarImageLoader.loadImage(binding.ivAvatar, callData.photoUri)

        // The wallpaper is loaded only if READ_EXTERNAL_STORAGE is granted; otherwise ivBackground
        // keeps its layout default.
        if (hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Glide.with(this).asDrawable()
                .load(WallpaperManager.getInstance(applicationContext).drawable).into(binding.ivBackground)
        }

        // With no name, the number takes the name slot and the number line is blanked. Otherwise
        // the number line is animated after the prefix plus a space, so prefix "Mobile" gives
        // "Mobile " followed by the number.
        if (callData.name.isEmpty()) {
            binding.tvContactName.text = callData.number
            binding.tvContactNumber.text = ""
        } else {
            binding.tvContactName.text = callData.name
            TextAnimationHelper.animateText(
                StringBuilder().append(callData.numberPrefix).append(' '), callData.number, binding.tvContactNumber
            )
        }
    }
}
