/*
 * Runs a top-up screen: it loads VipCardBean items for the chosen cardType from the server, keeps
 * one cached list per cardType, marks one item as selected and shows its price. Picking an item
 * sets item_id, and the pay button posts item_id and payType to create an order, storing its
 * order_no. With payType 1 and a "wechat" object, the WeChat SDK receives a PayReq. Otherwise, the
 * "ali" order string goes to Alipay's PayTask on an IO thread, and its result comes back through
 * handleAlipayResult. Both routes end in checkPayResult, which asks the server for order_no's
 * status, so order_no must be set before either result arrives.
 */
package com.limelight.ui.pay

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.bean.Contants
import com.limelight.bean.EventBusBean
import com.limelight.bean.VipCardBean
import com.limelight.databinding.ActivityPayCenterBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.AppUtils
import com.limelight.utils.EventConstants
import com.limelight.utils.ToastUtils
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class PayCenterActivity : BaseActivity<ActivityPayCenterBinding>() {
    /**
     * 1 selects WeChat and any other value selects Alipay, as read by paySelect and the pay
     * button; it is also sent as pay_type when the order is created.
     */
    var payType = 1
    /**
     * Taken from the "type" intent extra, or 0 if absent; the card4090 click handler returns early
     * while it is 0.
     */
    private var type = 0
    private var cardType = 1 //显卡类型： 1:4090, 2:5090
    /**
     * Set from each order response and appended to the status URL in checkPayResult; it stays
     * empty until an order response arrives.
     */
    var order_no: String = ""
    /**
     * Id of the selected card, set only by setFocused; the pay button refuses to order while it is
     * empty, and payInfo converts it with toInt.
     */
    private var item_id: String = ""
    private var price: String = ""
    private var adapter: VipCardAdapter? = null
    /**
     * Index into vipCardList of the selected item; it is reset to 0 on every reload, so setFocused
     * picks the first entry.
     */
    private var currentVip: Int = 0
    /**
     * The list handed to the adapter, refilled from one of the two caches below or from the
     * network.
     */
    private var vipCardList = mutableListOf<VipCardBean>()
    /**
     * Per-cardType caches filled on the first non-empty load, so switching back to a tab reuses
     * them without a request; an empty response leaves the cache empty, so it is fetched again
     * next time.
     */
    private var vipCardList4090 = mutableListOf<VipCardBean>()
    private var vipCardList5090 = mutableListOf<VipCardBean>()
    /**
     * Time of the last accepted pay click, used to drop clicks less than 1000 ms apart.
     */
    private var clickTime: Long = 0

    override fun getLayoutView() = R.layout.activity_pay_center

    override fun isTransparentForWindow() = true

    override fun initView() {
        type = intent.getIntExtra("type", 0)

        setTitleAndBack("充值中心")

        cardSelect()
        paySelect()

        initRv()
    }

    /**
     * Always marks the first card view selected and shows its check mark, whatever value type
     * holds.
     */
    private fun cardSelect() {
        binding.card4090.isSelected = true
        binding.cardCheck4090.visibility = View.VISIBLE
        binding.card5090.isSelected = false
        binding.cardCheck5090.visibility = View.GONE
    }

    /**
     * Mirrors payType onto the two payment rows: the chosen row gets the selected state and its
     * check icon, and the other loses both.
     */
    private fun paySelect() {
        if (payType == 1) {
            binding.wxPay.isSelected = true
            binding.wxCheck.visibility = View.VISIBLE
            binding.zfbPay.isSelected = false
            binding.zfbCheck.visibility = View.GONE
        } else {
            binding.zfbPay.isSelected = true
            binding.zfbCheck.visibility = View.VISIBLE
            binding.wxPay.isSelected = false
            binding.wxCheck.visibility = View.GONE
        }
    }

    override fun initData() {
        getData()
    }

    //获取卡片列表
    private fun getData() {
        // Clearing first and resetting currentVip to 0 keeps setFocused from indexing past the end
        // of a shorter list; for example, item 3 selected on one tab would be out of range on a
        // tab with 2 items.
        vipCardList.clear()
        currentVip = 0
        // 如果缓存中有数据，直接更新UI
        if (vipCardList4090.isNotEmpty() && cardType == 1) {
            vipCardList.addAll(vipCardList4090)
            setFocused()
            adapter?.setDataList(vipCardList)
            return
        }
        // A cache hit returns at once, with no dialog and no request.
        if (vipCardList5090.isNotEmpty() && cardType == 2) {
            vipCardList.addAll(vipCardList5090)
            setFocused()
            adapter?.setDataList(vipCardList)
            return
        }

        // Pushes the now-empty list so the previous tab's items disappear while the request runs.
        adapter?.setDataList(vipCardList)
        showDialog()
        lifecycleScope.launch {
            // getCardList blocks on HTTP, so it runs on the IO dispatcher; the code after it
            // resumes on the main thread.
            val res = withContext(Dispatchers.IO) { getCardList() }
            // The isEmpty checks keep a second load from appending duplicates to a cache that is
            // already filled.
            if(cardType == 1 && vipCardList4090.isEmpty()) vipCardList4090.addAll(res)
            if(cardType == 2 && vipCardList5090.isEmpty()) vipCardList5090.addAll(res)
            vipCardList.addAll(res)
            // setFocused is skipped on an empty result because it reads item 0 of the list.
            if (vipCardList.isNotEmpty()) setFocused()
            adapter?.setDataList(vipCardList)
            cleanDialog()
        }
    }

    /**
     * Returns the server's "list" array parsed into beans; a null response, a missing "list" key
     * or a parse error all yield an empty list.
     */
    private fun getCardList(): List<VipCardBean> {
        // type=1 is fixed, and card_type carries the current tab, e.g. card_type=2 after tv2 is
        // tapped.
        val res = Api.instance.httpGet(UrlConstant.VIP_CARD + "?type=1&card_type=${cardType}")
        val list = ArrayList<VipCardBean>()
        if (res != null) {
            try {
                val listType = object : TypeToken<MutableList<VipCardBean?>?>() {}.type
                return Gson().fromJson(res.getJSONArray("list").toString(), listType)
            } catch (e: Exception) {
            }
        }
        return list
    }

    override fun addListener() {
        binding.card4090.setOnClickListener {
            if (type == 0) return@setOnClickListener
            type = 0
            cardSelect()
        }

        binding.card5090.setOnClickListener {
        }

        binding.wxPay.setOnClickListener {
            if (payType == 1) return@setOnClickListener
            payType = 1
            paySelect()
        }

        binding.zfbPay.setOnClickListener {
            if (payType == 2) return@setOnClickListener
            payType = 2
            paySelect()
        }

        binding.pay.setOnClickListener {
            // A tap within 1000 ms of the last accepted one is ignored; for example, taps at 0 ms
            // and 600 ms produce one order.
            if (System.currentTimeMillis() - clickTime < 1000) return@setOnClickListener
            clickTime = System.currentTimeMillis()
            if (item_id.isNotEmpty()) {
                showDialog()
                lifecycleScope.launch {
                    val res = withContext(Dispatchers.IO) { payInfo() }
                    // The dialog is closed before branching, so it is gone whichever SDK opens
                    // next.
                    cleanDialog()
                    if (res != null) {
                        // order_no is saved before either SDK starts, because checkPayResult reads
                        // it once a result comes back.
                        order_no = res.getString("order_no")
                        // WeChat is used only when payType is 1 and the response carries "wechat";
                        // every other case, including payType 1 without that key, goes to Alipay.
                        if (payType == 1 && res.has("wechat")) {
                            wxPay(res.optJSONObject("wechat"))
                        } else {
                            if (order_no.isEmpty()) {
                                ToastUtils.showToast(this@PayCenterActivity, "生成订单失败")
                                return@launch
                            }
                            zfbPay(res.getString("ali"))
                        }
                    } else {
                        ToastUtils.showToast(this@PayCenterActivity, "支付失败")
                    }
                }
            } else {
                ToastUtils.showToast(this@PayCenterActivity, "请选择充值项目")
            }
        }

        binding.tvRecord.setOnClickListener {
            startActivity(Intent(this, PayRecordActivity::class.java))
        }

        // Switching tabs restyles the two labels and underline views, then reloads through
        // getData, which serves from the cache when it can.
        binding.tv1.setOnClickListener {
            if (cardType == 1) return@setOnClickListener
            cardType = 1
            binding.tv1.setTextColor(Color.WHITE)
            binding.tv2.setTextColor(Color.parseColor("#AAAAAA"))
            binding.view1.visibility = View.VISIBLE
            binding.view2.visibility = View.GONE
            getData()
        }

        binding.tv2.setOnClickListener {
            if (cardType == 2) return@setOnClickListener
            cardType = 2
            binding.tv2.setTextColor(Color.WHITE)
            binding.tv1.setTextColor(Color.parseColor("#AAAAAA"))
            binding.view2.visibility = View.VISIBLE
            binding.view1.visibility = View.GONE
            getData()
        }
    }

    //下单
    private fun payInfo(): JSONObject? {
        val json = JSONObject()
        json.put("pay_type", payType)
        // item_id holds the server bean's id as a string and is sent as a number.
        json.put("item_id", item_id.toInt())
        return Api.instance.httpPost(UrlConstant.PAY, json.toString())
    }

    // 支付宝支付结果处理
    fun handleAlipayResult(result: Map<String, String>) {
        // Logs every key and value the Alipay SDK returned.
        for (key in result.keys) {
            val value = result[key]
            Log.e("handleAlipayResult", key + " = " + value)
        }
        try {
            // Only 9000 leads to a server check; the other codes just show a message.
            when (result["resultStatus"]) {
                "9000" -> { //9000 订单支付成功
                    showDialog()
                    lifecycleScope.launch {
                        // The SDK's success is confirmed against the server's order status before
                        // the screen finishes.
                        val res = withContext(Dispatchers.IO) { checkPayResult() }
                        cleanDialog()
                        if (res) {
                            Toast.makeText(this@PayCenterActivity, "支付成功", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(this@PayCenterActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                "8000" -> { //8000 正在处理中
                    Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show()
                }

                "4000" -> { // 4000 订单支付失败
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                }

                "6001" -> { // 6001 用户中途取消
                    Toast.makeText(this, "已取消支付", Toast.LENGTH_SHORT).show()
                }

                "6002" -> { // 6002 网络连接错误
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show()
                }

                else -> Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show()
        }
    }

    fun checkPayResult(): Boolean {
        // The order number is appended directly to the PAY_RESULT path.
        val res = Api.instance.httpGet(UrlConstant.PAY_RESULT + order_no)
        var status: Int? = null
        try {
            if (res != null) {
                // optInt gives 0 when "status" is absent, so only an explicit status of 1 counts
                // as paid; a null response leaves status null and returns false.
                status = res.optInt("status")
            }
        } catch (e: Exception) {
        }
        if (status != null && status == 1) {
            return true
        } else return false
    }

    // 微信支付成功后查询订单状态
    override fun eventBusData(eventBusBean: EventBusBean) {
        super.eventBusData(eventBusBean)
        // Only the WxPaySuccess event triggers the status check here; the base class still sees
        // every event first.
        if (EventConstants.WxPaySuccess == eventBusBean.event) {
            showDialog()
            lifecycleScope.launch {
                val res = withContext(Dispatchers.IO) { checkPayResult() }
                cleanDialog()
                if (res) {
                    Toast.makeText(this@PayCenterActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this@PayCenterActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun needEventBus() = true

    private fun initRv() {
        binding.rv.layoutManager = AppUtils.createRvManage(this, false)
        // Tapping a different row moves the selection, updates item_id and the price, and
        // resubmits the list so the adapter redraws; tapping the selected row does nothing.
        adapter = VipCardAdapter { position: Int ->
            if (currentVip != position) {
                currentVip = position
                setFocused()
                adapter?.setDataList(vipCardList)
            }
        }
        binding.rv.adapter = adapter
    }

    /**
     * Clears every select flag, then sets it on currentVip only, so exactly one row is marked;
     * callers need a non-empty list and an in-range currentVip.
     */
    private fun setFocused() {
        for (bean in vipCardList) {
            bean.select = false
        }
        vipCardList[currentVip].select = true
        item_id = vipCardList[currentVip].id
        setPrice(vipCardList[currentVip].discount_amount)
    }

    /**
     * Strips any "￥" from the server amount and shows it with a single leading "￥", so "￥29.9" and
     * "29.9" both display as "￥29.9"; a null or empty amount leaves the previous price shown.
     */
    private fun setPrice(amount: String?) {
        if (amount != null && amount.isNotEmpty()) {
            this.price = if (amount.contains("￥")) {
                amount.replace("￥", "")
            } else amount
            binding.tvMoney.text = "￥${this.price}"
        }
    }

    //微信支付
    fun wxPay(wechat: JSONObject?) {
        if (wechat != null) {
            // 创建IWXAPI实例
            val api = WXAPIFactory.createWXAPI(applicationContext, Contants.appid)

            // Without WeChat installed, no request is sent and the order stays unpaid.
            if (!api.isWXAppInstalled) {
                Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show()
                return
            }

            // Each field except appId is copied from the server's "wechat" object; appId comes
            // from Contants.appid.
            val payReq = PayReq()
            payReq.appId = Contants.appid
            payReq.partnerId = wechat.getString("partnerid")
            payReq.prepayId = wechat.getString("prepayid")
            payReq.packageValue = wechat.getString("package")
            payReq.nonceStr = wechat.getString("noncestr")
            payReq.timeStamp = wechat.getString("timestamp")
            payReq.sign = wechat.getString("sign")

            // No result is returned here; a successful payment is handled in eventBusData when a
            // WxPaySuccess event arrives.
            api.sendReq(payReq)
        } else {
            ToastUtils.showToast(this, "生成订单失败")
        }
    }

    //支付宝支付
    fun zfbPay(ali: String?) {
        if (ali != null && ali.isNotEmpty()) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // payV2 blocks until the Alipay flow ends, so it runs inside the IO context
                    // rather than on the main thread.
                    val alipay = PayTask(this@PayCenterActivity)
                    // 获取支付结果
                    val result: MutableMap<String, String> = alipay.payV2(ali, true)
                    // 返回支付结果到主线程
                    this@PayCenterActivity.runOnUiThread {
                        // handleAlipayResult shows toasts and launches coroutines, so it is posted
                        // back to the UI thread.
                        handleAlipayResult(result)
                    }
                }
            }
        } else {
            ToastUtils.showToast(this, "生成订单失败")
        }
    }
}
