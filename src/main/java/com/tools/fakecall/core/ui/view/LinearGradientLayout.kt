/*
 * Paints an animated diagonal two-colour gradient behind its children, moving it upward and
 * cross-fading it with its reversed copy. updateGradients builds both gradients and their matrices
 * from colors, and it must run before the first onDraw. onSizeChanged handles that in normal
 * layout. Each onDraw call advances a shared offset, shifts the gradient and picks which copy
 * fades in. While running is true, it also schedules the next frame.
 */
package com.tools.fakecall.core.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.beldafen.fakecall.prankfriend.R
import kotlin.math.abs
import kotlin.math.min

class LinearGradientLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    //region attributes

    private var colors: IntArray = intArrayOf(
        ContextCompat.getColor(context, R.color.light_blue_A400),
        ContextCompat.getColor(context, R.color.test)
    )

    /**
     * Assigned only in updateGradients. Any draw before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gradient: LinearGradient
    private lateinit var reversedGradient: LinearGradient

    private lateinit var gradientMatrix: Matrix
    private lateinit var reversedGradientMatrix: Matrix

    private var offset = 0f
    private var running = false
    private val animator = ValueAnimator()
    private var attachCallback: () -> Unit = {}
    /**
     * CLAMP repeats the end colours beyond the gradient's span, so shifting the gradient never
     * leaves gaps.
     */
    private val tileMode = Shader.TileMode.CLAMP

    //endregion

    private var primaryPaint = Paint()

    private var secondaryPaint = Paint()

    private var primaryColorPaint = Paint()

    private var secondaryColorPaint = Paint()

    init {
        primaryPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        secondaryPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        primaryColorPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        secondaryColorPaint.apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isDither = true
            isAntiAlias = true
        }

        // The editor preview may draw without a size change, so the gradients are built here up
        // front.
        if (isInEditMode) {
            updateGradients()
        }
    }

    private fun setAnimationRunning(value: Boolean) {
        running = value
        invalidate()
    }

    /**
     * The gradient runs diagonally from the bottom-left corner to the top-right corner, using the
     * current measured size. LinearGradient needs at least two colours, so colors must hold at
     * least two.
     */
    fun createGradient(gradientColors: IntArray): LinearGradient {
        return LinearGradient(
            0f, measuredHeight.toFloat(),
            measuredWidth.toFloat(), 0f,
            gradientColors, null, tileMode
        )
    }

    /**
     * Only the first two colours are used. The reversed gradient swaps them, so the two copies can
     * hand over seamlessly.
     */
    fun updateGradients() {
        gradient = createGradient(colors)
        reversedGradient = createGradient(
            intArrayOf(
                colors[1],
                colors[0]
            )
        )

        primaryPaint.shader = gradient
        secondaryPaint.shader = reversedGradient

        primaryColorPaint.color = colors[1]
        secondaryColorPaint.color = colors[0]

        gradientMatrix = Matrix()
        reversedGradientMatrix = Matrix()

        // A background drawable, even a transparent one, keeps the view from skipping its own
        // drawing, so onDraw runs.
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun updateColors(colors: IntArray) {
        this.colors = colors
        updateGradients()
        // Unlike setColors, this rebuilds the shaders at once and schedules a redraw.
        postInvalidateOnAnimation()
    }

    fun startAnimation() {
        setAnimationRunning(true)
    }

    fun stopAnimation() {
        setAnimationRunning(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attachCallback()
    }

    //region drawing

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGradients()
    }

    /**
     * Draws the 'neon animation' behind the layout's children.
     * The animation goes from the bottom to the top.
     */
    override fun onDraw(canvas: Canvas?) {
        // The offset advances 35 px on every draw, not only while running, so any redraw moves the
        // animation forward.
        offset += 35
        val blurRatio = 1.2f
        val length = measuredHeight * blurRatio
        // Each span of length in offset is one page, and pages alternate between 0 and 1. Worked
        // example with a height of 1000: length is 1200. An offset of 600 gives page 0, a blend of
        // 0.5 + 0.13 = 0.63 (alpha 160) and y = -600. An offset of 1800 gives page 1 with the same
        // blend and y.
        val page = abs(offset / length % 2).toInt()
        val bluredPart = min(abs(offset % length) / length + 0.13f, 1f)
        val y = 0 - offset % length
        when (page) {
            // The reversed gradient is drawn first. The shifted forward gradient is then drawn
            // over it and fades in from alpha 33 towards 255 as the page advances.
            0 -> {
                gradientMatrix.setTranslate(0f, y)
                gradient.setLocalMatrix(gradientMatrix)

                primaryPaint.alpha = (bluredPart * 255).toInt()

                canvas?.drawRect(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    secondaryPaint
                )

                canvas?.drawRect(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    primaryPaint
                )
            }
            // Same as page 0 with the roles swapped: the forward gradient is the base and the
            // shifted reversed gradient fades in over it.
            1 -> {
                reversedGradientMatrix.setTranslate(0f, y)
                reversedGradient.setLocalMatrix(reversedGradientMatrix)

                secondaryPaint.alpha = (bluredPart * 255).toInt()

                canvas?.drawRect(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    primaryPaint
                )

                canvas?.drawRect(
                    0f,
                    0f,
                    measuredWidth.toFloat(),
                    measuredHeight.toFloat(),
                    secondaryPaint
                )
            }
        }
        // Schedules the next frame only while running is true. Once stopAnimation clears the flag,
        // the chain of redraws ends after the current frame.
        if (running) {
            postInvalidateOnAnimation()
        }
    }
    //endregion

    fun setColors(newColors: IntArray) {
        // Only stores the colours. The gradients keep the old ones until updateGradients next
        // runs, for example on a size change.
        colors = newColors
    }
}
