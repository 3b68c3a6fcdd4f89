/*
 * Paints its text with a horizontal linear gradient from startColor at the left edge to endColor
 * at the right, and rebuilds the shader on every draw.
 */
package com.limelight.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientColorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 默认渐变色
    private var startColor = Color.parseColor("#6AFDFE") // 浅蓝
    private var endColor = Color.parseColor("#AD9AFF")   // 淡紫

    override fun onDraw(canvas: Canvas) {
        // 每次绘制前动态设置渐变 Shader（适配布局尺寸变化）
        paint.shader = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            startColor, endColor, Shader.TileMode.CLAMP
        )
        // This super call draws the text with the paint set up above, so the shader must be in
        // place first; CLAMP keeps the end colors beyond the edges.
        super.onDraw(canvas)
    }

    // 支持动态修改渐变颜色
    fun setGradientColors(start: Int, end: Int) {
        this.startColor = start
        this.endColor = end
        // onDraw reads these fields, so a redraw is enough to apply them.
        invalidate() // 刷新绘制
    }
}
