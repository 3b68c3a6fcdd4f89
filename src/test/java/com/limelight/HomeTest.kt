/*
 * Covers the home screen, the game library, search, the app update and the crash handler under
 * Robolectric against the Stands fake platform. Tests sign in, start HomeActivity or
 * SearchActivity, and find fragments through the fragment managers. They read list rows through
 * Stands.rows and poll with waitUntil while pages load. Several tests stop the platform or change
 * what it serves to force failures or other data, then put it back in a finally block so later
 * tests start from the same state. Every game start goes the same way: the card dialog, the queue,
 * then the AppName extra of the started Intent.
 */
package com.limelight

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.youth.banner.holder.BannerImageHolder
import com.limelight.view.dialog.CardSelectDialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.Stands.platform
import com.limelight.Stands.waitUntil
import com.limelight.base.BaseAdapter
import com.limelight.bean.EventBusBean
import com.limelight.http.Api
import com.limelight.nvstream.http.NvApp
import com.limelight.ui.game.GameGridFragment
import com.limelight.ui.game.GameKuFragment
import com.limelight.ui.home.HomeActivity
import com.limelight.ui.home.RefreshDialog
import com.limelight.ui.home.fragment.HomeFragment
import com.limelight.ui.home.fragment.HomeGameFragment
import com.limelight.ui.search.SearchActivity
import com.limelight.view.FlowLayout
import com.limelight.view.dialog.CommonTipsDialog
import com.limelight.view.dialog.QueueDialog
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Maps the adapter rows of a list to app names, the form the assertions compare.
     */
    private fun games(rv: RecyclerView) = Stands.rows<NvApp>(rv).map { it.appName }

    private fun home(): HomeActivity {
        Stands.signIn()
        return Stands.start(HomeActivity::class.java).get()
    }

    /**
     * Takes the first fragment of that class among the activity's top-level fragments, and throws
     * if none is attached yet.
     */
    private fun <T : Fragment> FragmentActivity.fragment(cls: Class<T>): T =
        supportFragmentManager.fragments.filterIsInstance(cls).first()

    /**
     * HomeFragment's pages are child fragments told apart by their type argument. A page exists
     * only once the pager creates it, so this waits until one with that type has a view before
     * returning it.
     */
    private fun gameFragment(home: HomeActivity, type: Int): HomeGameFragment {
        val pager = home.fragment(HomeFragment::class.java)
        waitUntil { pager.childFragmentManager.fragments.filterIsInstance<HomeGameFragment>().any { it.arguments?.getInt("type") == type && it.view != null } }
        return pager.childFragmentManager.fragments.filterIsInstance<HomeGameFragment>().first { it.arguments?.getInt("type") == type }
    }

    /** Starts the game of the card dialog now showing, through the queue, and gives its name. */
    private fun startedGame(activity: android.app.Activity): String? {
        waitUntil { ShadowDialog.getShownDialogs().any { it is CardSelectDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().last { it is CardSelectDialog && it.isShowing }.findViewById<View>(R.id.tvStart).performClick()
        waitUntil { ShadowDialog.getShownDialogs().any { it is QueueDialog && it.isShowing } }
        // Stands.advance lets the queue finish. The peek waits without consuming the Intent, and
        // nextStartedActivity then takes the one for Game.
        Stands.advance(5)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.getStringExtra("AppName")
    }

    @Test
    fun homeListsRecommendedGamesWithTheHotOneFirst() {
        val home = home()
        val rv = gameFragment(home, 0).requireView().findViewById<XRecyclerView>(R.id.rv)
        // The first page holds 11 rows. The hot game comes first, followed by the recommended
        // list, which starts with that same game again.
        waitUntil { games(rv).size == 11 }
        assertEquals("黑神话", games(rv)[0])
        assertEquals(listOf("黑神话", "极速狂飙", "剑影江湖"), games(rv).subList(1, 4))

        // With the platform stopped, loading the next page fails and shows the network toast. The
        // finally block restarts the platform even if the wait fails.
        platform.stop()
        try {
            Stands.scrollToEnd(rv)
            waitUntil { ShadowToast.showedToast("网络异常，请检查网络") }
        } finally {
            platform.start()
        }
        // A fresh scroll after the restart loads the next page, reaching 13 rows. One more scroll
        // finds nothing further, sets noMore and leaves the count at 13.
        Stands.scrollToEnd(rv)
        waitUntil { games(rv).size == 13 }
        Stands.scrollToEnd(rv)
        waitUntil { rv.noMore }
        assertEquals(13, games(rv).size)
    }

    @Test
    fun bannersStartTheirGameOrOpenTheirPage() {
        val home = home()
        val fragment = gameFragment(home, 0)
        waitUntil { fragment.banner?.adapter?.realCount == 2 }
        val adapter = fragment.banner!!.adapter!!
        // Binds a fresh holder through the adapter with the real count 2 and clicks it, so
        // whatever click handling onBindView installs runs without a laid-out banner.
        fun tap(position: Int) {
            val holder = BannerImageHolder(ImageView(home))
            adapter.onBindView(holder, adapter.getData(position), position, 2)
            holder.itemView.performClick()
        }
        // Position 1 opens a page whose title extra is checked. Position 0 is a game and opens the
        // card dialog, which is then dismissed so it does not affect later steps.
        tap(1)
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals("操作手册", shadowOf(home).nextStartedActivity.getStringExtra("title"))
        tap(0)
        waitUntil { ShadowDialog.getShownDialogs().any { it is CardSelectDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        // While the platform is stopped a retry fails, and tvRefresh stays shown.
        val retry = fragment.requireView().findViewById<View>(R.id.tvRefresh)
        platform.stop()
        try {
            retry.performClick()
            waitUntil { retry.isShown }
        } finally {
            platform.start()
        }
        // showBanners swaps the order, so position 1 becomes the game once the retry reloads. The
        // finally block restores the original order.
        platform.showBanners("操作手册", "黑神话")
        try {
            retry.performClick()
            waitUntil { (adapter.getData(1) as NvApp).name == "黑神话" }
        } finally {
            platform.showBanners("黑神话", "操作手册")
        }
        Thread.sleep(1000)
        tap(1)
        // Tapping position 1 now starts the game through the card and the queue.
        assertEquals("黑神话", startedGame(home))
    }

    @Test
    fun eventsSwitchTabsAndPlayedGamesAreListed() {
        // Two play records for game 2 are posted after sign-in and before home opens, so the
        // played list has data when it loads.
        val token = Stands.signIn()
        Api.getInstance().httpPost("/game_record", JSONObject().put("game_id", 2).toString())
        Api.getInstance().httpPost("/game_record", JSONObject().put("game_id", 2).toString())
        val home = Stands.start(HomeActivity::class.java).get()
        // event_game_ku switches the home screen to the library tab and hides HomeFragment.
        EventBus.getDefault().post(EventBusBean("", "event_game_ku", ""))
        waitUntil { home.fragment(GameKuFragment::class.java).isVisible }
        assertFalse(home.fragment(HomeFragment::class.java).isVisible)

        // event_game_played returns to HomeFragment and moves its pager to page 1. That page's
        // type 1 list shows the played game first.
        EventBus.getDefault().post(EventBusBean("", "event_game_played", ""))
        waitUntil { home.fragment(HomeFragment::class.java).isVisible }
        val pager = home.fragment(HomeFragment::class.java).requireView().findViewById<ViewPager2>(R.id.viewPager)
        waitUntil { pager.currentItem == 1 }
        val rv = gameFragment(home, 1).requireView().findViewById<XRecyclerView>(R.id.rv)
        waitUntil { games(rv).isNotEmpty() }
        assertEquals("极速狂飙", games(rv)[0])
        assertTrue(token.isNotEmpty())
    }

    @Test
    fun aFailedLoadShowsTheNetworkViewAndRetryLoadsAgain() {
        val home = home()
        val fragment = gameFragment(home, 0)
        val rv = fragment.requireView().findViewById<XRecyclerView>(R.id.rv)
        waitUntil { games(rv).size == 11 }
        val empty = fragment.requireView().findViewById<View>(R.id.emptyView)
        // With the platform stopped, a refresh shows emptyView with the network message. After the
        // restart, the same button loads the 11 rows again and hides emptyView.
        platform.stop()
        try {
            fragment.requireView().findViewById<View>(R.id.tvRefresh).performClick()
            waitUntil { empty.visibility == View.VISIBLE }
            assertEquals("网络异常，点击按钮刷新", fragment.requireView().findViewById<TextView>(R.id.tvEmpty).text.toString())
        } finally {
            platform.start()
        }
        fragment.requireView().findViewById<View>(R.id.tvRefresh).performClick()
        waitUntil { games(rv).size == 11 }
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun theLibraryFiltersByCategoryAndPlayType() {
        val home = home()
        home.findViewById<View>(R.id.ll_game).performClick()
        val ku = home.fragment(GameKuFragment::class.java)
        val tabs = ku.requireView().findViewById<RecyclerView>(R.id.rv)
        // The category tabs load asynchronously. Four are expected, with the all tab first.
        waitUntil { tabs.adapter!!.itemCount == 4 }
        @Suppress("UNCHECKED_CAST")
        assertEquals("全部", (tabs.adapter as BaseAdapter<com.limelight.bean.GameTypeBean>).dataList[0].name)
        // Library pages are GameGridFragment children keyed by type, where -1 is all. Like
        // gameFragment, this waits for the page to be created with a view.
        fun grid(type: Int): RecyclerView {
            waitUntil { ku.childFragmentManager.fragments.filterIsInstance<GameGridFragment>().any { it.arguments?.getInt("type") == type && it.view != null } }
            return ku.childFragmentManager.fragments.filterIsInstance<GameGridFragment>().first { it.arguments?.getInt("type") == type }
                .requireView().findViewById(R.id.rv)
        }
        val all = grid(-1)
        waitUntil { games(all).size == 8 }
        assertEquals(listOf("黑神话", "极速狂飙", "荒野赛车", "幻境之门", "铁拳对决", "极地求生", "飞跃赛道", "星际农场"), games(all))

        // Page 3 is the category of type 13, whose grid holds three games.
        ku.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 3
        val racing = grid(13)
        waitUntil { games(racing).isNotEmpty() }
        assertEquals(listOf("极速狂飙", "荒野赛车", "飞跃赛道"), games(racing))

        val playTypes = ku.requireView().findViewById<RecyclerView>(R.id.rvPlayType)
        waitUntil { playTypes.findViewHolderForAdapterPosition(1) != null }
        // Choosing the second play type filters every grid: the type 13 grid shrinks to one game
        // and the all grid goes from 8 to 7.
        playTypes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { games(racing) == listOf("极速狂飙") }
        waitUntil { games(all).size == 7 }

        val banner = ku.childFragmentManager.fragments.filterIsInstance<GameGridFragment>().first { it.arguments?.getInt("type") == -1 }.banner!!
        // After the filter, the all grid's banner holds one entry, and tapping it starts that
        // game.
        waitUntil { banner.adapter!!.realCount == 1 }
        val holder = BannerImageHolder(ImageView(home))
        banner.adapter!!.onBindView(holder, banner.adapter!!.getData(0), 0, 1)
        holder.itemView.performClick()
        assertEquals("极速狂飙", startedGame(home))
    }

    @Test
    fun aFailedLibraryLoadClosesItsDialogAndRetries() {
        Stands.signIn()
        // The platform is down before HomeActivity starts, so the first library load fails:
        // emptyView shows and no dialog is left showing. The restart in the finally block lets the
        // later tvRefresh click load the four tabs.
        platform.stop()
        val ku = try {
            Stands.start(HomeActivity::class.java).get().fragment(GameKuFragment::class.java).also {
                waitUntil { it.requireView().findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
                waitUntil { ShadowDialog.getShownDialogs().none { dialog -> dialog.isShowing } }
            }
        } finally {
            platform.start()
        }
        ku.requireView().findViewById<View>(R.id.tvRefresh).performClick()
        waitUntil { ku.requireView().findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 4 }
    }

    @Test
    fun searchShowsHotGamesSuggestionsResultsAndHistory() {
        Stands.signIn()
        val search = Stands.start(SearchActivity::class.java).get()
        val hot = search.findViewById<RecyclerView>(R.id.rvHot)
        // Before any search, three hot games show in the default panel. The history panel llView
        // is hidden because no history is stored yet.
        waitUntil { hot.adapter!!.itemCount == 3 }
        assertTrue(search.findViewById<View>(R.id.llDefault).isShown)
        assertFalse(search.findViewById<View>(R.id.llView).isShown)

        // Searching with empty input only shows the prompt toast.
        search.findViewById<View>(R.id.llSearch).performClick()
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        val input = search.findViewById<EditText>(R.id.etContent)
        // Typing shows suggestions in rvText, where two games match this input. Searching then
        // shows the same two as results in rvGame.
        input.setText("赛")
        waitUntil { search.findViewById<View>(R.id.rvText).isShown }
        assertEquals(listOf("荒野赛车", "飞跃赛道"), games(search.findViewById(R.id.rvText)))

        search.findViewById<View>(R.id.llSearch).performClick()
        waitUntil { search.findViewById<View>(R.id.rvGame).isShown }
        assertEquals(2, search.findViewById<RecyclerView>(R.id.rvGame).adapter!!.itemCount)

        // Input with no match goes back to the default panel, and searching it shows emptyView.
        input.setText("不存在的游戏")
        waitUntil { search.findViewById<View>(R.id.llDefault).isShown }
        search.findViewById<View>(R.id.llSearch).performClick()
        waitUntil { search.findViewById<View>(R.id.emptyView).isShown }
        // ivClear empties the input and shows the history, newest first: the last search, then the
        // earlier one.
        search.findViewById<View>(R.id.ivClear).performClick()
        assertTrue(search.findViewById<View>(R.id.llView).isShown)
        val flow = search.findViewById<FlowLayout>(R.id.flowView)
        assertEquals(listOf("不存在的游戏", "赛"), (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() })

        // llDelete asks for confirmation through CommonTipsDialog. Clicking tvQuit in that dialog
        // clears every history entry and hides llView.
        search.findViewById<View>(R.id.llDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CommonTipsDialog)
        dialog.findViewById<View>(R.id.tvQuit).performClick()
        assertEquals(0, flow.childCount)
        assertFalse(search.findViewById<View>(R.id.llView).isShown)
    }

    @Test
    fun aLateSuggestionDoesNotReplaceTheResults() {
        Stands.signIn()
        val search = Stands.start(SearchActivity::class.java).get()
        val input = search.findViewById<EditText>(R.id.etContent)
        // The suggestion for the first input is held back 3000 while the input changes and a
        // search runs. Waiting 3500 of wall time lets it arrive, and the results must stay shown
        // with rvText hidden.
        platform.answerLate("/game?name=赛", 3000)
        input.setText("赛")
        input.setText("赛车")
        waitUntil { search.findViewById<View>(R.id.rvText).isShown }
        search.findViewById<View>(R.id.llSearch).performClick()
        waitUntil { search.findViewById<View>(R.id.rvGame).isShown }
        val end = System.currentTimeMillis() + 3500
        waitUntil { System.currentTimeMillis() > end }
        assertTrue(search.findViewById<View>(R.id.rvGame).isShown)
        assertFalse(search.findViewById<View>(R.id.rvText).isShown)
    }

    @Test
    fun historyRowsWrapWithTheirSpacingAndComeBackWhenThereIsRoom() {
        // There are three children 45 wide in a width of 95, with 10 of horizontal spacing. Two on
        // one row would need 45 + 10 + 45 = 100, more than 95, so each child takes its own row.
        val flow = FlowLayout(RuntimeEnvironment.getApplication()).apply {
            horizontalSpacing = 10
            verticalSpacing = 0
            repeat(3) { addView(View(context), ViewGroup.MarginLayoutParams(45, 20)) }
        }
        fun lay(maxHeight: Int) {
            flow.maxHeight = maxHeight
            flow.measure(View.MeasureSpec.makeMeasureSpec(95, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            flow.layout(0, 0, 95, flow.measuredHeight)
        }
        // With maxHeight 20 only the first row fits, so the second child is set GONE.
        lay(20)
        assertEquals(View.GONE, flow.getChildAt(1).visibility)
        // Raising maxHeight to 100 brings the hidden children back. Rows sit at tops 0, 20 and 40,
        // all visible and within the width.
        lay(100)
        assertEquals(listOf(0, 20, 40), (0 until 3).map { flow.getChildAt(it).top })
        assertTrue((0 until 3).all { flow.getChildAt(it).visibility == View.VISIBLE && flow.getChildAt(it).right <= 95 })
    }

    @Test
    fun searchHistoryIsBoundedAndMovesARepeatToTheFront() {
        Stands.signIn()
        // Stores 31 entries, h0 to h30. Searching h5 moves it to the front, giving h5, h0 to h4,
        // then h6 to h30, still 31 items. The list is then cut to 30, which drops h30 and keeps
        // h29.
        com.limelight.utils.SpUtils.putString("searchHis", com.google.gson.Gson().toJson((0..30).map { "h$it" }))
        val search = Stands.start(SearchActivity::class.java).get()
        search.findViewById<EditText>(R.id.etContent).setText("h5")
        search.findViewById<View>(R.id.llSearch).performClick()
        val kept = com.google.gson.Gson().fromJson(com.limelight.utils.SpUtils.getString("searchHis"), Array<String>::class.java).toList()
        assertEquals(30, kept.size)
        assertEquals(listOf("h5", "h0", "h1"), kept.take(3))
        assertFalse(kept.contains("h30"))
        assertTrue(kept.contains("h29"))
        // The history view shows the same order, with h5 first.
        assertEquals("h5", (search.findViewById<FlowLayout>(R.id.flowView).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // Publishing a version code one above the build's makes home offer the update in
        // RefreshDialog. The finally block restores the current code.
        platform.publishVersion(BuildConfig.VERSION_CODE + 1)
        try {
            val home = home()
            waitUntil { ShadowDialog.getShownDialogs().any { it is RefreshDialog } }
            val dialog = ShadowDialog.getShownDialogs().first { it is RefreshDialog }
            // Confirming downloads to update.apk, closes the dialog and starts an ACTION_VIEW
            // Intent with the APK MIME type. The file must be 64 KiB, read from the external files
            // directory or from filesDir when that is null.
            dialog.findViewById<View>(R.id.btn_positive).performClick()
            waitUntil { shadowOf(home).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            val install = shadowOf(home).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            assertFalse(dialog.isShowing)
            assertEquals(64 * 1024L, File(home.getExternalFilesDir(null) ?: home.filesDir, "update.apk").length())
        } finally {
            platform.publishVersion(BuildConfig.VERSION_CODE)
        }
    }

    @Test
    fun anUncaughtExceptionLeavesACrashFileAndEndsTheProcess() {
        val app = RuntimeEnvironment.getApplication()
        val exits = java.util.concurrent.CopyOnWriteArrayList<Int>()
        // This security manager allows every permission but turns System.exit into a recorded
        // status plus a SecurityException, so the handler's exit call does not end the test JVM.
        // The finally block removes it.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkPermission(perm: java.security.Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                exits.add(status)
                throw SecurityException("the test process stays")
            }
        })
        try {
            // A daemon thread throws with no handler of its own, so the process-wide uncaught
            // handler runs. It must write a crash_ file holding the message under filesDir/crash,
            // kill the process, and call exit exactly once with status 1.
            val crashing = Thread { throw IllegalStateException("boom") }.apply { isDaemon = true }
            crashing.start()
            val dir = File(app.filesDir, "crash")
            waitUntil { dir.listFiles()?.any { it.name.startsWith("crash_") && it.readText().contains("boom") } == true }
            crashing.join(10000)
            assertFalse(crashing.isAlive)
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
            assertEquals(listOf(1), exits)
        } finally {
            System.setSecurityManager(null)
        }
    }
}
