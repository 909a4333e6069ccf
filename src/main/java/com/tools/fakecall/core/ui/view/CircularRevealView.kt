/*
 * Darkens the whole view and cuts a clear circle out of the dark layer, so whatever is behind the
 * view shows through a round hole. The hole is set by center and radius. The radius can be driven
 * by a ValueAnimator through updateRadius, and each new value triggers a redraw. Child views are
 * drawn after onDraw, so they sit above both the dim layer and the hole.
 */
package com.tools.fakecall.core.ui.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import logging.Logger

@SuppressLint("ViewConstructor")
class CircularRevealView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    var clearPaint = Paint()

    var center = PointF()
    /**
     * Setting the radius invalidates the view, so each animation frame redraws the hole at its new
     * size.
     */
    private var radius = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var dimPaint: Paint

    val radiusAnimator = ValueAnimator()

    companion object {
        @JvmStatic
        fun updateRadius(view: CircularRevealView, animation: ValueAnimator) {
            // The animator must produce Float values. Any other animated type makes this cast
            // throw a ClassCastException.
            view.radius = animation.animatedValue as Float
        }
    }

    init {
        // FrameLayout skips its own onDraw by default. Without this call, neither the dim
        // rectangle nor the hole would be painted.
        setWillNotDraw(false)

        // CLEAR erases pixels in whatever buffer it draws into. On a hardware layer it wipes only
        // this view's offscreen layer, leaving the views behind it intact.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        clearPaint.color = Color.TRANSPARENT
        clearPaint.style = Paint.Style.FILL
        clearPaint.isDither = true
        clearPaint.isAntiAlias = true
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        dimPaint = Paint().also {
            // The default dim is black at alpha 200 of 255, about 78 percent opaque.
            it.color = ColorUtils.setAlphaComponent(Color.BLACK, 200)
            it.style = Paint.Style.FILL
            it.isDither = true
            it.isAntiAlias = true
        }

        // Gives the layout preview a visible hole at (250, 300) with radius 300 over a blue
        // background.
        if (isInEditMode) {
            center.x = 250f
            center.y = 350f
            radius = 300f
            setBackgroundColor(Color.BLUE)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Logger.debug("measuredWidth: $measuredWidth - measuredHeight: $measuredHeight")

        // Order matters here. The dim must be painted first, so the circle drawn next with the
        // CLEAR paint has dark pixels to erase.
        canvas?.drawRect(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat(),
            dimPaint
        )
        canvas?.drawCircle(center.x, center.y, radius, clearPaint)
    }

    fun setDimColor(color: Int) {
        // Replaces the whole colour, alpha included, so callers must pass the translucency they
        // want.
        dimPaint.color = color
        invalidate()
    }
}
