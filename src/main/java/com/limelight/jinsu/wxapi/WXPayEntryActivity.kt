/*
 * Receives payment results through the opensdk. The activity builds an IWXAPI with Contants.appid
 * and passes each incoming intent to handleIntent, first from onCreate and later from onNewIntent,
 * and that call answers through onReq or onResp on this object. onResp turns the result into an
 * EventBus WxPaySuccess post or a short toast, then finishes the activity.
 */
package com.limelight.jinsu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.limelight.bean.Contants
import com.limelight.bean.EventBusBean
import com.limelight.utils.EventConstants
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("WXPayEntryActivity", "onCreate")
        api = WXAPIFactory.createWXAPI(applicationContext, Contants.appid)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("WXPayEntryActivity", "onNewIntent")
        // Replaces the stored intent so later getIntent calls see this result, not the one that
        // started the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Log.e("WXPayEntryActivity", "onReq")
    }

    override fun onResp(resp: BaseResp?) {
        Log.e("WXPayEntryActivity", "onResp")
        Log.e("WXPayEntryActivity", "onResp code = ${resp?.errCode}")
        val result: String
        val errCode = resp?.errCode
        // errCode 0 posts the success event with empty strings in its other fields. A null resp
        // gives a null errCode, so it falls to the last branch along with every code other than
        // -2.
        if (errCode == 0) {
            // 支付成功
            EventBus.getDefault().post(EventBusBean("", EventConstants.WxPaySuccess, ""))
        } else if (errCode == -2) {
            // 用户取消
            result = "取消支付"
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        } else {
            result = "支付失败：${resp?.errStr}"
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
