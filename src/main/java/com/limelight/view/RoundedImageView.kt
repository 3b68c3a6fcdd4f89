/*
 * Shows an image, loaded by Glide from a file or a URL, clipped to a rounded rectangle. Its radius
 * comes from the cornerRadius XML attribute or from setCornerRadius. The clip path is rebuilt from
 * the current size on every draw, before the normal image drawing, so a change in size or radius
 * only needs a redraw.
 */
package com.limelight.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.Dimension
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.limelight.R
import com.limelight.http.UrlConstant
import java.io.File

/**---------------------------------------------------------------------*\
 *   用途：圆角图片
 *
\**---------------------------------------------------------------------*/
class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val path = Path()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        isDither = true
    }

    private var cornerRadius: Float = 0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
        cornerRadius = typedArray.getDimension(R.styleable.RoundedImageView_cornerRadius, 0f)
        typedArray.recycle()

        // This runs after the superclass constructor, so it overrides any scaleType given in XML.
        scaleType = ImageView.ScaleType.CENTER_CROP
    }



    fun loadImage(file : File){
        Glide.with(this)
            .load(file)
            .placeholder(R.mipmap.ic_game_default)
            .error(R.mipmap.ic_game_default)
            .into(this)
    }

    fun loadImage(url: String?) {
        // 内部处理空值和URL拼接
        val finalUrl = when {
            url == null -> ""
            // Full URLs, including https ones, pass through unchanged. Other paths are joined to
            // BASE_IMG with exactly one slash, so both "a.png" and "/a.png" become BASE_IMG +
            // "/a.png".
            url.startsWith("http") -> url
            url.startsWith("/") -> UrlConstant.BASE_IMG + url
            else -> UrlConstant.BASE_IMG + "/" + url
        }

        Glide.with(this)
            .load(finalUrl)
            .placeholder(R.mipmap.ic_game_default)
            .error(R.mipmap.ic_game_default)
            .into(this)
    }

    override fun onDraw(canvas: Canvas) {
        // 裁剪成圆角矩形
        path.reset()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // Clipping before super.onDraw keeps the image inside the rounded shape; a radius of 0
        // clips to the plain bounds.
        canvas.clipPath(path)

        // 执行原始绘制
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The clip is built from width and height, so a redraw rebuilds it at the new size.
        super.onSizeChanged(w, h, oldw, oldh)
        // 重新创建裁剪区域
        invalidate()
    }

    /**
     * 设置圆角半径
     */
    fun setCornerRadius(@Dimension radius: Float) {
        this.cornerRadius = radius
        invalidate()
    }
}
