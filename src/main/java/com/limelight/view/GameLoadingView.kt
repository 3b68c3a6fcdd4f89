/*
 * Shows a two-stage loading overlay driven by CountDownTimer. startLoading enters stage one, which
 * shows the tip layout for stageOneDuration seconds. When that timer finishes, the view either
 * moves to stage two, where a circle-cropped icon spins and a per-second countdown runs for
 * stageTwoDuration seconds, or closes straight away if the second stage is turned off. The
 * chainable setters only store values that are read when a stage starts or ends, so they belong
 * before startLoading. stopLoading cancels both timers and the rotation, and it runs before the
 * close listener on every close path.
 */
package com.limelight.view

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.limelight.R
import com.limelight.utils.AppUtils

/**
 * 游戏加载页面自定义View
 *
 * 包含：
 * 1. 游戏发布页面（默认10秒）- 提示文字
 * 2. 游戏加载中页面（默认10秒）- 旋转图标 + 倒计时
 */
class GameLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // ========== 阶段常量 ==========
    companion object {
        /**
         * These values are passed to OnStageChangeListener and held in currentStage.
         */
        const val STAGE_ONE = 1
        const val STAGE_TWO = 2

        private const val DEFAULT_STAGE_ONE_SECONDS = 10
        private const val DEFAULT_STAGE_TWO_SECONDS = 10
    }

    // ========== View引用 ==========
    private val llStageOne: LinearLayout
    private val rlStageTwo: RelativeLayout
    private val tvStageOneTip: TextView
    private val tvStageTwoTip: TextView
    private val tvCountdown: TextView
    private val ivClose: ImageView
    private val ivRotatingGameIcon: ImageView

    // ========== 状态 ==========
    private var showSecondStage: Boolean = true
    private var stageOneDuration: Int = DEFAULT_STAGE_ONE_SECONDS
    private var stageTwoDuration: Int = DEFAULT_STAGE_TWO_SECONDS
    /**
     * Tells setImageUrl whether the icon is on screen and must be reloaded now.
     */
    private var currentStage: Int = STAGE_ONE
    private var imageUrl: String? = null

    // ========== 定时器 ==========
    private var stageOneTimer: CountDownTimer? = null
    private var stageTwoTimer: CountDownTimer? = null
    private var rotateAnimation: RotateAnimation? = null

    // ========== 回调 ==========
    private var onStageChangeListener: OnStageChangeListener? = null
    private var onCloseListener: OnCloseListener? = null

    init {
        // Inflates into this view with attach set to true, so the findViewById calls below search
        // the inflated children; the layout has to contain all seven ids for the non-null fields.
        LayoutInflater.from(context).inflate(R.layout.layout_game_load, this, true)

        // 初始化View引用
        llStageOne = findViewById(R.id.llStageOne)
        rlStageTwo = findViewById(R.id.rlStageTwo)
        tvStageOneTip = findViewById(R.id.tvStageOneTip)
        tvStageTwoTip = findViewById(R.id.tvStageTwoTip)
        tvCountdown = findViewById(R.id.tvCountdown)
        ivClose = findViewById(R.id.ivClose)
        ivRotatingGameIcon = findViewById(R.id.ivRotatingGameIcon)

        // 设置关闭按钮点击事件
        ivClose.setOnClickListener {
            // Timers and animation are stopped before the listener runs, so nothing fires after
            // the caller reacts to the close.
            stopLoading()
            onCloseListener?.onClose()
        }
    }

    /**
     * 加载图片
     */
    private fun loadRotatingImage() {
        // A null URL is passed on as an empty string, and the result of AppUtils.checkImgUrl picks
        // the branch: a null or empty result selects the bundled icon.
        val checkedUrl = AppUtils.checkImgUrl(imageUrl ?: "")
        val hasUrl = !TextUtils.isEmpty(checkedUrl)
        val placeholderRes: Int = R.mipmap.ic_logo1
        // 有图片地址时加载网络图片，否则加载默认图标
        val requestBuilder = if (hasUrl) {
            // The bundled icon serves as the placeholder while loading and as the fallback if the
            // request fails; both branches crop to a circle so the spinning image looks the same.
            Glide.with(context)
                .load(checkedUrl)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(placeholderRes)
                .error(placeholderRes)
        } else {
            Glide.with(context)
                .load(placeholderRes)
                .apply(RequestOptions.circleCropTransform())
        }

        requestBuilder.into(ivRotatingGameIcon)
    }

    /**
     * 开始旋转动画
     */
    private fun startRotation() {
        // Clearing first means a repeat call replaces the old animation instead of leaving it
        // attached, and the spin restarts from 0 degrees.
        stopRotation()

        // The pivot is half the view's own width and height, which is its center.
        rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            // Linear timing with infinite repeat gives a constant speed of 360 / 3 = 120 degrees
            // per second.
            duration = 3000  // 3秒转一圈
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }

        ivRotatingGameIcon.startAnimation(rotateAnimation)
    }

    /**
     * 停止旋转动画
     */
    private fun stopRotation() {
        ivRotatingGameIcon.clearAnimation()
        rotateAnimation?.cancel()
        // Nulling the field after clearing and cancelling lets startRotation and stopLoading be
        // called any number of times.
        rotateAnimation = null
    }

    /**
     * 停止所有定时器
     */
    private fun stopStageTimers() {
        // Nulling after cancel makes repeated calls harmless and drops the references to the
        // anonymous timers, which hold this view.
        stageOneTimer?.cancel()
        stageOneTimer = null
        stageTwoTimer?.cancel()
        stageTwoTimer = null
    }

    /**
     * 设置图片URL
     */
    fun setImageUrl(url: String?): GameLoadingView {
        this.imageUrl = url
        // In stage one the URL is only stored, and switchToStageTwo loads it once the icon becomes
        // visible.
        if (currentStage == STAGE_TWO) {
            loadRotatingImage()
        }
        return this
    }

    /**
     * 设置关闭监听器
     */
    fun setOnCloseListener(listener: OnCloseListener?): GameLoadingView {
        this.onCloseListener = listener
        return this
    }

    /**
     * 设置阶段变化监听器
     */
    fun setOnStageChangeListener(listener: OnStageChangeListener?): GameLoadingView {
        this.onStageChangeListener = listener
        return this
    }

    /**
     * 是否显示第二阶段
     */
    fun setShowSecondStage(show: Boolean): GameLoadingView {
        this.showSecondStage = show
        return this
    }

    val isShowSecondStage: Boolean
        get() = showSecondStage


    /**
     * 设置第一阶段持续时间（秒）
     */
    fun setStageOneDuration(seconds: Int): GameLoadingView {
        this.stageOneDuration = seconds
        return this
    }

    /**
     * 设置第二阶段持续时间（秒）
     */
    fun setStageTwoDuration(seconds: Int): GameLoadingView {
        this.stageTwoDuration = seconds
        return this
    }

    /**
     * 开始加载流程
     */
    fun startLoading() {
        switchToStageOne()
    }

    /**
     * 停止加载并释放资源
     */
    fun stopLoading() {
        // Leaves currentStage and the visible layout as they are; only the timers and the
        // animation stop.
        stopStageTimers()
        stopRotation()
    }

    /**
     * 切换到第一阶段
     */
    fun switchToStageOne() {
        currentStage = STAGE_ONE
        // Cancelling both timers means a repeat call restarts stage one from its full duration,
        // and a pending stage two timer can't close the view afterwards.
        stopStageTimers()
        stopRotation()

        llStageOne.visibility = View.VISIBLE
        rlStageTwo.visibility = View.GONE

        // The listener fires before the timer starts, on every entry, including restarts.
        onStageChangeListener?.onStageChanged(STAGE_ONE)

        // Seconds become milliseconds with a one-second tick, so 10 gives 10000 ms; onTick is
        // empty, so only onFinish has an effect.
        stageOneTimer = object : CountDownTimer((stageOneDuration * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // showSecondStage is read when the timer ends, so changing it during stage one
                // still takes effect.
                if (showSecondStage) {
                    switchToStageTwo()
                } else {
                    stopLoading()
                    onCloseListener?.onClose()
                }
            }
        }.start()
    }

    /**
     * 切换到第二阶段
     */
    fun switchToStageTwo() {
        currentStage = STAGE_TWO
        // Rotation isn't stopped here because startRotation clears any previous animation itself.
        stopStageTimers()

        llStageOne.visibility = View.GONE
        rlStageTwo.visibility = View.VISIBLE

        onStageChangeListener?.onStageChanged(STAGE_TWO)

        loadRotatingImage()
        startRotation()

        // The full duration is shown straight away, before the timer's first tick; 10 shows "10S".
        tvCountdown.text = "${stageTwoDuration}S"

        stageTwoTimer = object : CountDownTimer((stageTwoDuration * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the label never shows less than the time left: 9412 ms gives (9412
                // + 999) / 1000 = 10, and 8990 ms gives 9.
                val seconds = ((millisUntilFinished + 999) / 1000).toInt()
                tvCountdown.text = "${seconds}S"
            }

            override fun onFinish() {
                // The rounded-up label from onTick never reaches zero, so onFinish sets "0S"
                // itself.
                tvCountdown.text = "0S"
                stopLoading()
                onCloseListener?.onClose()
            }
        }.start()
    }

    /**
     * Detaching cancels the timers and the animation so no callback touches the view afterwards;
     * the close listener is not called here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopLoading()
    }

    /**
     * 阶段变化监听器
     */
    interface OnStageChangeListener {
        fun onStageChanged(stage: Int)
    }

    /**
     * 关闭监听器
     */
    interface OnCloseListener {
        fun onClose()
    }
}
