/*
 * Shows a paged list of games in one of two modes picked by the "type" argument: mode 0 lists
 * recommended games under a banner header, and mode 1 lists games the user has played. Blocking
 * HTTP calls and Gson parsing run on Dispatchers.IO inside lifecycleScope, and each result is
 * appended to the shared gameList. Both adapters index into gameList by click position. pageIndex,
 * isRefresh and firstLoad are shared by the XRecyclerView refresh and load-more callbacks, the
 * retry button and setData, which turns each page result into list, empty-view and
 * loading-indicator updates. Clicks either start a game through NvHttpNew, post EventBus events or
 * open web content.
 */
package com.limelight.ui.home.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseFragment
import com.limelight.bean.EventBusBean
import com.limelight.databinding.FragmentGameBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.nvstream.http.NvApp
import com.limelight.ui.home.GameListAdapter
import com.limelight.ui.home.GamePlayedAdapter
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.utils.AppUtils
import com.limelight.utils.EventConstants
import com.limelight.utils.NetWorkUtils
import com.limelight.utils.NvHttpNew
import com.limelight.utils.ToastUtils
import com.limelight.view.VpBanner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.holder.BannerImageHolder
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * description： 游戏列表
 */
class HomeGameFragment : BaseFragment<FragmentGameBinding>() {
    /**
     * Created in initView; until then the safe call in getGameInfo skips starting a game.
     */
    private var http: NvHttpNew? = null
    /**
     * 0 means the recommended list with banner and 1 means played records; it selects the URL in
     * getNvAppList, the adapter and the loader used by getData and initData.
     */
    private var type = 0
    private var adapter: BaseAdapter<NvApp>? = null
    /**
     * Backing list handed to the adapter; click callbacks use the adapter position as an index
     * here, so it must match what the adapter shows.
     */
    private var gameList: MutableList<NvApp> = mutableListOf()
    /**
     * One-based page number; the value 1 also triggers clearing, the hot recommendation and the
     * loading dialog.
     */
    private var pageIndex = 1

    /**
     * Lets callers choose which page the next getData call fetches.
     */
    fun setPageIndex(index: Int) {
        pageIndex = index
    }
    private var pageSize = 10
    /**
     * Set only by pull-to-refresh; getGameList then skips the dialog, and setLoadStatus ends the
     * refresh animation and resets it.
     */
    private var isRefresh = false
    /**
     * Used only in played mode so the dialog appears for the first request and not for later
     * pages.
     */
    private var firstLoad = true
    /**
     * Records that getGamePlayed was called before the view existed, so initData can run it again.
     */
    private var needInitData = false

    /**
     * Blocking call, so it is only invoked from Dispatchers.IO; parses the "data" array of the
     * banner response into NvApp items and returns null when the response is null or any step
     * throws.
     */
    fun getBannerList(): LinkedList<NvApp>? {
        try {
            val jsonObject = Api.getInstance().httpGet(UrlConstant.HOME_BANNER)
            if (jsonObject != null) {
                val gson = Gson()
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                return gson.fromJson(
                    jsonObject.getJSONArray("data").toString(),
                    listType
                )
            }
        } catch (e: Exception) {
            Log.e("getBannerList Exception", "Exception = " + e)
        }
        return null
    }

    /**
     * Asks GAME_LIST for recommend type 3 with page 1 and size 1; getGameList uses only the first
     * element. Returns null if the "list" key is missing or anything throws.
     */
    fun getHotRecommend(): LinkedList<NvApp>? {
        try {
            val url = UrlConstant.GAME_LIST + "?is_recommend=" + 3 + "&" + "pageIndex=" + 1 + "&pageSize=" + 1
            val jsonObject = Api.getInstance().httpGet(url)
            if (jsonObject != null && jsonObject.has("list")) {
                val gson = Gson()
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                return gson.fromJson(jsonObject.getJSONArray("list").toString(), listType)
            }
        } catch (e: Exception) {
            Log.e("Exception", "Exception = " + e)
        }
        return null
    }

    /**
     * Builds the query from pageIndex and pageSize; for example, page 2 in mode 1 gives
     * GAME_RECORD + "?pageIndex=2&pageSize=10", and in mode 0 gives GAME_LIST +
     * "?is_recommend=1&pageIndex=2&pageSize=10". A null result means failure and an empty list
     * means no items, and setData treats these two cases differently.
     */
    fun getNvAppList(): LinkedList<NvApp>? {
        try {
            var url = "pageIndex=" + pageIndex + "&pageSize=" + pageSize
            url = if (type == 1) {
                UrlConstant.GAME_RECORD + "?" + url
            } else {
                UrlConstant.GAME_LIST + "?is_recommend=" + 1 + "&" + url
            }
            val jsonObject = Api.getInstance().httpGet(url)
            if (jsonObject != null && jsonObject.has("list")) {
                val gson = Gson()
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                return gson.fromJson(jsonObject.getJSONArray("list").toString(), listType)
            }
        } catch (e: Exception) {
            Log.e("Exception", "Exception = " + e)
        }
        return null
    }

