/*
 * Shows a paged two-column grid of games from the game-list endpoint, filtered by the type and
 * play type taken from the fragment arguments, and for the unfiltered tab a banner header of games
 * queried with is_recommend=2. Each load runs the HTTP call on Dispatchers.IO inside
 * lifecycleScope, then merges the result into gameList and the adapter on the main thread.
 * pageIndex is shared state: refresh, the retry button and updatePlayType reset it to 1, load-more
 * increments it, and setData steps it back after a failed later page. Tapping a grid item or
 * banner image passes the NvApp to NvHttpNew.startGame, whose string callbacks drive the dialogs
 * and the network-error toast.
 */
package com.limelight.ui.game

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.R
import com.limelight.base.BaseAdapter
import com.limelight.base.BaseFragment
import com.limelight.databinding.FragmentGameGridBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.nvstream.http.NvApp
import com.limelight.utils.AppUtils
import com.limelight.utils.NvHttpNew
import com.limelight.utils.ToastUtils
import com.limelight.view.VpBanner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 游戏分块列表
 */
class GameGridFragment : BaseFragment<FragmentGameGridBinding>() {

    /**
     * -1 means no category filter and enables the banner; any other value is sent as
     * sys_dict_data_id.
     */
    private var type = -1
    /**
     * -1 leaves play_type out of the grid query, but the banner query always includes it.
     */
    private var playType = -1
    /**
     * Accumulates items across pages; grid click positions index into this list, so it must stay
     * in step with what the adapter shows.
     */
    private val gameList = mutableListOf<NvApp>()
    private var adapter:BaseAdapter<NvApp>? = null
    /**
     * 1-based; when it is 1 the next result replaces the grid instead of being appended.
     */
    var pageIndex = 1
    /**
     * Set only by pull-to-refresh so setLoadStatus knows to end the refresh animation.
     */
    private var isRefresh = false
    /**
     * Created the first time a banner result arrives and reused on later refreshes.
     */
    var banner: VpBanner? = null
    private  var http : NvHttpNew? =null
    private var pageSize = 20


    override fun onCreateViewBinding(inflater: LayoutInflater?, container: ViewGroup?):
            FragmentGameGridBinding {
        return FragmentGameGridBinding.inflate(inflater!!, container, false)
    }

    companion object {
        /**
         * The values stored here are read back in initView; pass -1 to disable either filter.
         */
        fun newInstance(type:Int, playType:Int): GameGridFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("play_type", playType)
            val fragment = GameGridFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        getGameList()
        initBanner()
    }

    private fun getGameList() {
        lifecycleScope.launch {
            val res =   withContext(Dispatchers.IO){
                getNvAppList()
            }

            // Clearing only on a non-null result keeps the old items when a first-page request
            // fails, so setData can still see them.
            if(res !=null && pageIndex == 1){
                gameList.clear()
            }

            // Copies the server fields into appName, appId and game_id; the banner does the same.
            res?.forEach {
                it.appName = it.name
                it.appId = it.game_no
                it.game_id = it.id
                gameList.add(it)
            }

            // The raw result, including null, goes to setData so it can tell a failed request from
            // an empty page.
            setData(res)
            // Passes false to the parent's showLoading only when the parent is a GameKuFragment.
            if (parentFragment is GameKuFragment) {
                (parentFragment as GameKuFragment).showLoading(false)
            }
        }

    }


   /**
    *  获取nv游戏列表
    */
    fun getNvAppList(): LinkedList<NvApp>? {
        // Stays null when the response is null or lacks a "list" key, or an exception is thrown,
        // which callers treat as failure.
        var apps: LinkedList<NvApp>? = null

        try {
            Log.e("getNvAppList", "type = " + type +", playType = "+playType)
            // Example: pageIndex 2, type 5, playType -1 gives the query
            // "pageIndex=2&pageSize=20&sys_dict_data_id=5".
            val params = "pageIndex=" + pageIndex+ "&pageSize=" + pageSize
            val paramsList = mutableListOf<String>()
            paramsList.add(params)

            if (type != -1) {
                val typeStr = "sys_dict_data_id=$type"
                paramsList.add(typeStr)
            }

            if(playType !=-1){
                val playTypeStr = "play_type=$playType"
                paramsList.add(playTypeStr)
            }

            val paramsString = paramsList.joinToString("&")
            val url = UrlConstant.GAME_LIST + "?$paramsString"
            val jsonObject = Api.getInstance().httpGet(url)
            if (jsonObject != null && jsonObject.has("list")) {
                // The TypeToken keeps the generic element type so Gson builds NvApp objects rather
                // than maps.
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                val res = jsonObject.getJSONArray("list")
                apps = Gson().fromJson<LinkedList<NvApp>>(res.toString(), listType)

            }
            return apps
        } catch (exception: Exception) {
            Log.e("getNvAppList Exception", "Exception = " + exception)
        }
        return apps
    }


