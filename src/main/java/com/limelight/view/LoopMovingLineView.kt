/*
 * Draws a centered horizontal line that slides from the top down to a fixed depth, then jumps back
 * to the top, forever. An animator started in the constructor writes each frame's Y into currentY
 * and invalidates. onDraw reads currentY to place the line. Detaching cancels the animator, and
 * attaching starts it again.
 */
package com.limelight.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**---------------------------------------------------------------------*\
 *   用途：上下循环移动的水平直线动画
 *
 *   说明：固定移动范围270dp，线条长度274dp
 *
\**---------------------------------------------------------------------*/
class LoopMovingLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** 线条画笔 */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#AC99FF")
        strokeWidth = 4f
        strokeCap = Paint.Cap.ROUND
    }

    // 固定移动范围高度（dp转px）
    private val containerHeight = 270f.dp2px()
    // 线条长度（dp转px）
    private val lineLength = 274f.dp2px()
    // 当前Y轴坐标（核心动画变量）
    private var currentY = 0f

    private lateinit var moveAnimator: ValueAnimator

    /**
     * This block must come after the fields, because initializers run in declaration order and
     * initAnimator reads containerHeight; it also sets moveAnimator before any lifecycle or draw
     * call.
     */
    init {
        // 初始化动画（启动移动）
        initAnimator()
    }

    // -------------------- 核心方法 --------------------
    /** dp转px工具方法 */
    private fun Float.dp2px(): Float {
        // With density 2.0, 270dp gives 540px and 274dp gives 548px.
        return this * resources.displayMetrics.density
    }

    /** 初始化上下循环动画 */
    private fun initAnimator() {
        // 动画作用范围：0px（顶部）→ containerHeight（底部）
        moveAnimator = ValueAnimator.ofFloat(
            0f,
            containerHeight
        )
            .apply {
                duration = 4000        // 循环周期4秒（可调整速度）
                interpolator = LinearInterpolator()  // 线性匀速移动
                repeatCount = ValueAnimator.INFINITE // 无限循环
                // RESTART begins each cycle again at 0, so the line jumps from the bottom straight
                // back to the top.
                repeatMode = ValueAnimator.RESTART   // 循环方式：重复播放（一直从上到下移动）

                // 动画数值更新监听：实时更新线条Y坐标
                addUpdateListener { animation ->
                    currentY = animation.animatedValue as Float
                    invalidate()
                }
                // 启动动画（初始化后立即移动）
                start()
            }
    }

    /** 组件添加到窗口时启动动画 */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The constructor already started the animator, so a first attach does not call start on
        // it a second time.
        if (!moveAnimator.isRunning) {
            moveAnimator.start()
        }
    }

    /** 组件从窗口移除时取消动画 */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        moveAnimator.cancel()
    }

    /** 绘制移动的水平直线 */
    override fun onDraw(canvas: Canvas) {
        // With density 2.0 and a 600px-wide view, the line spans x=26 to 574. A view narrower than
        // lineLength gives a negative startX, so both ends run past the edges.
        super.onDraw(canvas)
        // 1. 计算线条X轴起始坐标（水平居中显示）
        val startX = (width - lineLength) / 2f
        // 2. 计算线条X轴结束坐标
        val stopX = startX + lineLength
        // 3. 绘制移动的水平直线（Y轴坐标为动画计算值，X轴水平居中）
        canvas.drawLine(startX, currentY, stopX, currentY, linePaint)
    }
}
