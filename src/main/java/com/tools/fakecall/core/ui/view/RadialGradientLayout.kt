/*
 * Draws a radial gradient over a solid color and can make it pulse. onSizeChanged builds the
 * gradient, the matrix and a rectangle covering the view from the measured size. onDraw scales the
 * gradient's local matrix by the current scale and fills that rectangle. startAnimation drives the
 * scale from 0.5 to 1.2 and back without end until stopAnimation cancels it, and attachAction runs
 * on every attach to a window.
 */
package com.tools.fakecall.core.ui.view

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

class RadialGradientLayout(context: Context, attrs: AttributeSet?) : FrameLayout(
    context, attrs, 0, 0
) {
    var attachAction: () -> Unit = {}

    private var radialScale = 0f
    private var colors: IntArray = intArrayOf(Color.parseColor("#91ffd6"), Color.parseColor("#2f67d4"))
    lateinit var radialGradient:RadialGradient
    lateinit var customMatrix:Matrix
    lateinit var rectF:RectF
    protected val animator: ValueAnimator = ValueAnimator()
    private var paint = Paint()

    init{
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.isDither = true
        paint.isAntiAlias = true
    }

    private fun setRadialScale(scale: Float) {
        radialScale = scale
        invalidate()
    }

    fun updateGradient(colors: IntArray){
        this.colors = colors
        // The centre lies two thirds across and a third of the height above the top edge, with the
        // height as radius: 900x1500 gives centre (600, -500) and radius 1500. An unmeasured view
        // falls back to radius 250, since the radius must be positive.
        radialGradient = RadialGradient(measuredWidth * 2f/3, -measuredHeight/3f, if(measuredHeight == 0) 250f else measuredHeight.toFloat(), colors, null, Shader.TileMode.CLAMP)
        paint.shader = radialGradient
        postInvalidateOnAnimation()
    }

    /**
     * Only stored; the gradient picks it up at the next onSizeChanged, unlike updateGradient.
     */
    fun setColors(newColors: IntArray) {
        this.colors = newColors
    }

    fun startAnimation() {
        animator.setValues(
            PropertyValuesHolder.ofFloat(
                "radialScale",
                0.5f,
                1.2f
            )
        )
        animator.duration = 2500
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { animation -> setRadialScale(animation.animatedValue as Float) }
        animator.start()
    }

    fun stopAnimation() {
        if(animator.isRunning){
            animator.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (attachAction)()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (radialScale > 0) {
            // The pivot is the top centre: at scale 0.5 in a 900x1500 view the gradient centre
            // moves from (600, -500) to (525, -250) and the radius halves.
            customMatrix.setScale(
                radialScale, radialScale,
                measuredWidth / 2.0f, 0f
            )
            radialGradient.setLocalMatrix(customMatrix)
        }
        paint.shader=radialGradient
        canvas.drawRect(rectF, paint)
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        radialGradient = RadialGradient(measuredWidth * 2f/3, -measuredHeight/3f, measuredHeight.coerceAtLeast(1).toFloat(), colors, null, Shader.TileMode.CLAMP)
        paint.shader = radialGradient
        customMatrix = Matrix()
        rectF = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        // Reads the second color, so colors needs at least two entries.
        setBackgroundColor(colors[1])
    }
}