    /**
     *  获取轮播图
     */
    fun getBannerList(): LinkedList<NvApp>? {
        var apps: LinkedList<NvApp>? = null
        try {

            // Always page 1 with five items for the current playType, independent of pageIndex and
            // type.
            val url = UrlConstant.GAME_LIST + "?is_recommend=2&pageIndex=1&pageSize=5&play_type=$playType"
            val jsonObject = Api.getInstance().httpGet(url)
            if (jsonObject != null && jsonObject.has("list")) {
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                val res = jsonObject.getJSONArray("list")
                apps = Gson().fromJson<LinkedList<NvApp>>(res.toString(), listType)

            }
            return apps
        } catch (exception: Exception) {
            Log.e("getBannerList Exception", "Exception = " + exception)
        }
        return apps
    }

    private fun initBanner() {
        // Categorised tabs return here, so their banner is never created, shown or hidden.
        if(type !=-1){

            return
        }

        lifecycleScope.launch {
            val  res =   withContext(Dispatchers.IO){
                getBannerList()
            }

            // A null or empty result stops and hides any existing banner instead.
            if(res != null && res.isNotEmpty()){
                res.forEach {
                    it.appName = it.name
                    it.appId = it.game_no
                    it.game_id = it.id
                }

                // The first success inflates the header and adds it to the list once; later
                // results only refresh its data.
                if(banner == null){
                    val headerView = LayoutInflater.from(requireActivity()).
                    inflate(R.layout.header_banner, null)
                    banner = headerView.findViewById<VpBanner>(R.id.banner)
                    banner?.setBannerRound(24f)
                    // The adapter starts with this first result; later updates go through
                    // setDatas.
                    val adapter: BannerImageAdapter<NvApp> = object : BannerImageAdapter<NvApp>(res) {

                        @RequiresApi(Build.VERSION_CODES.O)
                        override fun onBindView(holder: BannerImageHolder, data: NvApp, position: Int, size: Int) {
                            val options = RequestOptions()
                                .centerCrop()
                                .transform(
                                    RoundedCorners(24)
                                )

                            Glide.with(holder.itemView)
                                .load(AppUtils.checkImgUrl(data.img_url))
                                .apply(options)
                                .placeholder(R.mipmap.ic_game_default)
                                .error(R.mipmap.ic_game_default)
                                .into(holder.imageView)

                            // A banner tap starts the game the same way a grid tap does.
                            holder.itemView.setOnClickListener {
                             getGameInfo(data)
                            }
                        }
                    }
                    // 设置适配器
                    banner?.setAdapter(adapter)
                    // 设置指示器
                    banner?.indicator = CircleIndicator(banner?.context)
                    // 设置指示器颜色
                    banner?.indicator?.indicatorConfig?.normalColor = Color.WHITE
                    banner?.indicator?.indicatorConfig?.selectedColor = Color.parseColor("#AC99FF")
                    // 设置自动播放间隔
                    banner?.setLoopTime(3000)
                    // 启动自动播放
                    banner?.start()
                    mBinding.rv.addHeaderView(headerView)
                }else{
                    banner?.apply {
                        start()
                        visibility = View.VISIBLE
                        // Inside apply, adapter resolves to the banner's own adapter, so this
                        // replaces the banner images, not the grid data.
                        adapter?.setDatas(res)
                    }
                }

            }else{
                banner?.apply {
                    stop()
                    visibility = View.GONE
                }
            }
        }
    }



    @RequiresApi(Build.VERSION_CODES.O)
    fun  getGameInfo(item: NvApp){
        lifecycleScope.launch {
            // Nothing happens if http has not been created yet; callback strings other than the
            // three handled here are ignored.
            http?.startGame(item){ res ->
                when(res) {
                    "showNetError" -> {
                        showNetError(true)
                    }


                    "cleanDialog" -> {
                        cleanDialog()
                    }

                    "showDialog" -> {
                        showDialog()
                    }

                }


            }
        }
    }


