/*
 * Plays a looping animation of four dots that slide into view one after another, pause, and slide
 * out the far side. The constructor inflates the dot layout and binds its four dots, throwing if
 * any is missing. startAnimation builds one enter-then-exit chain per dot and restarts the whole
 * set each time it ends. stopAnimation breaks that loop, and detaching from the window stops the
 * loop and drops the binding.
 */
package com.tools.fakecall.core.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.beldafen.fakecall.prankfriend.R
import databinding.HuaweiLoadingDotsBinding

class HuaweiLoadingDots(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Non-null only from a successful constructor until detach. The binding getter throws while it
     * is null.
     */
    private var _binding: HuaweiLoadingDotsBinding? = null
    private var animatorSet: AnimatorSet? = null

    private val binding: HuaweiLoadingDotsBinding
        get() = _binding!!

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false and then added by hand, so root is the layout's root
        // rather than this view.
        val root = inflater.inflate(
            R.layout.layout_huawei_incoming_dot_animation,
            this, false
        )
        addView(root)

        // Bind the required child views, remembering the first one that is missing
        var missingId = R.id.dotsParent
        val dotsParent = ViewBindings.findChildViewById<Flow>(root, R.id.dotsParent)
        if (dotsParent != null) {
            // This is a precondition on the layout: its root must be a ConstraintLayout, or this
            // cast throws.
            val layout = root as ConstraintLayout
            missingId = R.id.ivDot1
            val dot1 = ViewBindings.findChildViewById<ImageView>(root, R.id.ivDot1)
            if (dot1 != null) {
                missingId = R.id.ivDot2
                val dot2 = ViewBindings.findChildViewById<ImageView>(root, R.id.ivDot2)
                if (dot2 != null) {
                    missingId = R.id.ivDot3
                    val dot3 = ViewBindings.findChildViewById<ImageView>(root, R.id.ivDot3)
                    if (dot3 != null) {
                        missingId = R.id.ivDot4
                        val dot4 = ViewBindings.findChildViewById<ImageView>(root, R.id.ivDot4)
                        if (dot4 != null) {
                            // Reached only when all four dots and the Flow were found. The same
                            // ConstraintLayout is passed in both of its positions.
                            _binding = HuaweiLoadingDotsBinding(
                                layout,
                                dotsParent,
                                layout,
                                dot1,
                                dot2,
                                dot3,
                                dot4
                            )
                        }
                    }
                }
            }
        }
        // missingId still holds the ID of the first lookup that returned null. For example, if
        // only ivDot3 is absent, the message names ivDot3.
        if (_binding == null) {
            val resourceName = root.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
    }

    fun startAnimation(rightDirection: Boolean) {
        // The sign flips the travel. With rightDirection true, each dot enters from
        // -measuredWidth, rests at 0 and leaves to +measuredWidth, so the dots move rightward.
        // With false, they move leftward.
        val direction = if (rightDirection) -1 else 1
        // The leading dot is the one on the side the dots travel towards: ivDot4 when moving
        // right, ivDot1 when moving left.
        val dot1 = binding.run {
            if (rightDirection) ivDot4 else ivDot1
        }
        // measuredWidth is read when the animators are built, so the view must already be laid
        // out. At width 0, the dots would not move at all.
        val animatorDot1 = ObjectAnimator
            .ofFloat(
                dot1,
                "translationX",
                measuredWidth.toFloat() * direction,
                0f
            )
            .setDuration(500)
        animatorDot1.interpolator = AccelerateDecelerateInterpolator()

        // Targets the same dot as the entry animator, which it follows in the same chain.
        val disappearAnimationDot1 = ObjectAnimator
            .ofFloat(
                binding.run {
                    if (rightDirection) ivDot4 else ivDot1
                },
                "translationX",
                0f,
                -measuredWidth.toFloat() * direction
            )
            .setDuration(500)
        // In a sequential chain this delay runs after the entry ends. Dot 1 therefore enters over
        // 0 to 500 ms, rests until 1500 ms and leaves by 2000 ms.
        disappearAnimationDot1.startDelay = 1000
        disappearAnimationDot1.interpolator = AccelerateInterpolator()

        val dot2 = binding.run {
            if (rightDirection) ivDot3 else ivDot2
        }
        val animatorDot2 = ObjectAnimator
            .ofFloat(
                dot2,
                "translationX",
                measuredWidth.toFloat() * direction,
                0f
            )
            .setDuration(500)
        // The entry delays step by 100 ms per dot, which staggers the dots. Dot 4 enters from 300
        // to 800 ms and leaves from 1800 to 2300 ms, so one pass lasts about 2300 ms after the
        // set's own delay.
        animatorDot2.startDelay = 100
        animatorDot2.interpolator = AccelerateDecelerateInterpolator()

        val disappearAnimationDot2 = ObjectAnimator
            .ofFloat(
                binding.run {
                    if (rightDirection) ivDot3 else ivDot2
                },
                "translationX",
                0f,
                -measuredWidth.toFloat() * direction
            )
            .setDuration(500)
        disappearAnimationDot2.startDelay = 1000
        disappearAnimationDot2.interpolator = AccelerateInterpolator()

        val dot3 = binding.run {
            if (rightDirection) ivDot2 else ivDot3
        }
        val animatorDot3 = ObjectAnimator
            .ofFloat(
                dot3,
                "translationX",
                measuredWidth.toFloat() * direction,
                0f
            )
            .setDuration(500)
        animatorDot3.startDelay = 200
        animatorDot3.interpolator = AccelerateDecelerateInterpolator()

        val disappearAnimationDot3 = ObjectAnimator
            .ofFloat(
                binding.run {
                    if (rightDirection) ivDot2 else ivDot3
                },
                "translationX",
                0f,
                -measuredWidth.toFloat() * direction
            )
            .setDuration(500)
        disappearAnimationDot3.startDelay = 1000
        disappearAnimationDot3.interpolator = AccelerateInterpolator()

        val dot4 = binding.run {
            if (rightDirection) ivDot1 else ivDot4
        }

        val animatorDot4 = ObjectAnimator
            .ofFloat(
                dot4,
                "translationX",
                measuredWidth.toFloat() * direction,
                0f
            )
            .setDuration(500)
        animatorDot4.startDelay = 300
        animatorDot4.interpolator = AccelerateDecelerateInterpolator()

        val disappearAnimationDot4 = ObjectAnimator
            .ofFloat(
                binding.run {
                    if (rightDirection) ivDot1 else ivDot4
                },
                "translationX",
                0f,
                -measuredWidth.toFloat() * direction
            )
            .setDuration(500)
        disappearAnimationDot4.startDelay = 1000
        disappearAnimationDot4.interpolator = AccelerateInterpolator()

        animatorSet = AnimatorSet()
        // Each playSequentially call builds its own enter-then-exit chain. The four chains are not
        // linked to each other, so all of them begin when the set starts and differ only by their
        // own start delays.
        animatorSet?.apply {
            this.playSequentially(
                listOf(
                    animatorDot1,
                    disappearAnimationDot1
                )
            )
            this.playSequentially(
                listOf(
                    animatorDot2,
                    disappearAnimationDot2
                )
            )
            this.playSequentially(
                listOf(
                    animatorDot3,
                    disappearAnimationDot3
                )
            )
            this.playSequentially(
                listOf(
                    animatorDot4,
                    disappearAnimationDot4
                )
            )
            // A 400 ms pause before the first pass. The restart below repeats the same pause
            // between passes.
            startDelay = 400L
            start()
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Ending restarts the same set, which makes the animation loop with no end.
                    // stopAnimation breaks the loop by nulling animatorSet before cancelling, so
                    // these calls do nothing at that point.
                    animatorSet?.startDelay = 400L
                    animatorSet?.start()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    fun stopAnimation() {
        // Clear the reference first so the end callback fired by cancel() does not restart the set
        val set = animatorSet
        animatorSet = null
        set?.cancel()
    }

    fun start(rightDirection: Boolean = false) = startAnimation(rightDirection)

    fun stop() = stopAnimation()

    /**
     * Turning the animation on always uses the rightward direction.
     */
    fun setAnimating(on: Boolean) = if (on) startAnimation(true) else stopAnimation()

    override fun onDetachedFromWindow() {
        // startAnimation must not run after detach, because the binding getter throws once this is
        // null. A running loop is stopped so it does not restart forever on the detached dots.
        stopAnimation()
        _binding = null
        super.onDetachedFromWindow()
    }

    companion object {
        const val defaultFlag = 0
    }
}
