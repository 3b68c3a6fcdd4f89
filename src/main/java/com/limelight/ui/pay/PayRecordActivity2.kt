/*
 * Shows paged coin recharge records in an XRecyclerView with pull-to-refresh and load-more. The
 * listeners change the shared fields pageIndex and isRefreshing, then call loadRecords.
 * loadRecords fetches one page on the IO dispatcher through getRecords, merges it into the adapter
 * on the main thread and calls finishLoading. finishLoading ends the refresh or load-more
 * indicator, decides whether more pages exist and toggles the empty view. When a later page fails,
 * pageIndex is rolled back so the next load-more asks for the same page again.
 */
package com.limelight.ui.pay

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.bean.CoinPackageBean
import com.limelight.databinding.ActivityPayRecord2Binding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayRecordActivity2 : BaseActivity<ActivityPayRecord2Binding>() {

    private companion object {
        const val TAG = "PayRecordActivity2"
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 10
    }

    /**
     * True from onRefresh until finishLoading, and decides whether a result replaces the list or
     * is appended to it.
     */
    private var isRefreshing = false
    private var pageIndex = FIRST_PAGE
    /**
     * Total record count reported by the server, written by getRecords on the IO thread and
     * compared against the adapter size to stop load-more.
     */
    private var listCount = 0
    private lateinit var adapter: CoinPayRecordAdapter

    override fun getLayoutView() = R.layout.activity_pay_record2

    override fun initView() {
        setTitleAndBack("充值记录")
        adapter = CoinPayRecordAdapter()
        binding.rv.layoutManager = LinearLayoutManager(this)
        AppUtils.initXRecycleView(binding.rv, true, true)
        binding.rv.adapter = adapter
    }

    override fun isTransparentForWindow() = true

    override fun initData() {
        loadRecords()
    }

    override fun addListener() {
        binding.rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // Incremented before the request and decremented in loadRecords if the page fails.
                pageIndex++
                loadRecords()
            }

            override fun onRefresh() {
                isRefreshing = true
                pageIndex = FIRST_PAGE
                loadRecords()
            }
        })
    }

    private fun loadRecords() {
        // The blocking dialog appears only for the first load, not for pull-to-refresh or
        // load-more, which have their own indicators.
        if (!isRefreshing && pageIndex == FIRST_PAGE) {
            showDialog()
        }

        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                getRecords()
            }
            cleanDialog()

            if (list == null) {
                finishLoading(null)
                if (pageIndex > FIRST_PAGE) {
                    // Example: if page 3 fails, pageIndex goes back to 2, so the next load-more
                    // requests page 3 again.
                    pageIndex--
                }
                return@launch
            }

            if (pageIndex == FIRST_PAGE) {
                // Re-enables load-more after a refresh or first load, since an earlier
                // setNoMore(true) would otherwise stay in effect.
                binding.rv.setNoMore(false)
            }
            if (isRefreshing) {
                // The initial load is not a refresh, so its first page is appended to the
                // still-empty adapter.
                adapter.dataList = list
            } else {
                adapter.addAll(list)
            }
            finishLoading(list)
        }
    }

    /**
     * Returns null when there is no response or an exception occurs, an empty list when the
     * response has no "list" array, and otherwise the parsed page; pageIndex is read at call time.
     */
    private fun getRecords(): List<CoinPackageBean>? {
        try {
            val url = UrlConstant.PAY_RECORD + "?pageIndex=$pageIndex&pageSize=$PAGE_SIZE"
            val response = Api.getInstance().httpGet(url) ?: return null
            // A missing "count" gives 0 here.
            listCount = response.optInt("count")
            val listArray = response.optJSONArray("list") ?: return emptyList()
            val type = object : TypeToken<List<CoinPackageBean>>() {}.type
            return Gson().fromJson(listArray.toString(), type) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse coin recharge records", e)
            return null
        }
    }

    private fun finishLoading(list: List<CoinPackageBean>?) {
        if (isRefreshing) {
            binding.rv.refreshComplete()
            isRefreshing = false
        }

        if (pageIndex > FIRST_PAGE) {
            binding.rv.loadMoreComplete()
            // Example: with count 25 and page size 10, the adapter holds 25 items after page 3, so
            // load-more is switched off; this check runs only for pages after the first.
            if (adapter.dataList.size == listCount) {
                binding.rv.setNoMore(true)
            }
        }

        // A failed load passes null, so the empty view is hidden rather than shown.
        if (pageIndex == FIRST_PAGE && list?.isEmpty() == true) {
            binding.emptyView.visibility = View.VISIBLE
            binding.tvEmpty.text = "暂无充值记录"
        } else {
            binding.emptyView.visibility = View.GONE
        }
    }
}
