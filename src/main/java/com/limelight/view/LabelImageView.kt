package com.limelight.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button whose placeholder image carries no word: it writes its content description on
 * the image inside its padding, white with a dark outline so that the word reads on any placeholder
 * colour.
 */
class LabelImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = contentDescription?.toString() ?: return
        val boxWidth = width - paddingLeft - paddingRight
        val boxHeight = height - paddingTop - paddingBottom
        paint.textSize = boxHeight * 0.4f
        val textWidth = paint.measureText(label)
        if (textWidth > boxWidth * 0.8f) {
            paint.textSize = paint.textSize * boxWidth * 0.8f / textWidth
        }
        val x = paddingLeft + boxWidth / 2f
        val y = paddingTop + boxHeight / 2f + paint.textSize / 3
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = paint.textSize / 6
        paint.color = Color.parseColor("#1E1B33")
        canvas.drawText(label, x, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawText(label, x, y, paint)
    }
}
