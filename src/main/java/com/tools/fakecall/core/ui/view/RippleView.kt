/*
 * Draws one stroked circle centred in the view and animates it as a ripple whose stroke widens
 * while the whole view fades out, over and over. circleSize is the inner diameter; it is read from
 * XML and defaults to 45dp. onSizeChanged and the strokeWidth setter both centre arcBounds on the
 * view from circleSize and strokeWidth, and onDraw strokes a full circle on it. startRipple builds
 * and starts an animator set that drives strokeWidth and alpha, pauseRipple pauses it, and a later
 * startRipple can resume it.
 */
package com.tools.fakecall.core.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.beldafen.fakecall.prankfriend.R
import density.DensityUtils
import androidx.core.graphics.ColorUtils

class RippleView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {


    private var arcBounds: RectF? = null
    private val strokePaint = Paint()
    private val animatorSet = AnimatorSet()

    var animationDuration: Long = 2000
    var startDelay: Long = 500

    var circleSize: Float = DensityUtils.dpToPx(170F)
    var circleColor: Int = Color.WHITE
    var strokeWidth: Float = DensityUtils.dpToPx(10F)
        set(value) {
            field = value
            // The stroke is centred on the path, so this radius keeps the inner edge at
            // circleSize: circleSize 45 and width 10 give radius 27.5 and an inner edge radius of
            // 22.5.
            val radius: Float = (circleSize + value) / 2f
            // Null before the first onSizeChanged, when only the width is stored.
            arcBounds?.set(
                (measuredWidth / 2f - radius),
                (measuredHeight / 2f - radius),
                (measuredWidth / 2f + radius),
                (measuredHeight / 2f + radius)
            )

            invalidate()
        }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)

        setupAttributes(attrs)

        strokePaint.isAntiAlias = true
        strokePaint.isDither = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        // Alpha 200 of 255 makes the stroke slightly see-through; circleColor is copied to the
        // paint only here.
        strokePaint.color = ColorUtils.setAlphaComponent(circleColor, 200)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RippleView,
            DEFAULT_VALUE,
            DEFAULT_VALUE
        )

        // Overrides the 170dp initializer, which runs first: without the attribute, circleSize is
        // 45dp.
        circleSize = typedArray.getDimension(
            R.styleable.RippleView_circleSize,
            DensityUtils.dpToPx(45F)
        )
        circleColor = typedArray.getColor(
            R.styleable.RippleView_circleColor,
            Color.WHITE
        )
        typedArray.recycle()
    }



    fun startRipple(
        startStrokeWidth: Float,
        endStrokeWidth: Float,
        startDelay: Long,
        duration: Long
    ) {
        // Resumes only when the set is both started and paused; otherwise new animators are built
        // and the set is started.
        if (!animatorSet.isPaused || !animatorSet.isStarted) {
            val strokeAnimator = ValueAnimator().apply {
                setValues(
                    PropertyValuesHolder.ofFloat(
                        "strokeWidth",
                        startStrokeWidth,
                        endStrokeWidth
                    )
                )
                addUpdateListener { animation -> strokeWidth = animation.animatedValue as Float }
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                this.startDelay = startDelay
            }

            // Fades the view's own alpha, so anything it draws fades with the stroke.
            val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                this.startDelay = startDelay
            }

            animatorSet.apply {
                playTogether(strokeAnimator, alphaAnimator)
                interpolator = AccelerateDecelerateInterpolator()
                // The set's duration and interpolator are passed to both child animators.
                this.duration = duration
                start()
            }
        } else {
            animatorSet.resume()
        }
    }

    fun pauseRipple() {
        if (animatorSet.isRunning) {
            animatorSet.pause()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Copied each frame because the animator changes strokeWidth, not the paint.
        strokePaint.strokeWidth = strokeWidth

        canvas?.drawArc(arcBounds!!, 0F, 360F, false, strokePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // circle radius
        val c = PointF(measuredWidth / 2F, measuredHeight / 2F)
        val centerX = c.x
        val centerY = c.y
        val radius: Float = (circleSize + strokeWidth) / 2f
        arcBounds = RectF(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
    }

}
