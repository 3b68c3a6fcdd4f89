package com.limelight.view

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**---------------------------------------------------------------------*\
 *   用途：渐变动画
 *
\**---------------------------------------------------------------------*/
object ViewFadeAnimator {

    /**
     * 渐变+缩放组合动画
     * @param view 要渐变的视图
     * @param startScale 开始缩放值（如0.5f，表示原始大小的50%）
     * @param endScale 结束缩放值（如1.0f，表示原始大小）
     */
    fun fadeCombined(
        view: View, startAlpha: Float, endAlpha: Float, startScale: Float, endScale: Float, duration: Long = 500L
    ) {
        // A single 0..1 progress drives both ranges, so alpha and scale move in step. With scale
        // 0.5→1.0 at progress 0.5, the scale is 0.75.
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            // Progress eases in and out, so values change slowest near both ends.
            interpolator = AccelerateDecelerateInterpolator()
            // The default repeatMode is RESTART, so each cycle snaps back to the start values
            // rather than reversing.
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener { animator ->
                val progress = animator.animatedValue as Float
                val currentScale = startScale + (endScale - startScale) * progress
                view.alpha = startAlpha + (endAlpha - startAlpha) * progress
                view.scaleX = currentScale
                view.scaleY = currentScale
            }
            followAttachState(view)
            start()
        }
    }

    /**
     * 渐变显示/隐藏
     */
    fun fadeAlpha(
        view: View, startAlpha: Float = 1f,  // 系统默认的透明度
        endAlpha: Float = 0f, duration: Long = 500L
    ) {
        ValueAnimator.ofFloat(startAlpha, endAlpha).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()  // 自定义缓动效果
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                view.alpha = value
            }
            followAttachState(view)
            start()
        }
    }

    /**
     * 渐变颜色动画
     * @param view 要渐变的视图
     * @param startColor 开始颜色 (如 Color.RED)
     * @param endColor 结束颜色
     * @param duration 动画时长
     */
    fun fadeBackgroundColor(
        view: View, startColor: Int, endColor: Int, duration: Long = 1000L
    ) {
        // ofArgb interpolates each ARGB channel separately. Interpolating the packed int would
        // give unrelated colors mid-way.
        ValueAnimator.ofArgb(startColor, endColor).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                // Any background that is not a plain color is replaced by a color drawable.
                view.setBackgroundColor(color)
            }
            followAttachState(view)
            start()
        }
    }

    /**
     * 缩放动画
     * @param view 要缩放的视图
     * @param startScale 开始缩放值（如0.5f，表示原始大小的50%）
     * @param endScale 结束缩放值（如1.0f，表示原始大小）
     */
    fun fadeScale(
        view: View, startScale: Float, endScale: Float, duration: Long = 500L
    ) {
        ValueAnimator.ofFloat(startScale, endScale).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                // Scaling is around the view's pivot, which defaults to the center. The layout
                // size stays the same.
                view.scaleX = value
                view.scaleY = value
            }
            followAttachState(view)
            start()
        }
    }

    /**
     * The animators repeat forever, so each one is cancelled when its view leaves the window,
     * letting go of the view and its screen, and started again if the view comes back.
     */
    private fun ValueAnimator.followAttachState(view: View) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!isStarted) start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                cancel()
            }
        })
    }
}
