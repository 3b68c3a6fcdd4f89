/*
 * Bottom sheet dialog that shows the coin balance, the per-minute prices of two options from
 * gpu_list and the playable time, then reports the chosen option through listener. initView binds
 * the views, preselects type 0 and fills them from item. Start reports -1 when no minutes were
 * computed, otherwise reports the type and closes the dialog. The go-pay link sets needResult and
 * opens the pay screen, and the lifecycle observer attached in show and removed in dismiss
 * refetches the coin info on the next resume.
 */
package com.limelight.view.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.Gson
import com.limelight.BaseDialog
import com.limelight.R
import com.limelight.bean.ComputerCardBean
import com.limelight.bean.Contants
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.ui.pay.PayCenterActivity2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardSelectDialog(
    private val context: Context,
    private val item: ComputerCardBean?,
    val listener: (type: Int) -> Unit
) : BaseDialog(context) {

    private var tv5090: TextView? = null
    private var tv5080: ImageView? = null
    private var tvMoney5090: TextView? = null
    private var tvMoney5080: TextView? = null
    private var rl5090: RelativeLayout? = null
    private var rl5080: RelativeLayout? = null
    private var iv5090: ImageView? = null
    private var iv5080: ImageView? = null
    private var tvMoneyNum: TextView? = null
    private var tvTime: TextView? = null
    private var tvStart: TextView? = null
    /**
     * Selected option: -1 until initView calls setType(0), then 0 or 1; passed to listener when
     * start is tapped.
     */
    private var type = -1
    /**
     * Set when the pay screen is opened and cleared once the refetch completes, so only the first
     * resume after paying triggers a request.
     */
    var needResult = false
    private var minute = 0L

    /**
     * Stays null when context is not an AppCompatActivity; then the observer is never attached and
     * nothing is refreshed after paying.
     */
    private var lifecycle: Lifecycle? = null

    init {
        if (context is AppCompatActivity) {
            lifecycle = context.lifecycle
        }
    }

    // Reloads the coin info when returning from the pay screen; the listener gets -2 before and -3 after the request
    private val activityObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            if (isShowing && needResult) {
                // A fresh scope on Main per resume keeps listener calls and view updates on the
                // main thread while the request runs on IO.
                CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                    listener.invoke(-2)
                    val result = withContext(Dispatchers.IO) {
                        val obj = Api.getInstance().httpGet(UrlConstant.COIN_INFO)
                        try {
                            // Any parse failure yields null, so the content is left as it was, but
                            // needResult is still cleared and -3 still sent.
                            Gson().fromJson(obj.toString(), ComputerCardBean::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    needResult = false
                    listener.invoke(-3)
                    // isShowing is checked again because the dialog may have been closed while the
                    // request ran.
                    result?.let { data ->
                        if (isShowing) refreshContent(data)
                    }
                }
            }
        }
    }

    /**
     * Null data leaves every view unchanged. Example: total_coins 131 and a first price of 2 give
     * minute 65 by integer division, shown as 1 hour 5 minutes.
     */
    fun refreshContent(data: ComputerCardBean?) {
        if (data != null) {
            Log.e("coinlog", "total_coins = ${data.total_coins}")
            tvMoneyNum?.text = "${data.total_coins}"
            // The first entry's price fills the tvMoney5080 row and drives the time calculation;
            // the second, if present, fills the tvMoney5090 row.
            if (data.gpu_list.isNotEmpty()) {
                tvMoney5080?.text = "${data.gpu_list[0].dict_value}金币/分钟"
                // Both values must be positive to avoid dividing by zero; otherwise minute keeps
                // its earlier value, which starts at 0.
                if (data.total_coins > 0 && data.gpu_list[0].dict_value > 0) {
                    this.minute = data.total_coins / data.gpu_list[0].dict_value
                    tvTime?.text = setTime(minute)
                }
                if (data.gpu_list.size > 1) {
                    tvMoney5090?.text = "${data.gpu_list[1].dict_value}金币/分钟"
                }
            }
            if (data.total_coins <= 0) {
                tvStart?.setTextColor(Color.parseColor("#C7C7C7"))
                tvStart?.setBackgroundResource(R.drawable.bg_6f72bc_28)
            }
        }
    }

    /**
     * Also stores the minutes as milliseconds in Contants.canPlayTime, e.g. 65 gives 3,900,000;
     * the text omits the hour part under 60 minutes.
     */
    private fun setTime(minutes: Long): String {
        Contants.canPlayTime = minutes * 60 * 1000
        val hours = minutes / 60
        val hourText = if (hours > 0) "${hours}小时" else ""
        return "$hourText${minutes % 60}分钟"
    }

    private fun setType(type: Int) {
        if (this.type == type) return
        this.type = type
        // Type 1 selects the 5090 row; any other value selects the 5080 row, flipping each row's
        // selected state and swapping the coin icons.
        if (type == 1) {
            rl5090?.isSelected = true
            tv5090?.isSelected = true
            tvMoney5090?.isSelected = true
            rl5080?.isSelected = false
            tv5080?.isSelected = false
            tvMoney5080?.isSelected = false
            iv5090?.setImageResource(R.mipmap.ic_jinbi_select)
            iv5080?.setImageResource(R.mipmap.ic_jinbi_unselect)
        } else {
            rl5090?.isSelected = false
            tv5090?.isSelected = false
            tvMoney5090?.isSelected = false
            rl5080?.isSelected = true
            tv5080?.isSelected = true
            tvMoney5080?.isSelected = true
            iv5090?.setImageResource(R.mipmap.ic_jinbi_unselect)
            iv5080?.setImageResource(R.mipmap.ic_jinbi_select)
        }
    }

    override fun dismiss() {
        // Removing the observer keeps a later resume of the host activity from refreshing a closed
        // dialog.
        lifecycle?.removeObserver(activityObserver)
        super.dismiss()
    }

    override fun getCancelable(): Boolean {
        return true
    }

    override fun getCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutResID(): Int {
        return R.layout.dialog_select_computer
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWindowAnimationsResId(): Int {
        return R.style.DialogBottomTopAnimation
    }

    override fun initData() {

    }

    override fun initListener() {
        tvStart?.setOnClickListener {
            if (minute <= 0L) {
                listener.invoke(-1)
                return@setOnClickListener
            }
            listener.invoke(type)
            dismiss()
        }
        rl5090?.setOnClickListener {
            setType(1)
        }
        findViewById<TextView>(R.id.tvGoPay).setOnClickListener {
            // Set before leaving so the resume that follows the return from the pay screen
            // triggers the refetch.
            needResult = true
            context.startActivity(Intent(context, PayCenterActivity2::class.java))
        }
    }

    override fun initView() {
        rl5090 = findViewById(R.id.rl5090)
        rl5080 = findViewById(R.id.rl5080)
        tv5090 = findViewById(R.id.tv5090)
        tv5080 = findViewById(R.id.tv5080)
        iv5090 = findViewById(R.id.iv5090)
        iv5080 = findViewById(R.id.iv5080)
        tvMoney5090 = findViewById(R.id.tvMoney5090)
        tvMoney5080 = findViewById(R.id.tvMoney5080)
        tvMoneyNum = findViewById(R.id.tvMoneyNum)
        tvTime = findViewById(R.id.tvTime)
        tvStart = findViewById(R.id.tvStart)
        setType(0)
        refreshContent(item)
    }

    override fun show() {
        super.show()
        // If the activity is already resumed, adding the observer dispatches ON_RESUME at once,
        // which does nothing while needResult is false.
        lifecycle?.addObserver(activityObserver)
    }
}
