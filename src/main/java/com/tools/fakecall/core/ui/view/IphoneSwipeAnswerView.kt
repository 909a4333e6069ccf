/*
 * Draws an iOS-style slide-to-answer control: a translucent pill track with a white knob carrying
 * a green icon, placed according to progress from 0 to 1. Touches that start on the knob drag
 * progress. On release, progress snaps back to 0 or runs on to 1 through animateProgress. Every
 * change to progress goes through its setter, which redraws and calls listener.onAnswer once when
 * 0.95 is first reached. onDraw and onTouchEvent work out the same geometry from the measured
 * width, so the knob a user hits is the knob that was drawn.
 */
package com.tools.fakecall.core.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.beldafen.fakecall.prankfriend.R
import logging.Logger
import density.DensityUtils

/**
 * A custom view resemble swipe to answer call in iOS 12 incoming call theme
 */
@SuppressLint("ViewConstructor")
class IphoneSwipeAnswerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    var backgroundPaint = Paint()
    var knobPaint = Paint()
    var iconPaint = Paint()

    /**
     * Height of the pill track. The knob's diameter is this value minus 4 dp padding on each side,
     * which gives 76 dp.
     */
    private val circleSize: Float = DensityUtils.dpToPxFloat(84f)
    private val iconSize: Int = DensityUtils.dpToPx(42)

    private var dragging = false
    private var touchOffset: Float = 0F
    /**
     * Only one progress animation runs at a time. Starting a new one cancels the previous one
     * first.
     */
    private var progressAnimator: Animator? = null

    @Keep
    var progress: Float = 0f
        @Keep set(value) {
            // Fires once, when progress first reaches 0.95, not on each later drag or animation
            // frame up to 1.
            val reached = value >= 0.95f && field < 0.95f
            field = value
            if (reached) {
                listener?.onAnswer()
            }
            invalidate()
        }

    private var iconBitmap: Bitmap? = null
    @DrawableRes
    var iconRes: Int = R.drawable.ic_ios12_answer
        set(@DrawableRes value) {
            field = value
            loadIcon(context)
            invalidate()
        }

    var listener: SwipeListener? = null

    init {
        backgroundPaint.apply {
            color = 0x55FFFFFF
        }

        knobPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        iconPaint.apply {
            color = Color.parseColor("#4CD964")
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        loadIcon(context)

        setBackgroundColor(Color.TRANSPARENT)

        if (isInEditMode) {
            progress = 0f
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun animateProgress(targetValue: Float) {
        progressAnimator?.cancel()
        progressAnimator = null

        // ObjectAnimator finds the progress setter by name at runtime. The @Keep annotations keep
        // that setter from being stripped or renamed, and each frame goes through it, so onAnswer
        // can fire during the animation.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress, targetValue)
        progressAnimator?.interpolator = DecelerateInterpolator()
        progressAnimator?.duration = 300L
        progressAnimator?.start()
    }

    fun loadIcon(context: Context) {
        // Throws if the resource cannot be loaded. The drawable is tinted and rasterised once into
        // an iconSize square bitmap, and every draw reuses that bitmap.
        val drawable = ContextCompat.getDrawable(context, iconRes)!!
        drawable.setTint(Color.parseColor("#4CD964"))
        iconBitmap = Bitmap.createBitmap(
            iconSize, iconSize, Bitmap.Config.ARGB_8888
        ).apply {
            val canvas = Canvas(this)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val startPoint = measuredWidth.toFloat() - DensityUtils.dpToPx(64)
        val padding = DensityUtils.dpToPxFloat(4.0f)
        val knobRadius = (circleSize - padding * 2) / 2
        val initial = DensityUtils.dpToPxFloat(32f)

        // Worked example in dp for a 400 dp wide view: startPoint is 336, and the track length is
        // 336 - 8 - 76 = 252. At progress 0, left is 32 and the knob center is 74. At progress 1,
        // left is 284 and the knob center is 326.
        val left = (startPoint - padding * 2 - knobRadius * 2) * progress + initial
        val endPoint = DensityUtils.dpToPxFloat(32f) + startPoint
        val knobPosition = padding + left + knobRadius
        val top = DensityUtils.dpToPxFloat(8f)

        // The pill runs from left to a fixed right end of startPoint + 32 dp (368 in the example
        // above). Its left edge follows the knob, so the track shrinks as the knob moves.
        canvas?.drawRoundRect(
            RectF(
                left,
                top,
                endPoint,
                circleSize + top
            ), circleSize / 2, circleSize / 2, backgroundPaint
        )

        canvas?.drawCircle(
            knobPosition,
            circleSize / 2 + top,
            knobRadius,
            knobPaint
        )

        iconBitmap?.let {
            // Centres the icon on the knob horizontally and places it 3 dp below the knob's
            // vertical centre. iconSize / 2 is integer division.
            canvas?.drawBitmap(
                it,
                (knobPosition) - (iconSize / 2),
                DensityUtils.dpToPxFloat(3f) + (circleSize / 2 + top - (iconSize / 2)),
                iconPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        val touchX = event.x

        val startPoint = measuredWidth.toFloat() - DensityUtils.dpToPx(64)
        val padding = DensityUtils.dpToPxFloat(4.0f)
        val knobRadius = (circleSize - padding * 2) / 2
        val initial = DensityUtils.dpToPxFloat(32f)

        // This matches the drawing formula, left = progress * trackLength + initial, with the knob
        // centre a further padding plus radius to the right.
        val trackLength = startPoint - padding * 2 - 2 * knobRadius
        val knobPosition = progress * trackLength + initial + padding + knobRadius

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Notify parent not to interfere handling touch event
                parent.requestDisallowInterceptTouchEvent(true)

                // Check if thumb is touched
                if (knobPosition - knobRadius <= touchX && knobRadius + knobPosition >= touchX) {
                    // Thumb touched
                    Logger.debug("Touched on circle")
                    dragging = true
                    listener?.onSwipeStart()
                    // Stores how far from the knob's centre the finger landed, so dragging keeps
                    // that offset. For example, a touch 10 px right of centre keeps the knob 10 px
                    // left of the finger, instead of jumping the knob's centre onto it.
                    touchOffset = touchX - knobPosition
                    return true
                }

                super.onTouchEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    // Turns the finger position back into progress. In the 400 dp example, a knob
                    // centre at 200 dp gives (200 - 42 - 32) / 252 = 0.5. The hit test above
                    // checks only x, so touchX here and in onDraw uses the same horizontal frame.
                    val scaledTouchPosition = (touchX - touchOffset - padding - knobRadius) / trackLength
                    Logger.debug("Progress: $scaledTouchPosition")
                    // Clamps progress to the range 0 to 1. A raw value of -0.2 becomes 0 and 1.3
                    // becomes 1.
                    val boundedMax = if (scaledTouchPosition >= 1f) 1f else scaledTouchPosition
                    progress = if (boundedMax <= 0f) 0f else boundedMax
                }
                super.onTouchEvent(event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    when {
                        // Releasing before halfway cancels the swipe and slides the knob back to
                        // 0.
                        progress < 0.5f -> {
                            listener?.onSwipeCancel()
                            animateProgress(0f)
                        }
                        // Between 0.5 and 0.95, the knob animates to 1, and the setter calls
                        // onAnswer as it passes 0.95. At 0.95 or above, onAnswer has already fired
                        // during the drag, so nothing more is done.
                        progress < 0.95f -> {
                            animateProgress(1f)
                        }
                    }
                    dragging = false
                    touchOffset = 0f
                }
                super.onTouchEvent(event)
            }

            else -> {
                super.onTouchEvent(event)
            }
        }
    }

    interface SwipeListener {
        fun onSwipeStart()
        fun onSwipeCancel()
        fun onAnswer()
    }
}
