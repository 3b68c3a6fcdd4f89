/*
 * Shows a bottom dialog with a queue position and a spinning app logo that only closes through its
 * quit button. initView writes the position and loads the logo. It then posts a runnable that
 * starts the rotation 200 ms later, keeping both the runnable and the animator. onStop removes the
 * pending runnable and cancels the animator. The startRotate extension builds the endless rotation
 * and cancels it when the view detaches.
 */
@file:JvmName("QueueDialogKt")

package com.limelight.view.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R
import com.limelight.nvstream.http.NvApp
import com.limelight.view.RoundedImageView

class QueueDialog(
    context: Context,
    private val item: NvApp,
    private val listener: () -> Unit
) : BaseDialog(context) {

    /**
     * Displayed position; initNum never lets it drop below 1.
     */
    private var num: Int = 1
    /**
     * Both fields are kept only so that onStop can undo them.
     */
    private var rotateRunnable: Runnable? = null
    private var rotateAnimator: ObjectAnimator? = null

    override fun getWindowAnimationsResId() = R.style.DialogBottomTopAnimation

    override fun getGravity() = Gravity.BOTTOM

    override fun getCanceledOnTouchOutside() = false

    override fun getCancelable() = false

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutResID() = R.layout.dialog_queue

    override fun initListener() {
        findViewById<TextView>(R.id.tvQuit).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the callback sees it already
            // closing.
            dismiss()
            listener.invoke()
        }
    }

    fun initNum(num: Int) {
        // For example, 0 or -3 becomes 1, while 7 stays 7.
        if (num < 1) {
            this.num = 1
        } else {
            this.num = num
        }
    }

    override fun initData() {
    }

    override fun initView() {
        refreshData(num)
        val img = findViewById<RoundedImageView>(R.id.ivImg)
        // Source order: item.logo when non-empty, else item.game.logo when game is non-null, else
        // item.game_logo.
        img.loadImage(
            if (!TextUtils.isEmpty(item.logo)) item.logo
            else if (item.game != null) item.game.logo else item.game_logo
        )
// 使用属性动画旋转
         rotateRunnable = Runnable {
             rotateAnimator  = img.startRotate(5000)
        }
        img.postDelayed(rotateRunnable!!, 200)
    }

    override fun onStop() {
        super.onStop()
        val img = findViewById<RoundedImageView>(R.id.ivImg)
        // 先取消回调
        rotateRunnable?.let { img?.removeCallbacks(it) }
        // 再取消动画
        rotateAnimator?.cancel()
        rotateAnimator = null
        rotateRunnable = null
    }

    fun refreshData(num: Int) {
        initNum(num)
        // Shows the clamped this.num, not the argument, so refreshData(0) displays "1".
        findViewById<TextView>(R.id.tvNum).text = "${this.num}"

    }
}

fun ImageView.startRotate(durationMs: Long = 5000L): ObjectAnimator {
    // One full turn per durationMs, restarting endlessly. The linear interpolator keeps the speed
    // constant.
    return ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = durationMs
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.RESTART
        interpolator = LinearInterpolator()
        // 视图分离时取消动画并移除监听
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
        // The animator starts at once and is returned so the caller can cancel it.
        start()
    }
}