    /**
     * In mode 0 the banner is fetched again on every call, including load-more and refresh.
     */
    private fun getData() {
        if (type == 0) {
            getGameList()
            initBanner()
        } else {
            getGamePlayed()
        }
    }

    private fun getGameList() {
        // A pull-to-refresh already shows its own indicator, so the dialog is only for other
        // first-page loads.
        if (!isRefresh && pageIndex == 1) {
            showDialog()
        }
        // Clears synchronously before the request, so a failed first page leaves the list empty.
        if (pageIndex == 1) {
            gameList.clear()
        }

        lifecycleScope.launch {
            // The hot recommendation is added only on page 1, so it sits at position 0 ahead of
            // the regular items.
            if (pageIndex == 1) {
                val hotList = withContext(Dispatchers.IO){
                    getHotRecommend()
                }
                if (hotList != null && !hotList.isEmpty()) {
                    val item = hotList[0]
                    // Copies the server fields into the ones used to launch a game: appName from
                    // name, the app id from game_no, and game_id from id.
                    item.appName = item.name
                    item.setAppId(item.game_no)
                    item.game_id = item.id
                    gameList.add(item)
                }
            }
            val list= withContext(Dispatchers.IO){
                getNvAppList()
            }
            if (list != null) {
                for (item in list) {
                    item.appName = item.name
                    item.setAppId(item.game_no)
                    item.game_id = item.id
                    gameList.add(item)
                }
            }
            // Passes the raw page rather than gameList, so null and empty describe this request
            // only.
            setData(list)
        }
    }

    /**
     * Refreshes the adapter, closes the dialog, updates the loading state, then picks the
     * empty-view text.
     */
    private fun setData(nvAppList: LinkedList<NvApp>?) {
        adapter?.setDataList(gameList)
        cleanDialog()
        setLoadStatus(nvAppList)
        // A failed later page steps the index back, so the next load-more asks for it again.
        if (nvAppList == null && pageIndex > 1) {
            pageIndex--
        }
        // A null page yields the network error text with its retry button; otherwise the text
        // depends on the mode. The text is only visible while gameList is empty.
        val tips = if (nvAppList == null) {
            // Toasts only when items are already shown, because otherwise the empty view carries
            // the error.
            if (gameList.isNotEmpty()) {
                showNetError(false)
            }
            "网络异常，点击按钮刷新"
        } else {
            if (type == 0) "暂无推荐的游戏" else "暂无玩过的游戏"
        }
        setEmptyView(tips)
    }

    private fun setEmptyView(tips: String) {
        // Decided by the whole list, not the page: if the hot item loaded but page 1 failed, the
        // list is non-empty and the empty view stays hidden.
        mBinding.emptyView.visibility = if(gameList.isNotEmpty()) View.GONE else View.VISIBLE
        mBinding.tvEmpty.text = tips
    }

    /**
     * Ends the pull-to-refresh animation and, for pages after the first, the load-more animation.
     */
    private fun setLoadStatus(nvAppList: LinkedList<NvApp>?) {
        if (isRefresh) {
            mBinding.rv.refreshComplete()
            isRefresh = false
        }
        if (pageIndex > 1) {
            mBinding.rv.loadMoreComplete()
            // Only a non-null empty page marks the end; a failed page leaves load-more enabled so
            // it can be retried.
            if (nvAppList != null && nvAppList.isEmpty()) {
                mBinding.rv.setNoMore(true)
            }
        }
    }

