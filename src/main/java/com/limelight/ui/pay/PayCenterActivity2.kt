/*
 * Runs a coin top-up screen. It loads coin packages from the server into a three-column grid, lets
 * the user pick one and choose WeChat Pay or Alipay, then creates an order and passes the returned
 * payment data to the matching SDK. Each network call runs on the IO dispatcher inside
 * lifecycleScope, with showDialog before it and cleanDialog after. The order number is kept in
 * orderNo, and verifyPayment reads it after an Alipay success code or a WxPaySuccess event-bus
 * message. verifyPayment closes the screen once the server reports status 1.
 */
package com.limelight.ui.pay

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.bean.CoinPackageBean
import com.limelight.bean.Contants
import com.limelight.bean.EventBusBean
import com.limelight.databinding.ActivityPayCenter2Binding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.EventConstants
import com.limelight.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

class PayCenterActivity2 : BaseActivity<ActivityPayCenter2Binding>() {
    /**
     * The same list is edited in place and handed to the adapter, so the selected flags set here
     * are what the grid draws.
     */
    private val packages = mutableListOf<CoinPackageBean>()
    private lateinit var adapter: CoinPackageAdapter
    private var selectedPackage: CoinPackageBean? = null
    /**
     * Holds WECHAT_PAY or ALIPAY. It is sent as pay_type and also picks which block of the order
     * response is used.
     */
    private var payType = WECHAT_PAY
    /**
     * Set from order_no of the latest order and appended to the PAY_RESULT URL in verifyPayment,
     * so it must be filled before a payment result comes back.
     */
    var orderNo = ""
    private var lastPayClickTime = 0L

    override fun getLayoutView(): Int {
        return R.layout.activity_pay_center2
    }

    override fun initView() {
        setTitleAndBack("充值中心", "充值记录")
        adapter = CoinPackageAdapter { pkg -> selectPackage(pkg) }
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = adapter
        binding.tvRefresh.setOnClickListener { loadPackages() }
        updatePayType()
    }

    override fun initData() {
        loadPackages()
    }

    override fun addListener() {
        binding.wxPay.setOnClickListener { payType = WECHAT_PAY; updatePayType() }
        binding.zfbPay.setOnClickListener { payType = ALIPAY; updatePayType() }
        findViewById<View>(R.id.tvRight).setOnClickListener {
            startActivity(Intent(this@PayCenterActivity2, PayRecordActivity2::class.java))
        }
        binding.pay.setOnClickListener { createOrderAndPay() }
    }

    fun selectPackage(coinPackage: CoinPackageBean) {
        // Clears every flag except the one with a matching id, so a single package shows as
        // selected when ids are unique.
        packages.forEach { it.selected = it.id == coinPackage.id }
        selectedPackage = coinPackage
        // The amount is in cents. For example, 1990 gives "¥19.90".
        binding.tvMoney.text = "¥" + String.format(Locale.CHINA, "%.2f", coinPackage.amount / 100.0)
        // A null game_times list, or a missing entry, shows as 0, which formatDuration turns into
        // "暂无可用时长".
        binding.tvTime1.text = formatDuration(coinPackage.game_times?.getOrNull(0) ?: 0)
        binding.tvTime2.text = formatDuration(coinPackage.game_times?.getOrNull(1) ?: 0)
        // Redraws the grid so it picks up the changed selected flags.
        adapter.setDataList(packages)
    }

    private fun createOrderAndPay() {
        val now = System.currentTimeMillis()
        // Ignore repeated taps within one second
        if (now - lastPayClickTime < 1000) return
        // The timestamp is updated only for accepted taps. After a tap at 1000 ms, a tap at 1500
        // is dropped and a tap at 2000 goes through.
        lastPayClickTime = now
        val pkg = selectedPackage
        if (pkg == null) {
            ToastUtils.showToast(this, "请选择金币套餐")
            return
        }
        showDialog()
        lifecycleScope.launch {
            // createOrder blocks on HTTP, so it runs off the main thread. It reads payType at that
            // moment.
            val response = withContext(Dispatchers.IO) { createOrder(pkg.id) }
            cleanDialog()
            if (response == null) {
                ToastUtils.showToast(this@PayCenterActivity2, "生成订单失败")
                return@launch
            }
            orderNo = response.optString("order_no")
            // A null response and a missing order_no end the same way, with a failure toast and no
            // payment.
            if (orderNo.isEmpty()) {
                ToastUtils.showToast(this@PayCenterActivity2, "生成订单失败")
                return@launch
            }
            when {
                payType == WECHAT_PAY && response.has("wechat") -> startWechatPay(response.optJSONObject("wechat"))
                payType == ALIPAY && response.has("ali") -> startAlipay(response.optString("ali"))
            }
        }
    }

    /**
     * A blocking call, used here only from an IO context. It posts the chosen pay type and package
     * id.
     */
    fun createOrder(packageId: Int): JSONObject? {
        val jsonObject = JSONObject().apply {
            put("pay_type", payType)
            put("package_id", packageId)
        }
        return Api.getInstance().httpPost(UrlConstant.PAY2, jsonObject.toString(), true)
    }

