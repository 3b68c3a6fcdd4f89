package com.limelight

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.limelight.base.BaseAdapter
import com.limelight.bean.CoinPackageBean
import com.limelight.bean.ComputerCardBean
import com.limelight.bean.GameTypeBean
import com.limelight.bean.Gpu
import com.limelight.bean.MyBean
import com.limelight.bean.PayRecordBean
import com.limelight.bean.QuestionGuessItem
import com.limelight.bean.QuestionMessageBean
import com.limelight.bean.VipCardBean
import com.limelight.databinding.ActivitySearchBinding
import com.limelight.nvstream.http.NvApp
import com.limelight.ui.game.GameGridListAdapter
import com.limelight.ui.game.GameTabAdapter
import com.limelight.ui.game.PlayTypeAdapter
import com.limelight.ui.home.GameListAdapter
import com.limelight.ui.home.GamePlayedAdapter
import com.limelight.ui.home.RefreshDialog
import com.limelight.ui.msg.MsgNoticeAdapter
import com.limelight.ui.my.CustomerServiceAdapter
import com.limelight.ui.my.MyAdapter
import com.limelight.ui.pay.CoinPackageAdapter
import com.limelight.ui.pay.CoinPayRecordAdapter
import com.limelight.ui.pay.PayRecordAdapter
import com.limelight.ui.pay.VipCardAdapter
import com.limelight.ui.search.GameHotAdapter
import com.limelight.ui.search.GameResultAdapter
import com.limelight.ui.search.GameTextAdapter
import com.limelight.utils.DialogUtils
import com.limelight.view.dialog.CardSelectDialog
import com.limelight.view.dialog.CommonTipsDialog
import com.limelight.view.dialog.PrivacyAgreeDialog
import com.limelight.view.dialog.PrivacyDialog
import com.limelight.view.dialog.QuestionDetailDialog
import com.limelight.view.dialog.QueueDialog
import com.limelight.view.dialog.VipTimeLayterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val inflater = LayoutInflater.from(activity)

    private fun isIn(view: View, root: View): Boolean =
        view === root || (view.parent as? View)?.let { isIn(it, root) } == true

    @Test
    fun everyBoundLayoutBindsItsViews() {
        val layouts = R.layout::class.java.fields.map { it.name }.filter { name ->
            runCatching { Class.forName("com.limelight.databinding." + name.split("_").joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding") }.isSuccess
        }
        assertEquals(19, layouts.size)
        for (name in layouts) {
            val id = R.layout::class.java.getField(name).getInt(null)
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, id, FrameLayout(activity), false)
            binding.javaClass.fields.filter { View::class.java.isAssignableFrom(it.type) }.forEach {
                val view = it.get(binding) as View?
                assertNotNull("$name.${it.name}", view)
                assertTrue("$name.${it.name}", isIn(view!!, binding.root))
            }
        }
    }

    @Test
    fun searchVariablesDecideWhatShows() {
        val binding = ActivitySearchBinding.inflate(inflater, null, false)
        val shown = { id: Int -> binding.root.findViewById<View>(id).visibility == View.VISIBLE }
        binding.hasHisData = true
        binding.pageStatus = 0
        assertTrue(shown(R.id.llView) && shown(R.id.llDefault) && !shown(R.id.rvText))
        binding.pageStatus = 1
        assertTrue(!shown(R.id.llView) && !shown(R.id.llDefault) && shown(R.id.rvText))
        binding.pageStatus = 2
        assertTrue(shown(R.id.rvGame) && !shown(R.id.rvText))
        binding.pageStatus = 3
        assertTrue(shown(R.id.emptyView) && !shown(R.id.rvGame))
        binding.pageStatus = 0
        binding.hasHisData = false
        assertTrue(!shown(R.id.llView) && shown(R.id.llDefault))
    }

    @Test
    fun everyDialogOpens() {
        val game = NvApp().apply { logo = "/logo/1.png" }
        val card = ComputerCardBean().apply {
            total_coins = 100
            gpu_list = listOf(Gpu().apply { dict_value = 10 }, Gpu().apply { dict_value = 20 })
        }
        val dialogs = listOf(
            CommonTipsDialog(activity, "tips") {}, PrivacyDialog(activity) {}, PrivacyAgreeDialog(activity) {},
            QuestionDetailDialog(activity, "", "<p>x</p>"), QueueDialog(activity, game) {},
            VipTimeLayterDialog(activity, "tips") {}, CardSelectDialog(activity, card) {},
            RefreshDialog(activity) {}, DialogUtils.createLoadingDialog(activity)!!)
        dialogs.forEach {
            it.show()
            assertTrue(it.javaClass.name, it.isShowing)
            it.dismiss()
        }
    }

    private fun <T> bindRow(adapter: RecyclerView.Adapter<*>, item: T, list: RecyclerView = RecyclerView(activity)): View {
        @Suppress("UNCHECKED_CAST")
        (adapter as? BaseAdapter<T>)?.setDataList(listOf(item))
        list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = typed.createViewHolder(list, typed.getItemViewType(0))
        typed.bindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun everyAdapterBindsARow() {
        val game = NvApp().apply {
            appName = "黑神话"; game_types = listOf(GameTypeBean().apply { name = "动作" }); rec_logo = "88"
            rec_desc = "年度大作"; game = NvApp().apply { appName = "黑神话" }; game_title = "新游"
        }
        val rows = listOf(
            bindRow(GameListAdapter {}, game), bindRow(GamePlayedAdapter {}, game), bindRow(GameGridListAdapter {}, game),
            bindRow(GameTabAdapter {}, GameTypeBean().apply { name = "动作" }),
            bindRow(PlayTypeAdapter {}, GameTypeBean().apply { name = "动作" }),
            bindRow(GameHotAdapter {}, game), bindRow(GameResultAdapter {}, game), bindRow(GameTextAdapter {}, game),
            bindRow(MyAdapter {}, MyBean().apply { name = "动作"; imgSource = R.mipmap.ic_czsc }),
            bindRow(MsgNoticeAdapter {}, game.apply { game_desc = "动作" }),
            bindRow(CoinPackageAdapter {}, CoinPackageBean().apply { coins = 600; bonus_coins = 100 }),
            bindRow(CoinPayRecordAdapter(), CoinPackageBean().apply { coins = 600 }),
            bindRow(PayRecordAdapter(), PayRecordBean().apply { recharge_items = VipCardBean().apply { name = "动作" } }),
            bindRow(VipCardAdapter {}, VipCardBean().apply { name = "动作"; select = true }),
            bindRow(CustomerServiceAdapter({}, {}).apply {
                submitList(listOf(QuestionMessageBean(desc_type = 1, guess_list = listOf(QuestionGuessItem(1, "动作")))))
            }, Unit))
        rows.forEach { row ->
            fun texts(v: View): List<String> = if (v is android.widget.TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
            assertTrue(texts(row).toString(), texts(row).any { it.contains("黑神话") || it.contains("动作") || it.contains("600") })
        }
    }
}
