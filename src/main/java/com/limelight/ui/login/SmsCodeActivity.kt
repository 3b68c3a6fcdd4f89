/*
 * Collects a six-digit SMS code and exchanges it, with the phone number from the intent, for a
 * login token. Each key typed into etInput is moved into one of six boxes at currentPosition, and
 * delete keys step backwards through them. Filling the last box triggers getCode, which posts the
 * code off the main thread and then either saves the token and opens HomeActivity or marks the
 * code wrong. A main-looper Handler runs a 60-second countdown on tvTime, and when it ends, a tap
 * on tvTime requests a new SMS.
 */
package com.limelight.ui.login

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivitySmsCodeBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.ui.home.HomeActivity
import com.limelight.utils.AppUtils
import com.limelight.utils.ScreenUtil
import com.limelight.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SmsCodeActivity : BaseActivity<ActivitySmsCodeBinding>() {

    private val handler = Handler(Looper.getMainLooper())
    private val interval = 1000L
    /**
     * Seconds left in the resend countdown. periodicTask lowers it by one per tick, and the tvTime
     * listener resets it to 60.
     */
    private var count = 60
    private lateinit var codeViews: Array<TextView>
    /**
     * Index (0 to 5) of the box that takes the next digit or delete. Both input handlers return
     * early when it is outside that range.
     */
    private var currentPosition = 0
    private var phone: String = ""
    private var codeError = false

    override fun initView() {
        phone = intent.getStringExtra("phone").toString()
        binding.tvPhone.setText("验证码已发送至  $phone")
        binding.tvTime.setText("60s后重新发送")

        // Posted so the keyboard request runs after the field has been attached and laid out.
        binding.etInput.post { showKeyboard() }
        // 计算每个 TextView 的高度
        val textViewHeight = (ScreenUtil.getScreenWidth(this) - dpToPx(134)) / 6

        codeViews = arrayOf(
            binding.tv1,
            binding.tv2, binding.tv3, binding.tv4, binding.tv5, binding.tv6
        )
        codeViews.forEachIndexed { index, textView ->
            // 动态设置每个 TextView 的高度
            val layoutParams = textView.layoutParams
            layoutParams.height = textViewHeight
            textView.layoutParams = layoutParams

            // 点击事件
            textView.setOnClickListener {
                // Tapping a box moves the cursor there, and later digits fill from that box
                // onwards.
                currentPosition = index
                setFocused(currentPosition)
                showKeyboard()
            }
        }
        setFocused(currentPosition)

        // 启动周期性任务
        startPeriodicTask()
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_sms_code
    }

    override fun isTransparentForWindow(): Boolean {
        return true
    }

    override fun initData() {
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                getSmsCode()
            }
            if (!res) {
                ToastUtils.showToast(this@SmsCodeActivity, "获取验证码失败")
            }
        }
    }

    private fun handleDeleteInput() {
        if (currentPosition > 5 || currentPosition < 0) return
        // A filled box is cleared and the cursor steps back. An empty box makes the cursor step
        // back and clear the previous box instead. Example: after three digits the cursor sits on
        // empty box 3, so one delete clears box 2.
        if (codeViews[currentPosition].text.isNotEmpty()) {
            codeViews[currentPosition].text = ""
            if (currentPosition > 0) {
                currentPosition--
            }
        } else {
            if (currentPosition > 0) {
                // 移动到前一个位置，并清空其内容
                currentPosition--
                codeViews[currentPosition].text = ""
            }
        }
        setFocused(currentPosition)
    }

    /**
     * Box 5 never advances the cursor. It submits instead, so another digit typed there overwrites
     * box 5 and submits again.
     */
    private fun handleNumberInput(number: String) {
        if (currentPosition > 5 || currentPosition < 0) return
        // 将输入的数字显示在当前聚焦的 TextView 中
        codeViews[currentPosition].text = number

        // 移动到下一个位置
        if (currentPosition < 5) {
            currentPosition++
            setFocused(currentPosition)
        } else {
            getCode()
        }
    }

    /**
     * The box at position gets one drawable and every other box gets the other, which also
     * replaces the error background set by codeError.
     */
    private fun setFocused(position: Int) {
        var index = 0
        for (view in codeViews) {
            if (index == position) {
                view.setBackgroundResource(R.drawable.code_input__bg)
            } else {
                view.setBackgroundResource(R.drawable.code_input_focused_bg)
            }
            index++
        }
    }

    private fun getCode() {
        // Boxes skipped by tapping ahead stay empty. For example, tapping box 5 and typing one
        // digit gives length 1, and nothing is sent.
        var code = ""
        codeViews.forEach {
            code += it.text.toString()
        }
        Log.e("getCode", "code length = ${code.length}")
        if (code.length == 6) {
            hideKeyboard()
            lifecycleScope.launch {
                // cleanDialog runs before the branch, so the dialog closes whatever the result is.
                showDialog()
                val res: String? = withContext(Dispatchers.IO) {
                    login(code)
                }
                cleanDialog()
                if (res != null) {
                    // "501" is handled as a wrong code. Any other non-null value is the token.
                    if (res == "501") {
                        codeError()
                    } else {
                        AppUtils.saveToken(res)
                        startActivity(Intent(this@SmsCodeActivity, HomeActivity::class.java))
                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }
                } else {
                    ToastUtils.showToast(this@SmsCodeActivity, "网络异常请稍后重试")
                }

            }
        }
    }

    /**
     * Blocking network call, run on Dispatchers.IO from getCode.
     */
    fun login(code: String): String? {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phone)
        jsonObject.put("code", code)
        val response = Api.instance.httpPostCode(UrlConstant.LOGIN, jsonObject.toString())
        if (response != null) {
            // A reply without a "code" field goes straight to the token check.
            if (response.has("code")) {
                val code = response.optString("code")
                // login returns either the server's "501" or the token. Any other error code, or a
                // "200" reply without a token, gives null, which shows the network error.
                if (code != "200") {
                    return if (code == "501") code else null
                }
            }
            if (response.has("token")) {
                return response.getString("token")
            }
        }
        return null
    }

    /**
     * Success only means a response object came back. Its contents are not inspected.
     */
    fun getSmsCode(): Boolean {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phone)
        val response = Api.instance.httpPost(UrlConstant.SMS_CODE, jsonObject.toString())
        return response != null
    }

    /**
     * All boxes show the error background at once. After 3 seconds the boxes are cleared, the
     * cursor returns to box 0 and the keyboard reopens. Because the delay runs in lifecycleScope,
     * it ends with the activity.
     */
    private fun codeError() {
        codeError = true
        codeViews.forEach {
            it.setBackgroundResource(R.drawable.code_error_bg)
        }
        ToastUtils.showErrorCode(this@SmsCodeActivity)
        lifecycleScope.launch {
            delay(3000)
            currentPosition = 0
            setFocused(currentPosition)

            codeViews.forEach {
                it.setText("")
            }
            showKeyboard()
        }
    }

    // 定义周期性任务
    private val periodicTask = object : Runnable {
        // Example: started with count 60, the first tick shows "59s…". On the sixtieth tick count
        // reaches 0, and the label changes to the text that the tvTime listener checks for.
        override fun run() {
            count--
            if (count == 0) {
                binding.tvTime.setText("重新发送")
                stopPeriodicTask()
                // Returning without reposting ends the countdown.
                return
            }
            binding.tvTime.setText("${count}s后重新发送")
            // 继续执行任务
            handler.postDelayed(this, interval)
        }
    }

    private fun startPeriodicTask() {
        // The first tick comes one interval after the start, so "60s" stays visible for a full
        // second.
        handler.postDelayed(periodicTask, interval)
    }

    // 停止周期性任务
    private fun stopPeriodicTask() {
        handler.removeCallbacks(periodicTask)
    }

    override fun addListener() {
        binding.tvTime.setOnClickListener {
            // Resending is accepted only after the countdown has finished, so taps during the
            // countdown do nothing, and at most one countdown is posted at a time.
            if ("重新发送" == binding.tvTime.text.toString()) {
                count = 60
                binding.tvTime.setText("60s后重新发送")
                startPeriodicTask()
                lifecycleScope.launch {
                    val res = withContext(Dispatchers.IO) {
                        getSmsCode()
                    }
                    if (!res) {
                        ToastUtils.showToast(this@SmsCodeActivity, "获取验证码失败")
                    }
                }
            }
        }

        // 监听文本变化
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Only the last typed character is used, so pasting "123456" enters just 6.
            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString() ?: ""
                // 取最后输入的字符，是数字则填入，随后清空输入框
                if (input.isNotEmpty()) {
                    val lastChar = input.last().toString()
                    if (lastChar.matches(Regex("\\d"))) {
                        // 如果是数字，进行处理
                        handleNumberInput(lastChar)
                    }
                    // Clearing the field calls this watcher again with empty text, which the
                    // isNotEmpty check skips. The field stays empty, so each key arrives alone.
                    binding.etInput.setText("")
                }
            }
        })

        // 处理删除操作
        binding.etInput.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                // Returning true consumes only the key-down event for delete. Every other key
                // passes on to the field.
                handleDeleteInput()
                true // 返回 true 表示事件已处理
            } else {
                false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending countdown ticks are removed so that none of them updates binding after the
        // activity is destroyed.
        stopPeriodicTask()
        hideKeyboard()
    }

    private fun hideKeyboard() {
        AppUtils.hideSoftKeyboard(binding.etInput)
    }

    private fun showKeyboard() {
        AppUtils.showSoftKeyboard(binding.etInput)
    }

    /**
     * The product is truncated toward zero. For example, 134 dp at density 2.75 gives 368 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
