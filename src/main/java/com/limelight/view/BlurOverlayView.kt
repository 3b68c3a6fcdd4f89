/*
 * Draws a rectangle over its whole area with one paint that carries both a blur mask and a
 * horizontal gradient shader. onSizeChanged rebuilds the gradient whenever the view gets a real
 * size, running from transparent at the left edge to a fixed color at the right. setMaskColor
 * swaps in caller colors and setBlurRadius swaps the mask filter, and each then redraws.
 */
package com.limelight.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class BlurOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onDraw and all three mutators share this paint, and the mutators change its mask filter or
     * shader in place; the blur starts at a radius of 15.
     */
    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        maskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    }

    private var gradientShader: LinearGradient? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), blurPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width or height would give an empty gradient span, so the shader is rebuilt only
        // once both sides are positive.
        if (w > 0 && h > 0) {
            gradientShader = LinearGradient(
                0f, 0f, w.toFloat(), 0f,
                intArrayOf(
                    Color.TRANSPARENT,
                    0xFF1A171D.toInt(),
                    ),
                floatArrayOf(0.0f, 1.0f),
                Shader.TileMode.CLAMP
            )
            blurPaint.shader = gradientShader
        }
    }

    /** 设置模糊半径 */
    fun setBlurRadius(radius: Float) {
        blurPaint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        invalidate() // 触发重绘
    }

    /** 设置渐变色 */
    fun setMaskColor(startColor: Int, endColor: Int) {
        // Before the first layout, width and height are zero and the call does nothing; a later
        // onSizeChanged replaces these colors with the default pair.
        if (width > 0 && height > 0) {
            gradientShader = LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                intArrayOf(startColor, endColor),
                floatArrayOf(0.0f, 1.0f),
                Shader.TileMode.CLAMP
            )
            blurPaint.shader = gradientShader
            invalidate()
        }
    }
}