    private fun loadPackages() {
        showDialog()
        // The old list is replaced only after the fetch finishes, so a failed fetch empties the
        // grid and shows emptyView.
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { getCoinPackages() }
            cleanDialog()
            packages.clear()
            packages.addAll(list)
            if (packages.isNotEmpty()) {
                // selectPackage already refreshes the adapter, so setDataList is needed only in
                // the empty case.
                selectPackage(packages.first())
            } else {
                adapter.setDataList(packages)
            }
            binding.emptyView.visibility = if (packages.isEmpty()) View.VISIBLE else View.GONE
            binding.layoutContent.visibility = if (packages.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * A missing response, a missing "list" array and a parse error all give an empty list.
     */
    fun getCoinPackages(): List<CoinPackageBean> {
        val data = Api.getInstance().httpGet(UrlConstant.COIN_PACKAGES, true) ?: return emptyList()
        val array = data.optJSONArray("list") ?: return emptyList()
        return try {
            val type = object : TypeToken<List<CoinPackageBean>>() {}.type
            Gson().fromJson<List<CoinPackageBean>>(array.toString(), type) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse coin packages", e)
            emptyList()
        }
    }

    /**
     * For example, 125 gives "可玩2小时5分钟", 60 gives "可玩1小时", and 0 or less gives the no-time text.
     */
    private fun formatDuration(minutes: Int): String {
        if (minutes <= 0) return "暂无可用时长"
        val hours = minutes / 60
        val mins = minutes % 60
        return buildString {
            append("可玩")
            if (hours > 0) append(hours.toString()).append("小时")
            if (mins > 0) append(mins.toString()).append("分钟")
        }
    }

    private fun startWechatPay(payInfo: JSONObject?) {
        if (payInfo == null) {
            ToastUtils.showToast(this, "生成订单失败")
            return
        }
        val wxApi = WXAPIFactory.createWXAPI(applicationContext, Contants.appid)
        if (!wxApi.isWXAppInstalled) {
            ToastUtils.showToast(this, "未安装微信")
            return
        }
        // Each field comes from the wechat object. optString turns a missing key into an empty
        // string. Success arrives later through eventBusData.
        wxApi.sendReq(PayReq().apply {
            appId = Contants.appid
            partnerId = payInfo.optString("partnerid")
            prepayId = payInfo.optString("prepayid")
            packageValue = payInfo.optString("package")
            nonceStr = payInfo.optString("noncestr")
            timeStamp = payInfo.optString("timestamp")
            sign = payInfo.optString("sign")
        })
    }

    private fun startAlipay(orderInfo: String) {
        if (orderInfo.isEmpty()) {
            ToastUtils.showToast(this, "生成订单失败")
            return
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // payV2 blocks until the Alipay flow ends, so it runs on IO. The result is handled
                // back on the main thread.
                PayTask(this@PayCenterActivity2).payV2(orderInfo, true)
            }
            handleAlipayResult(result)
        }
    }

    private fun handleAlipayResult(result: MutableMap<String, String>) {
        Log.d(TAG, "Alipay result: $result")
        // Only 9000 leads to a server check. 8000, 6001 and 6002 get their own toasts, and any
        // other value counts as failure.
        when (result["resultStatus"]) {
            "9000" -> verifyPayment()
            "8000" -> ToastUtils.showToast(this, "支付结果确认中")
            "6001" -> ToastUtils.showToast(this, "已取消支付")
            "6002" -> ToastUtils.showToast(this, "网络连接失败")
            else -> ToastUtils.showToast(this, "支付失败")
        }
    }

    private fun verifyPayment() {
        showDialog()
        lifecycleScope.launch {
            val paid = withContext(Dispatchers.IO) {
                val result = Api.getInstance().httpGet(UrlConstant.PAY_RESULT + orderNo)
                // A null response or any status other than 1 counts as unpaid.
                result != null && result.optInt("status") == 1
            }
            cleanDialog()
            if (paid) {
                Toast.makeText(this@PayCenterActivity2, "支付成功", Toast.LENGTH_SHORT).show()
                // Closes the screen after a confirmed payment.
                finish()
            } else {
                ToastUtils.showToast(this@PayCenterActivity2, "支付失败")
            }
        }
    }

    private fun updatePayType() {
        binding.wxPay.isSelected = payType == WECHAT_PAY
        binding.wxCheck.visibility = if (payType == WECHAT_PAY) View.VISIBLE else View.GONE
        binding.zfbPay.isSelected = payType == ALIPAY
        binding.zfbCheck.visibility = if (payType == ALIPAY) View.VISIBLE else View.GONE
    }

    override fun eventBusData(eventBusBean: EventBusBean) {
        // WeChat success is confirmed against the server with the stored orderNo, the same way as
        // Alipay.
        if (eventBusBean.event == EventConstants.WxPaySuccess) verifyPayment()
    }

    override fun isTransparentForWindow(): Boolean = true

    /**
     * Returning true is what makes eventBusData receive the WeChat result.
     */
    override fun needEventBus(): Boolean {
        return true
    }

    private companion object {
        /**
         * These values are sent to the server as pay_type.
         */
        const val WECHAT_PAY = 1
        const val ALIPAY = 2
        const val TAG = "PayCenterActivity2"
    }
}
