/*
 * Shows one message switch, stores its state locally under KG_GAME_SX (on by default), and sends
 * each change to the server. kgList holds the switches that setMsgKg combines into MSG_KG_KEY. It
 * must be filled in initData before a toggle happens, or the combined value comes out false.
 */
package com.limelight.ui.msg

import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivityMsgNoticeBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MsgNoticeActivity : BaseActivity<ActivityMsgNoticeBinding>() {
    private val kgList = mutableListOf<CheckBox>()

    override fun getLayoutView(): Int = R.layout.activity_msg_notice

    override fun isTransparentForWindow(): Boolean = true

    override fun initView() {
        setTitleAndBack("消息通知")
    }

    override fun initData() {
        // With no stored value, the switch starts checked.
        val isOpen: Boolean = SpUtils.getBoolean(SpUtils.KG_GAME_SX, true)
        binding.cb.isChecked = isOpen
        kgList.add(binding.cb)
    }

    override fun addListener() {
        // On each toggle, the local value is saved and the combined flag recomputed before the
        // request is sent off the main thread.
        binding.cb.setOnCheckedChangeListener { view, isChecked ->
            SpUtils.putBoolean(SpUtils.KG_GAME_SX, isChecked)
            setMsgKg()

            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val jsonObject = JSONObject()
                    jsonObject.put("dict_code", 87)
                    // The server gets the inverse of the switch: unchecking sends close = true.
                    jsonObject.put("close", !isChecked)
                    // The response is not read, so the local state stays changed whatever the
                    // server returns.
                    Api.getInstance().httpPost(UrlConstant.MSG_CLOSE, jsonObject.toString())
                }
            }
        }
    }

    // Messages count as enabled when any of the switches is on
    private fun setMsgKg() {
        var have = false
        for (cb in kgList) {
            if (cb.isChecked) {
                have = true
            }
        }
        SpUtils.putBoolean(SpUtils.MSG_KG_KEY, have)
    }
}