    /**
     *  更新游戏展示数据
     */
    private fun setData(nvAppList: LinkedList<NvApp>?) {

        // Page 1 replaces the adapter contents; any later page is appended.
        if(pageIndex == 1){
            adapter?.setDataList(nvAppList)
        }else{
            adapter?.addAll(nvAppList)
        }

        // Must run before the decrement below: setLoadStatus checks pageIndex > 1, so a failed
        // page 2 decremented first would read 1 and never call loadMoreComplete.
        setLoadStatus(nvAppList)
        // A failed later page steps the index back, so the next load-more asks for it again.
        if (nvAppList == null && pageIndex > 1) {
            pageIndex--
        }

        // The toast is used only when earlier items are still shown; with an empty list the empty
        // view carries the message instead.
        if (nvAppList == null && gameList.isNotEmpty()) {
            showNetError()
        }
        // The tip text depends on whether the request failed, but setEmptyView shows it only while
        // gameList is empty.
        setEmptyView(if(nvAppList == null) "网络异常，点击按钮刷新" else "暂无推荐的游戏")
    }

    private fun setEmptyView(tips: String) {
        mBinding.emptyView.visibility = if(gameList.isEmpty()) View.VISIBLE else View.GONE
        mBinding.tvEmpty.text = tips
    }

    private fun setLoadStatus(nvAppList: LinkedList<NvApp>?) {
        if (isRefresh) {
            mBinding.rv.refreshComplete()
            isRefresh = false
        }
        if (pageIndex > 1) {
            mBinding.rv.loadMoreComplete()
            // Only an empty later page sets noMore; a null one leaves load-more enabled for a
            // retry.
            if (nvAppList?.isEmpty()== true) {
                mBinding.rv.noMore = true
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView(view: View?) {
        // Bundle.getInt returns 0 for a missing key, so the -1 fallback applies only when
        // arguments is null.
        type = arguments?.getInt("type") ?: -1
        playType = arguments?.getInt("play_type") ?: -1
        http = NvHttpNew(requireActivity())

        val gridLayoutManager = GridLayoutManager(requireActivity(), 2)
        mBinding.rv.layoutManager = gridLayoutManager
        AppUtils.initXRecycleView(mBinding.rv, true, true)
        mBinding.rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // Resets to the first page and reloads the banner too, since the banner depends on
                // playType.
                isRefresh = true
                pageIndex = 1
                getGameList()
                initBanner()
            }

            override fun onLoadMore() {
                pageIndex += 1
                getGameList()
            }
        })

        // Clicking an item starts that game
        val onClick: (Int) -> Unit = { position ->
          getGameInfo(gameList[position])
        }

        // The click lambda reads gameList by position, relying on the adapter holding the same
        // items in the same order.
        adapter  = GameGridListAdapter(onClick)
        mBinding.rv.adapter =adapter
    }


    override fun addListener() {
        mBinding.tvRefresh.setOnClickListener {
            // Unlike pull-to-refresh this leaves isRefresh false, because no refresh animation is
            // running.
            pageIndex = 1
            getGameList()
            initBanner()
        }
    }

    /**
     * For a game-start failure it waits 2000 ms, closes the dialog, then shows the toast; because
     * it is launched on lifecycleScope, the delayed work is cancelled if that scope ends.
     */
    private fun showNetError(isGame: Boolean = false) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                if (isGame) {
                    delay(2000)
                    cleanDialog()
                }
                ToastUtils.showErrorNet(requireActivity())
            }
        }
    }

    private fun updateRecord(item: NvApp) {
        // 保存游戏历史记录
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("game_id", Integer.parseInt(item.id))
                    Api.getInstance().httpPost(UrlConstant.GAME_RECORD, jsonObject.toString())
                } catch (exception: Exception) {
                }
            }

        }
    }



    /**
     * 更新 playType 的方法
     */
    fun updatePlayType(newPlayType: Int) {
        // Reloads only on an actual change; while the fragment is not added, the new value and
        // reset page are just stored.
        if (playType != newPlayType) {
            playType = newPlayType
            pageIndex = 1
            if (isAdded && !isDetached) {
                getGameList()
                initBanner()
            }

        }
    }

}
