/*
 * Drives the member page, the notice switch, the message center, the customer service chat and the
 * web page loader under Robolectric, against the platform held by Stands. Each test signs in or
 * starts an activity, clicks views by id, and waits with waitUntil for the results of asynchronous
 * requests. It then asserts on views, stored preferences, started intents, or what the platform
 * returns through Api. Tests that stop the platform restart it in a finally block, so later steps
 * find it running. Started intents are taken off one at a time, so the order of clicks and checks
 * matters.
 */
package com.limelight

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.Stands.platform
import com.limelight.Stands.waitUntil
import com.limelight.base.BaseWebActivity
import com.limelight.bean.QuestionGuessItem
import com.limelight.bean.QuestionMessageBean
import com.limelight.http.Api
import com.limelight.nvstream.http.NvApp
import com.limelight.ui.home.HomeActivity
import com.limelight.ui.msg.MsgCenterActivity
import com.limelight.ui.msg.MsgNoticeActivity
import com.limelight.ui.my.CustomerServiceActivity
import com.limelight.ui.my.CustomerServiceAdapter
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.utils.NetWorkUtils
import com.limelight.utils.SpUtils
import com.limelight.view.dialog.CardSelectDialog
import com.limelight.view.dialog.QuestionDetailDialog
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    /**
     * Takes the next intent this activity started off the queue, so each call consumes one; it
     * returns null when none is pending.
     */
    private fun started(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun myPageShowsTheMemberAndOpensItsRows() {
        Stands.signIn()
        SpUtils.putString("userId", "stored-42")
        // With the platform stopped the member request cannot succeed, so the id shown on the page
        // must come from the locally stored userId.
        platform.stop()
        val home = try {
            Stands.start(HomeActivity::class.java).get().also {
                it.findViewById<View>(R.id.ll_my).performClick()
                assertEquals("stored-42", it.findViewById<TextView>(R.id.tvId).text.toString())
            }
        } finally {
            // This runs in finally, so a failed assertion still leaves the platform running for
            // the rest of the test.
            platform.start()
        }
        // Switching tabs away and back makes the page load again, now with the platform up, so
        // coins, id and name come from the server and replace the stored id.
        home.findViewById<View>(R.id.ll_home).performClick()
        home.findViewById<View>(R.id.ll_my).performClick()
        waitUntil { home.findViewById<TextView>(R.id.tvCoins).text.toString() == "1200" }
        assertEquals("10086001", home.findViewById<TextView>(R.id.tvId).text.toString())
        assertEquals("用户6001", home.findViewById<TextView>(R.id.tvName).text.toString())

        // The copy row must put the displayed member id on the clipboard.
        home.findViewById<View>(R.id.llCopy).performClick()
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("10086001", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The rows live inside MyFragment's own view, so they are looked up there rather than in
        // the activity layout.
        val rows = home.supportFragmentManager.fragments.first { it is com.limelight.ui.my.MyFragment }.requireView().findViewById<RecyclerView>(R.id.rv)
        Stands.row(rows, 1).performClick()
        // Row 1 opens the notice settings at once, so its intent is already recorded.
        assertEquals(MsgNoticeActivity::class.java.name, started(home)!!.component!!.className)
        Stands.row(rows, 2).performClick()
        // Row 2 fetches content before it starts the web page, so the wait uses peek, which does
        // not consume the intent.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val page = started(home)!!
        assertEquals(BaseWebActivity::class.java.name, page.component!!.className)
        assertEquals("用户协议", page.getStringExtra("title"))
        home.findViewById<View>(R.id.tvGoPay).performClick()
        assertEquals(PayCenterActivity2::class.java.name, started(home)!!.component!!.className)
        home.findViewById<View>(R.id.ivScan).performClick()
        assertEquals(CustomerServiceActivity::class.java.name, started(home)!!.component!!.className)
    }

    @Test
    fun theNoticeSwitchIsStoredAndToldToTheServer() {
        Stands.signIn()
        val notice = Stands.start(MsgNoticeActivity::class.java).get()
        val cb = notice.findViewById<CheckBox>(R.id.cb)
        // With nothing stored, the switch starts checked.
        assertTrue(cb.isChecked)
        // One click must write false under both preference keys and also send the closed state to
        // the server, which is read back below.
        cb.performClick()
        assertFalse(SpUtils.getBoolean("kg_id__87", true))
        assertFalse(SpUtils.getBoolean("msg_is_open", true))
        waitUntil { Api.getInstance().httpGet("/message-type-to-user")!!.getJSONArray("list").toString().contains("\"close\":true") }
        // Clicking again reopens notices; only the general flag is checked after this.
        cb.performClick()
        assertTrue(SpUtils.getBoolean("msg_is_open", false))
    }

    @Test
    fun messagesAreMarkedReadAndOpenTheirGame() {
        Stands.signIn()
        val center = Stands.start(MsgCenterActivity::class.java).get()
        val rv = center.findViewById<XRecyclerView>(R.id.rv)
        // The two messages are looked up at adapter positions 1 and 2, so the wait also requires
        // position 2 to be laid out before its views are read.
        waitUntil { Stands.rows<NvApp>(rv).size == 2 }
        waitUntil { rv.findViewHolderForAdapterPosition(2) != null }
        val dot = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.redView)
        val allRead = Stands.rows<NvApp>(rv).all { it.is_read }
        // The red dot is only expected when some message is still unread, because the platform may
        // already report all of them as read.
        if (!allRead) assertEquals(View.VISIBLE, dot.visibility)

        // Starting a game from a message hides its dot immediately, before any reply, and then
        // leads to the card selection dialog.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<LinearLayout>(R.id.llStart).performClick()
        assertEquals(View.GONE, dot.visibility)
        waitUntil { ShadowDialog.getShownDialogs().any { it is CardSelectDialog && it.isShowing } }

        // The right title button marks every message read locally first, and later on the server
        // as well.
        center.findViewById<View>(R.id.tvRight).performClick()
        assertTrue(Stands.rows<NvApp>(rv).all { it.is_read })
        waitUntil { !Api.getInstance().httpGet("/message")!!.getJSONArray("list").toString().contains("\"is_read\":false") }
    }

    @Test
    fun theServiceAnswersQuestionsAndGuesses() {
        Stands.signIn()
        val service = Stands.start(CustomerServiceActivity::class.java).get()
        val chat = service.findViewById<RecyclerView>(R.id.rvChat)
        // The greeting ends with a guess row, and the wait needs both that item and its bound
        // guess list view.
        waitUntil { chat.adapter!!.itemCount > 0 && chat.findViewHolderForAdapterPosition(chat.adapter!!.itemCount - 1)?.itemView?.findViewById<View>(R.id.llGuessList) != null }
        val guess = chat.findViewHolderForAdapterPosition(chat.adapter!!.itemCount - 1)!!.itemView
        val list = guess.findViewById<LinearLayout>(R.id.llGuessList)
        // Collapsed, the guess list shows five entries; expanding shows all seven and changes the
        // label to the collapse text.
        assertEquals(5, list.childCount)
        guess.findViewById<TextView>(R.id.tvExpandMore).performClick()
        waitUntil { chat.findViewHolderForAdapterPosition(chat.adapter!!.itemCount - 1)?.itemView?.findViewById<LinearLayout>(R.id.llGuessList)?.childCount == 7 }
        assertEquals("收起", chat.findViewHolderForAdapterPosition(chat.adapter!!.itemCount - 1)!!.itemView.findViewById<TextView>(R.id.tvExpandMore).text.toString())

        // The count is taken before sending, so the question lands at count and the answer at
        // count + 1.
        val count = chat.adapter!!.itemCount
        service.findViewById<EditText>(R.id.etInput).setText("如何充值金币？")
        service.findViewById<View>(R.id.ivSend).performClick()
        waitUntil { chat.adapter!!.itemCount == count + 2 }
        waitUntil { chat.findViewHolderForAdapterPosition(count + 1) != null }
        val answer = chat.findViewHolderForAdapterPosition(count + 1)!!.itemView
        // The answer row repeats the asked question in tvBotMsg, and its detail button opens
        // QuestionDetailDialog.
        assertEquals("如何充值金币？", answer.findViewById<TextView>(R.id.tvBotMsg).text.toString())
        answer.findViewById<View>(R.id.btnDetail).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is QuestionDetailDialog)

        // A send made while the platform is stopped must end with the send failure toast instead
        // of a new answer.
        platform.stop()
        try {
            service.findViewById<EditText>(R.id.etInput).setText("游戏卡顿怎么办？")
            service.findViewById<View>(R.id.ivSend).performClick()
            waitUntil { ShadowToast.showedToast("发送失败，请稍后重试") }
        } finally {
            platform.start()
        }
    }

    @Test
    fun historyShowsWhenTheOpeningRequestFails() {
        Stands.signIn()
        // One question is asked first so the platform holds history, and then the next ask fails
        // with 500; the screen must still show at least two rows after its opening request fails.
        Api.getInstance().httpPost("/question/ask", JSONObject().put("question", "如何充值金币？").toString())
        platform.failNext("/question/ask", 500)
        val chat = Stands.start(CustomerServiceActivity::class.java).get().findViewById<RecyclerView>(R.id.rvChat)
        waitUntil { chat.adapter!!.itemCount >= 2 }
    }

    @Test
    fun aGuessRowTogglesItselfAfterOlderMessagesArriveAbove() {
        val activity = Stands.start(com.limelight.ui.login.LoginActivity::class.java).get()
        // The adapter is used on its own with no-op callbacks; LoginActivity only supplies a
        // context for the RecyclerView.
        val adapter = CustomerServiceAdapter({}, {})
        val rv = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Submits the list and waits until the diff is applied. It then measures and lays out a
        // 20000 pixel tall view, so every row gets a view holder.
        fun show(messages: List<QuestionMessageBean>) {
            adapter.submitList(messages)
            waitUntil { adapter.currentList == messages }
            rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 320, 20000)
        }
        // Message 3 is a guess row holding seven items, shown alone first at position 0.
        val guess = QuestionMessageBean(id = 3, desc_type = 1, guess_list = (1..7).map { QuestionGuessItem(it, "问题$it") })
        show(listOf(guess))
        // Two older messages are inserted above it, which moves the guess row from position 0 to
        // 2. Clicking its toggle must expand the item now at position 2, while the item at
        // position 0 stays collapsed.
        show(listOf(QuestionMessageBean(id = 1, user_type = "user", content = "在吗"), QuestionMessageBean(id = 2, content = "您好"), guess))
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.tvExpandMore).performClick()
        waitUntil { adapter.currentList[2].isExpanded }
        assertFalse(adapter.currentList[0].isExpanded)
    }

    @Test
    fun pagesOpenWithTheirTitleAndFailuresAreReported() {
        val app = Stands.start(com.limelight.ui.login.LoginActivity::class.java).get()
        val codes = mutableListOf<Int>()
        // loadWebContent suspends, so it runs inside runBlocking; its callback gets 200 when the
        // page is found and a web page is started with the title and html.
        runBlocking { NetWorkUtils.loadWebContent(app, "操作手册") { codes.add(it) } }
        val page = shadowOf(app).nextStartedActivity
        assertEquals("操作手册", page.getStringExtra("title"))
        assertTrue(page.getStringExtra("html")!!.contains("选择游戏"))
        assertEquals(listOf(200), codes)

        // The privacy title opens by url instead of html.
        runBlocking { NetWorkUtils.loadWebContent(app, "隐私协议") { codes.add(it) } }
        assertEquals("http://www.game-portal.example/legal/privacy-policy.html", shadowOf(app).nextStartedActivity.getStringExtra("url"))

        codes.clear()
        // An unknown title reports -1 and starts nothing.
        runBlocking { NetWorkUtils.loadWebContent(app, "不存在") { codes.add(it) } }
        assertEquals(listOf(-1), codes)
        assertNull(shadowOf(app).nextStartedActivity)

        // Reuses the first page's intent with an empty title. The screen falls back to its default
        // title and loads the same html through loadDataWithBaseURL.
        val web = Robolectric.buildActivity(BaseWebActivity::class.java, page.putExtra("title", "")).setup().get()
        assertEquals("示例平台", web.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(page.getStringExtra("html"), shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data)
    }
}
