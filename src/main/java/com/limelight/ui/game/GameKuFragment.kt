/*
 * Shows the game library: category tabs in a horizontal list, a ViewPager2 of GameGridFragment
 * pages, and a second horizontal list of play types that filters every page. initData fetches
 * categories on the IO dispatcher, parseCategories fills playTypeList and listTabs and feeds both
 * adapters, and initViewPager then builds one page per tab. A tab tap only moves the pager, and
 * the pager's page-selected callback updates the highlight, so swipes and taps end the same way. A
 * play type tap stores its id in currentPlayTypeId and pushes it to the live grid pages.
 */
package com.limelight.ui.game

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.limelight.base.BaseFragment
import com.limelight.bean.GameTypeBean
import com.limelight.databinding.FragmentGameKuBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.ui.search.SearchActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class GameKuFragment : BaseFragment<FragmentGameKuBinding>() {
    private companion object {
        const val TAG = "GameKuFragment"
    }
    private var adapter: GameTabAdapter? = null
    /**
     * Index the pager last reported as selected; the tab listener compares against it so tapping
     * the current tab does nothing.
     */
    private var currentItem = 0
    private var playTypeAdapter: PlayTypeAdapter? = null
    private var listTabs = mutableListOf<GameTypeBean>()
    private var playTypeList = mutableListOf<GameTypeBean>()
    /**
     * Play type id given to new pages and pushed to live ones; -1 when the response held no play
     * types.
     */
    private var currentPlayTypeId: Int = -1

    /**
     * Called from initData on the IO dispatcher. Any exception is logged and becomes null, which
     * parseCategories turns into the empty view.
     */
    fun getGameCategories() : JSONObject? {
        try {
            return Api.instance.httpGet(UrlConstant.GAME_CATEGORIES)
        } catch (e : Exception) {
            Log.e(TAG, "getGameCategories exception = $e")
        }
        return null
    }

    private fun initPlayTypeRecyclerView() {
        val linearLayoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        playTypeAdapter = PlayTypeAdapter { index ->
            if (index < 0 || index >= playTypeList.size) {
                return@PlayTypeAdapter
            }
            currentPlayTypeId = playTypeList[index].id
            // 通知所有子 Fragment 更新
            childFragmentManager.fragments.forEach { fragment ->
                if (fragment is GameGridFragment) {
                    fragment.updatePlayType(currentPlayTypeId)
                }
            }
        }
        mBinding.rvPlayType.apply {
            layoutManager = linearLayoutManager
            adapter = playTypeAdapter
        }
    }

    private fun initRecycleView() {
        val linearLayoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        adapter = GameTabAdapter { position ->
            if (currentItem != position) {
                mBinding.viewPager.currentItem = position
            }
        }
        mBinding.rv.apply {
            layoutManager = linearLayoutManager
            adapter = this@GameKuFragment.adapter
        }
    }

    private fun initViewPager() {
        // listTabs is empty only when the response was null or parsing threw. No grid then loads
        // to close the loading dialog, so it is closed here.
        if (listTabs.isEmpty()) {
            showLoading(false)
            return
        }
        mBinding.viewPager.adapter = object : FragmentStateAdapter(this) {
            // Together with getItemId, this keys pages by category id rather than by position, so
            // the state adapter can match existing fragments to tabs; tab 0 has id -1.
            override fun containsItem(itemId: Long): Boolean {
                return listTabs.map { it.id.toLong() }.toList().contains(itemId)
            }
            override fun createFragment(position: Int): Fragment {
                val categoryBean = listTabs[position]
                return GameGridFragment.newInstance(categoryBean.id, currentPlayTypeId)
            }

            override fun getItemCount(): Int {
                return listTabs.size
            }

            override fun getItemId(position: Int): Long {
                return listTabs[position].id.toLong()
            }
        }
        mBinding.viewPager.isUserInputEnabled = true
        // Keeping every page alive lets the play type listener find all grid fragments. listTabs
        // is never empty here, so the limit is at least 1, as ViewPager2 requires.
        mBinding.viewPager.offscreenPageLimit = listTabs.size
        mBinding.viewPager.setCurrentItem(0)
        mBinding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentItem(position)
            }
        })
    }

    private fun parseCategories(categories: JSONObject?) {
        try {
            playTypeList.clear()
            listTabs.clear()
            // A failed request, or the retry after a parse error, ends here. Both lists stay
            // empty, so initViewPager closes the loading dialog, and the refresh button reruns the
            // whole load.
            if (categories == null) {
                mBinding.emptyView.visibility = View.VISIBLE
                mBinding.tvRefresh.setOnClickListener {
                    initData()
                }
                return
            }
            // 有data对象时取data，否则直接使用原JSONObject
            val data = if (categories.has("data") && categories.optJSONObject("data") != null) {
                categories.optJSONObject("data")
            } else {
                categories
            }
            // The opt methods return null for a missing key, so an absent play_type or game_type
            // array leaves that list empty instead of throwing.
            val playTypes = data?.optJSONArray("play_type")
            if (playTypes != null && playTypes.length() > 0) {
                val type = object : TypeToken<MutableList<GameTypeBean>>() {}.type
                val list = Gson().fromJson<MutableList<GameTypeBean>>(playTypes.toString(), type)
                playTypeList.addAll(list)
            }
            val array = data?.optJSONArray("game_type")
            val totalRootCategory = GameTypeBean()
            if (array != null && array.length() > 0) {
                val type = object : TypeToken<MutableList<GameTypeBean>>() {}.type
                val list = Gson().fromJson<MutableList<GameTypeBean>>(array.toString(), type)
                listTabs.addAll(list)
            }

            mBinding.emptyView.visibility = View.GONE
            // The first play type starts selected, so its id is what new pages receive.
            if (playTypeList.isNotEmpty()) {
                currentPlayTypeId = playTypeList[0].id
                playTypeAdapter?.selectIndex = 0
                playTypeAdapter?.setDataList(playTypeList)
            } else {
                currentPlayTypeId = -1
                playTypeAdapter?.setDataList(emptyList())
            }
            // The all tab always goes first. For example, game_type ids 3 and 5 give tabs -1, 3,
            // 5, and page 0 is created with category id -1.
            totalRootCategory.id = -1
            totalRootCategory.name = "全部"
            listTabs.add(0, totalRootCategory)
            adapter?.setDataList(listTabs)
        } catch (e : Exception) {
            Log.e(TAG, "parseCategories Exception = $e")
            // Retries with null so a bad payload ends in the empty view. The null branch returns
            // before any parsing, so the recursion stops after one step.
            parseCategories(null)
        }
    }


    private fun setCurrentItem(item: Int) {
        currentItem = item
        adapter?.selectIndex = currentItem
        adapter?.notifyDataSetChanged()
    }

    override fun addListener() {
        mBinding.ivSearch.setOnClickListener {
            startActivity(Intent(requireActivity(),SearchActivity::class.java))
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            showLoading(true)
            val gameCategories = withContext(Dispatchers.IO) {
                getGameCategories()
            }
            // Parsing and pager setup run on the main thread after withContext returns, since they
            // touch views and adapters.
            parseCategories(gameCategories)
            initViewPager()
        }
    }

    override fun initView(view: View?) {
        initPlayTypeRecyclerView()
        // 分类标签栏
        initRecycleView()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater?,
        container: ViewGroup?,
    ): FragmentGameKuBinding {
        return FragmentGameKuBinding.inflate(inflater!!, container, false)
    }

    fun showLoading(isShow : Boolean){
        if (isShow) {
            showDialog()
        } else {
            cleanDialog()
        }
    }
}