    /**
     * Retry restarts from page 1 without setting isRefresh, so the first-page dialog appears.
     */
    override fun addListener() {
        mBinding.tvRefresh.setOnClickListener {
            pageIndex = 1
            getData()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView(view: View?) {
        // A missing argument falls back to mode 0.
        type = arguments?.getInt("type") ?: 0
        http = NvHttpNew(requireActivity())
        // Single-column grid.
        mBinding.rv.layoutManager = GridLayoutManager(requireActivity(), 1)
        AppUtils.initXRecycleView(mBinding.rv, true, true)
        mBinding.rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                isRefresh = true
                pageIndex = 1
                getData()
            }

            override fun onLoadMore() {
                // Increments before fetching; setData steps it back if the page fails.
                pageIndex++
                getData()
            }
        })
        // In mode 0 the callback reports negative positions for fixed entries: -1 posts the game
        // library event, -2 posts the played-games event, -3 shows a toast, and -4 loads the
        // manual page. Non-negative values index gameList.
        adapter = if (type == 0) {
            //游戏列表
            GameListAdapter { position ->
                if (position >= 0) {
                    //点击游戏
                    val nvAppListItem = gameList[position]
                    // Starts the selected game through NvHttpNew.
                    getGameInfo(nvAppListItem)
                } else {
                    when (position) {
                        -1 -> {
                            //点击游戏库
                            EventBus.getDefault()
                                .post(EventBusBean("", EventConstants.GameKu, ""))
                        }

                        -2 -> {
                            //点击已玩过的游戏
                            EventBus.getDefault()
                                .post(EventBusBean("", EventConstants.GamePlayed, ""))
                        }

                        -3 -> {
                            //点击敬请期待
                            ToastUtils.showToast(requireActivity(), "开发中")
                        }

                        -4 -> {
                            //点击玩法介绍
                            clickWebItem("操作手册")
                        }
                    }
                }
            }
        } else {
            //已玩过的游戏
            GamePlayedAdapter { position ->
                //点击游戏item
                val nvAppListItem = gameList[position]
                // Every position from this adapter is treated as a gameList index.
                getGameInfo(nvAppListItem)
            }
        }
        mBinding.rv.adapter = adapter
    }

    /**
     * Created by the first non-empty banner load; later loads only toggle its visibility and
     * replace its data.
     */
    var banner: VpBanner? = null

    var llTabs: LinearLayout? = null

    /**
     * Fetches banner items off the main thread, then builds the header once or refreshes it; any
     * exception while building is ignored.
     */
    private fun initBanner() {
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO){
                getBannerList()
            }

            try {
                if (list != null && list.isNotEmpty()) {
                    for (item in list) {
                        item.appName = item.name
                        item.setAppId(item.game_no)
                        // Banner items take game_id from landing_info, not id as list items do.
                        item.game_id = item.landing_info
                    }
                    // The header is inflated and added to the RecyclerView only once; doing it
                    // again would add a second header.
                    if (banner == null) {
                        val view = LayoutInflater.from(requireActivity())
                            .inflate(R.layout.home_header_banner, null)
                        banner = view.findViewById(R.id.banner)
                        llTabs = view.findViewById(R.id.llTabs)
                        val bannerImageAdapter: BannerImageAdapter<NvApp> =
                            object : BannerImageAdapter<NvApp>(list) {
                                override fun onBindView(
                                    holder: BannerImageHolder,
                                    data: NvApp,
                                    position: Int,
                                    size: Int
                                ) {
                                    //图片加载自己实现
                                    Glide.with(holder.itemView)
                                        .load(AppUtils.checkImgUrl(data.image_url))
                                        .placeholder(R.mipmap.ic_home_banner)
                                        .error(R.mipmap.ic_home_banner)
                                        .centerCrop()
                                        .into(holder.imageView)

                                    // landing_type "1" starts the game, "2" loads web content
                                    // keyed by landing_info with a dialog, "3" opens landing_info
                                    // in a web view; other values do nothing.
                                    holder.itemView.setOnClickListener {
                                        //banner点击事件
                                        when (data.landing_type) {
                                            "1" -> {
                                                getGameInfo(data)
                                            }

                                            "2" -> {
                                                lifecycleScope.launch {
                                                    showDialog()
                                                    NetWorkUtils.loadWebContent(
                                                        requireActivity(),
                                                        data.landing_info
                                                    ) {
                                                        // A result of -1 from loadWebContent is reported as
                                                        // a failure toast; the dialog closes in every case.
                                                        if (it == -1) {
                                                            ToastUtils.showToast(
                                                                requireActivity(),
                                                                "获取分类失败，请稍后重试"
                                                            )
                                                        }
                                                        cleanDialog()
                                                    }
                                                }

                                            }

                                            "3" -> {
                                                AppUtils.jumpWebView(requireActivity(), data.landing_info)
                                            }
                                        }

                                    }
                                }
                            }
                        banner?.setAdapter(bannerImageAdapter)
                        banner?.setIndicator(CircleIndicator(banner?.context))
                        banner?.getIndicator()?.indicatorConfig?.setNormalColor(Color.WHITE)
                        banner?.getIndicator()?.indicatorConfig?.setSelectedColor(
                            Color.parseColor(
                                "#AC99FF"
                            )
                        )
                        // 3000 ms between slides.
                        banner?.setLoopTime(3000)
                        banner?.start()

                        // Header shortcuts: iv1 opens the pay center, and iv2 to iv4 repeat the
                        // adapter actions for positions -1, -2 and -4.
                        view.findViewById<ImageView>(R.id.iv1).setOnClickListener {
                            //去充值
                            startActivity(Intent(requireActivity(),PayCenterActivity2::class.java))
                        }

                        view.findViewById<ImageView>(R.id.iv2).setOnClickListener {
                            //游戏库
                            EventBus.getDefault().post(EventBusBean("", EventConstants.GameKu, ""))
                        }

                        view.findViewById<ImageView>(R.id.iv3).setOnClickListener {
                            //玩过的游戏
                            EventBus.getDefault().post(EventBusBean("", EventConstants.GamePlayed, ""))
                        }

                        view.findViewById<ImageView>(R.id.iv4).setOnClickListener {
                            //玩法介绍
                            clickWebItem("操作手册")
                        }

                        mBinding.rv.addHeaderView(view)
                    } else {
                        banner?.setVisibility(View.VISIBLE)
                        llTabs?.setVisibility(View.VISIBLE)
                        // Reuses the existing adapter and swaps in the new list.
                        banner?.getAdapter()?.setDatas(list)
                    }
                } else {
                    // A null or empty banner result hides the header parts; if they were never
                    // created, these calls do nothing.
                    banner?.setVisibility(View.GONE)
                    llTabs?.setVisibility(View.GONE)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Public so it can be called before the view exists; in that case it only sets needInitData
     * and returns.
     */
    fun getGamePlayed() {
        if (!isViewCreated) {
            needInitData = true
            return
        } else {
            needInitData = false
        }

        if (firstLoad) {
            showDialog()
            firstLoad = false
        }
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO){
                getNvAppList()
            }
            // Clears only after a successful page-1 response, so a failed refresh keeps the old
            // items, unlike getGameList.
            if (list != null && pageIndex == 1) {
                gameList.clear()
            }
            list?.apply {
                forEach {
                    // Records without a nested game are skipped. The launch fields are copied onto
                    // both the nested game and the record, and the record itself is what gameList
                    // holds.
                    it.game?.apply {
                        it.game.appName = it.game.name
                        it.game.setAppId(it.game.game_no)
                        it.appName = it.game.name
                        it.setAppId(it.game.game_no)
                        it.game_id = it.game.id
                        gameList.add(it)
                    }
                }
            }
            setData(list)
        }
    }

    /**
     * With delayFlag true it waits 2000 ms and closes the dialog before the toast; getGameInfo
     * uses that path, and setData uses the immediate one.
     */
    private fun showNetError(delayFlag:Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main){
                if(delayFlag){
                    delay(2000)
                    cleanDialog()
                }
                ToastUtils.showErrorNet(requireActivity())
            }
        }
    }

    /**
     * startGame reports UI steps as strings, which are mapped here to the dialog and error
     * helpers.
     */
    fun getGameInfo(item: NvApp) {
        lifecycleScope.launch {
            http?.startGame(item){
                when(it){
                    "showDialog"->showDialog()
                    "cleanDialog"->cleanDialog()
                    "showNetError"-> showNetError(true)
                }
            }
        }
    }

    /**
     * Posts game_id to GAME_RECORD, taken from item.id in mode 0 or from the nested game in mode
     * 1; parse and HTTP errors are caught and ignored.
     */
    private fun updateRecord(item: NvApp) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO){
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("game_id", Integer.parseInt(if(type==0) item.id else item.game.id))
                    Api.getInstance().httpPost(UrlConstant.GAME_RECORD, jsonObject.toString())
                }catch (e: Exception){}
            }
        }
    }

    /**
     * The title is the key passed to loadWebContent; the dialog closes in the callback whatever
     * the result.
     */
    private fun clickWebItem(title:String){
        showDialog()
        lifecycleScope.launch {
            NetWorkUtils.loadWebContent(requireActivity(),title){
                cleanDialog()
            }
        }
    }

    /**
     * Mode 0 loads at once; mode 1 loads only if an earlier getGamePlayed call was deferred.
     */
    override fun initData() {
        when (type) {
            0 -> {
                getData()
            }

            1 -> {
                if (needInitData) {
                    getGamePlayed()
                }
            }
        }
    }

    companion object {
        /**
         * Stores the mode in the arguments Bundle so initView can read it back.
         */
        fun newInstance(type: Int): HomeGameFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = HomeGameFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): FragmentGameBinding {
        // Throws if the inflater is null.
        return FragmentGameBinding.inflate(inflater!!, container, false)
    }
}
