/*
 * Exercises the coin and GPU card pay screens, the WeChat result screen and both record lists
 * against the platform held by Stands. Alipay is driven through PayTask.setResultForTest, whose
 * status and optional callback decide what the pay call returns. The callback receives the order
 * string, so a test can mark that order paid before the app checks it. A 9000 status alone still
 * ends in the failure toast, because success is only shown once the platform reports the order
 * paid. The record tests create orders through Api until there are more than ten, then page with
 * the platform stopped and restarted.
 */
package com.limelight

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.PayTask
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.Stands.platform
import com.limelight.Stands.waitUntil
import com.limelight.bean.CoinPackageBean
import com.limelight.bean.EventBusBean
import com.limelight.bean.PayRecordBean
import com.limelight.bean.VipCardBean
import com.limelight.jinsu.wxapi.WXPayEntryActivity
import com.limelight.ui.pay.FragmentPayRecord
import com.limelight.ui.pay.PayCenterActivity
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.ui.pay.PayRecordActivity
import com.limelight.ui.pay.PayRecordActivity2
import com.limelight.ui.pay.ScanActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import com.limelight.http.Api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * Resets the Alipay result after every test to 4000 with no callback, so one test's status
     * does not carry into the next.
     */
    @After
    fun unpaid() = PayTask.setResultForTest("4000", null)

    /**
     * Reads the out_trade_no value from a key=value& order string; for "a=1&out_trade_no=X9&b=2"
     * it gives "X9".
     */
    private fun orderNo(orderInfo: String) = orderInfo.substringAfter("out_trade_no=").substringBefore("&")

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Signs in, opens the coin pay screen and waits until its four packages are loaded; most tests
     * below start here.
     */
    private fun coinScreen(): PayCenterActivity2 {
        Stands.signIn()
        val pay = Stands.start(PayCenterActivity2::class.java).get()
        waitUntil { Stands.rows<CoinPackageBean>(pay.findViewById(R.id.recyclerView)).size == 4 }
        return pay
    }

    @Test
    fun coinsArePaidOnlyWhenTheOrderIsPaid() {
        val pay = coinScreen()
        // Before any package is picked, the price and both play time texts already show.
        assertEquals("¥6.00", text(pay, R.id.tvMoney))
        assertEquals("可玩1小时", text(pay, R.id.tvTime1))
        assertEquals("可玩40分钟", text(pay, R.id.tvTime2))
        pay.findViewById<View>(R.id.zfbPay).performClick()
        assertTrue(pay.findViewById<View>(R.id.zfbCheck).isShown)

        // Status 9000 is given without marking the order paid, so the order check sees status 0,
        // shows failure and keeps the screen open.
        PayTask.setResultForTest("9000", null)
        pay.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertFalse(pay.isFinishing)
        assertEquals(0, platform.orders().last()["status"].asInt)

        Thread.sleep(1000)
        // This time the callback marks the new order paid, so the order check succeeds and the
        // screen finishes.
        PayTask.setResultForTest("9000") { platform.markPaid(orderNo(it)) }
        pay.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功" }
        assertTrue(pay.isFinishing)
    }

    @Test
    fun theChosenPackageAndTheAlipayCodesGiveTheirTexts() {
        val pay = coinScreen()
        val list = pay.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        // Choosing package 1 updates the price, both play times and its selected flag.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("¥28.00", text(pay, R.id.tvMoney))
        assertEquals("可玩5小时", text(pay, R.id.tvTime1))
        assertEquals("可玩3小时20分钟", text(pay, R.id.tvTime2))
        assertTrue(Stands.rows<CoinPackageBean>(list)[1].selected)
        // Package 3 gives only ten minutes for the first time and no time for the second.
        Stands.row(list, 3).performClick()
        assertEquals("可玩10分钟", text(pay, R.id.tvTime1))
        assertEquals("暂无可用时长", text(pay, R.id.tvTime2))
        Stands.row(list, 1).performClick()
        pay.findViewById<View>(R.id.zfbPay).performClick()
        // Each remaining Alipay status maps to its own toast, and a fresh result is set for every
        // round.
        for ((status, toast) in listOf("6001" to "已取消支付", "8000" to "支付结果确认中")) {
            Thread.sleep(1000)
            PayTask.setResultForTest(status, null)
            pay.findViewById<View>(R.id.pay).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == toast }
        }
        // One more click after the rounds must create no new order; the sleep and the empty wait
        // give any request from the click time to land before counting.
        val orders = platform.orders().size
        pay.findViewById<View>(R.id.pay).performClick()
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(orders, platform.orders().size)
    }

    @Test
    fun aFailedOrderSaysSo() {
        val pay = coinScreen()
        // With the platform down the order request fails, so the screen shows the order failure
        // toast and stays open.
        platform.stop()
        try {
            pay.findViewById<View>(R.id.pay).performClick()
            waitUntil { ShadowToast.showedToast("生成订单失败") }
            assertFalse(pay.isFinishing)
        } finally {
            platform.start()
        }
    }

    @Test
    fun weChatIsNotInstalledAndItsResultIsVerifiedWithTheOrder() {
        val pay = coinScreen()
        // Without picking Alipay, paying goes to WeChat, which is reported as not installed, but
        // the order number is already held in pay.orderNo.
        pay.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "未安装微信" }
        // That order is marked paid, so the check started by the entry screen's success result
        // succeeds.
        platform.markPaid(pay.orderNo)

        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 finishes the entry screen, and the pay screen then verifies the order, shows
        // success and finishes.
        entry.onResp(PayResp().apply { errCode = 0 })
        assertTrue(entry.isFinishing)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功" }
        assertTrue(pay.isFinishing)
    }

    @Test
    fun theWeChatResultCodesShowTheirToasts() {
        // Cancel (-2) and failure (-1) each show a toast, and the failure toast appends errStr;
        // the entry screen finishes either way.
        for ((code, toast) in listOf(-2 to "取消支付", -1 to "支付失败：refused")) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { errCode = code; errStr = "refused" })
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertTrue(entry.isFinishing)
        }
    }

    @Test
    fun coinRecordsPageToTheirCount() {
        Stands.signIn()
        // Creates coin orders through Api until there are at least 11, one more than the 10 rows a
        // page shows.
        while (platform.orders().count { it["kind"].asString == "coin" } < 11) {
            Api.getInstance().httpPost("/coin/recharge", JSONObject().put("pay_type", 2).put("package_id", 1).toString())
        }
        val records = Stands.start(PayRecordActivity2::class.java).get()
        val list = records.findViewById<XRecyclerView>(R.id.rv)
        waitUntil { Stands.rows<CoinPackageBean>(list).size == 10 }
        // Loading the next page while the platform is down must keep 10 rows and leave noMore
        // false, so a later scroll can try again.
        platform.stop()
        try {
            Stands.scrollToEnd(list)
            Thread.sleep(300)
            waitUntil { !list.noMore }
            assertEquals(10, Stands.rows<CoinPackageBean>(list).size)
        } finally {
            platform.start()
        }
        // Once the platform is back up, scrolling loads the rest and sets noMore, and the row
        // count then matches every coin order on the platform.
        Stands.scrollToEnd(list)
        waitUntil { list.noMore }
        assertEquals(platform.orders().count { it["kind"].asString == "coin" }, Stands.rows<CoinPackageBean>(list).size)
        // Every order here bought package 1, and the first row reports 600 coins.
        assertEquals(600, Stands.rows<CoinPackageBean>(list)[0].coins)
    }

    @Test
    fun gpuRecordsRetryAFailedPage() {
        Stands.signIn()
        // Creates card_type 1 orders for item 101 until at least 11 exist.
        while (platform.orders().count { it["kind"].asString == "card" && it["card_type"].asInt == 1 } < 11) {
            Api.getInstance().httpPost("/recharge", JSONObject().put("pay_type", 2).put("item_id", "101").toString())
        }
        val records = Stands.start(PayRecordActivity::class.java).get()
        // The list sits in a FragmentPayRecord inside the pager, so the test waits until that
        // fragment has a view.
        waitUntil { records.supportFragmentManager.fragments.any { it is FragmentPayRecord && it.view != null } }
        val list = records.supportFragmentManager.fragments.filterIsInstance<FragmentPayRecord>().first().requireView().findViewById<XRecyclerView>(R.id.rv)
        waitUntil { Stands.rows<PayRecordBean>(list).size == 10 }
        platform.stop()
        try {
            Stands.scrollToEnd(list)
            // A failed page load shows the network toast; after the restart, another scroll
            // retries and fills in every card order.
            waitUntil { ShadowToast.showedToast("网络异常，请检查网络") }
        } finally {
            platform.start()
        }
        Stands.scrollToEnd(list)
        waitUntil { Stands.rows<PayRecordBean>(list).size == platform.orders().count { it["kind"].asString == "card" && it["card_type"].asInt == 1 } }
    }

    @Test
    fun gpuCardsArePricedPerTypeAndPaidOrders() {
        Stands.signIn()
        val pay = Stands.start(PayCenterActivity::class.java).get()
        val rv = pay.findViewById<RecyclerView>(R.id.rv)
        // Type 1 shows two cards at ￥19.9, and tab tv2 shows only the 5090 day card at ￥29.9.
        waitUntil { Stands.rows<VipCardBean>(rv).size == 2 }
        assertEquals("￥19.9", text(pay, R.id.tvMoney))
        pay.findViewById<View>(R.id.tv2).performClick()
        waitUntil { Stands.rows<VipCardBean>(rv).map { it.name } == listOf("5090日卡") }
        assertEquals("￥29.9", text(pay, R.id.tvMoney))
        // Going back to tv1 while the platform is stopped must still show its two cards and their
        // price.
        platform.stop()
        try {
            pay.findViewById<View>(R.id.tv1).performClick()
            assertEquals(listOf("4090日卡", "4090周卡"), Stands.rows<VipCardBean>(rv).map { it.name })
            assertEquals("￥19.9", text(pay, R.id.tvMoney))
        } finally {
            platform.start()
        }
        pay.findViewById<View>(R.id.zfbPay).performClick()
        // The callback marks the order paid, so the card purchase ends in success.
        PayTask.setResultForTest("9000") { platform.markPaid(orderNo(it)) }
        pay.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功" }

        val records = Stands.start(PayRecordActivity::class.java).get()
        val pager = records.findViewById<ViewPager2>(R.id.vp)
        waitUntil { records.supportFragmentManager.fragments.any { it is FragmentPayRecord && it.view != null } }
        val first = records.supportFragmentManager.fragments.filterIsInstance<FragmentPayRecord>().first()
        waitUntil { Stands.rows<PayRecordBean>(first.requireView().findViewById(R.id.rv)).isNotEmpty() }
        // The first record on the first tab names the 4090 day card.
        assertEquals("4090日卡", Stands.rows<PayRecordBean>(first.requireView().findViewById(R.id.rv))[0].recharge_items.name)
        // Clicking the 5090 header moves the pager to page 1 and selects its label.
        records.findViewById<View>(R.id.rl5090).performClick()
        waitUntil { pager.currentItem == 1 && records.findViewById<View>(R.id.tv5090).isSelected }
    }

    @Test
    fun theScanScreenOpens() {
        // Only checks that the scan screen sets up and has a window.
        assertNotNull(Robolectric.buildActivity(ScanActivity::class.java).setup().get().window)
    }

    @Test
    fun thePayScreensTurnTheWeChatEventIntoTheOrderCheck() {
        val pay = coinScreen()
        pay.findViewById<View>(R.id.pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "未安装微信" }
        // The wx_pay_success event makes the pay screen check its order. The order was never
        // marked paid, so the failure toast shows, the screen stays open and nothing is started.
        EventBus.getDefault().post(EventBusBean("", "wx_pay_success", ""))
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertFalse(pay.isFinishing)
        assertTrue(shadowOf(pay).nextStartedActivity == null)
    }
}
