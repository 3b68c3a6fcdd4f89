@file:JvmName("QueueDialogKt")

package com.limelight.view.dialog

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

/**
 * Spins the view endlessly from 0 to 360 degrees at a constant speed, one turn per durationMs. The
 * animator is returned so the caller can cancel it.
 */
fun ImageView.startRotate(durationMs: Long = 5000L): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = durationMs
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
        interpolator = LinearInterpolator()
        // 视图分离时取消动画并移除监听
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                // This cancels the animator, not the view.
                cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
        start()
    }
}
