/*
 * Shows a paged list of payment records for the type passed to newInstance. Pages are fetched on
 * the IO dispatcher and then bound in the lifecycle scope. The shared pageIndex is reset to 1 by
 * pull-to-refresh and incremented by load-more, and getRecordList reads it to build the query, so
 * it must be set before getData runs. setData then refreshes the adapter, ends the spinners and
 * picks the empty-view text.
 */
package com.limelight.ui.pay

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.base.BaseFragment
import com.limelight.bean.PayRecordBean
import com.limelight.databinding.FragmentPayRecordBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.AppUtils
import com.limelight.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

class FragmentPayRecord : BaseFragment<FragmentPayRecordBinding>() {
    /**
     * Sent as the type query parameter; initView overwrites it from the arguments and uses 0 when
     * there are no arguments.
     */
    private var type: Int = 1
    var pageIndex = 1
    private val pageSize = 10
    private var adapter: PayRecordAdapter? = null
    private val recordList = mutableListOf<PayRecordBean>()
    /**
     * True only while a pull-to-refresh load is in flight; it keeps the loading dialog hidden, and
     * setLoadStatus clears it.
     */
    private var isRefresh = false


    override fun addListener() {}

    override fun initData() {
    }

    override fun initView(view: View?) {
        type = arguments?.getInt("type") ?: 0
        initRecycleView()
        showDialog()
        getData()
    }

    private fun getData() {
        if (!isRefresh && pageIndex == 1) {
            showDialog()
        }
        lifecycleScope.launch {
            val beanList = withContext(Dispatchers.IO) {
                return@withContext getRecordList()
            }
            // Only a successful first page replaces the accumulated rows. A null result leaves the
            // existing rows in place, and later pages are appended.
            if (beanList != null && pageIndex == 1) {
                recordList.clear()
            }
            beanList?.let {
                for (bean in beanList) {
                    recordList.add(bean)
                }
            }
            setData(beanList)
        }
    }

    private fun setData(beanList: List<PayRecordBean>?) {
        adapter?.setDataList(recordList)
        cleanDialog()
        setLoadStatus(beanList)
        // A failed later page steps the index back, so the next load-more asks for it again.
        if (beanList == null && pageIndex > 1) {
            pageIndex--
        }
        // A null result counts as a failure and also toasts a network error if rows are still
        // shown. A non-null result, even an empty one, uses the no-records text, which is visible
        // only when recordList is empty.
        val tipString = if (beanList == null) {
            if (recordList.isNotEmpty()) {
                showNetError()
            }
            "网络异常，请下拉刷新重试"
        } else {
            "暂无充值记录"
        }
        setEmptyView(tipString)
    }


    /**
     * Runs a blocking GET for the current type and pageIndex and parses the "list" array into
     * beans. It returns null when the response is null, has no "list", or throws, and callers
     * treat null as a network failure.
     */
    fun getRecordList(): MutableList<PayRecordBean>? {
        return try {
            var list: MutableList<PayRecordBean>? = null
            val query = "type=${type}&pageIndex=${pageIndex}&pageSize=${pageSize}"
            val url = UrlConstant.PAY_RECORD + "?${query}"
            val json = Api.getInstance().httpGet(url)
            if (json != null && json.has("list")) {
                val objectType: Type = object : TypeToken<List<PayRecordBean>>() {}.type
                list = Gson().fromJson(json.getJSONArray("list").toString(), objectType);
            }
            list
        } catch (e: Exception) {
            Log.e("Exception", "Exception = " + e);
            null;
        }
    }

    private fun initRecycleView() {
        adapter = PayRecordAdapter()
        val manager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        mBinding.rv.layoutManager = manager
        AppUtils.initXRecycleView(mBinding.rv, true, true)
        //开启上下拉刷新功能
        mBinding.rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                isRefresh = true
                pageIndex = 1
                getData()
            }

            override fun onLoadMore() {
                pageIndex++
                getData()
            }
        })
        mBinding.rv.adapter = adapter
    }

    /***
     * 加载状态
     * ***/
    private fun setLoadStatus(beanList: List<PayRecordBean>?) {
        if (isRefresh) {
            mBinding.rv.refreshComplete()
            isRefresh = false
        }
        // For load-more pages, a successful but empty page tells the list there is nothing more to
        // request.
        if (pageIndex > 1) {
            mBinding.rv.loadMoreComplete()
            if (beanList != null) {
                if (beanList.isEmpty()) {
                    mBinding.rv.setNoMore(true)
                }
            }
        }
    }

    /***
     * 网络错误
     * ***/
    private fun showNetError(isGame: Boolean = false) {
        // With the default isGame = false, this only shows the toast; the true branch first waits
        // two seconds and closes the dialog.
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


    private fun setEmptyView(string: String) {
        mBinding.emptyView.visibility = if (recordList.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mBinding.tvEmpty.text = string
    }

    companion object {

        /**
         * Stores type in the arguments Bundle so that initView can read it back, including after
         * the fragment is recreated.
         */
        fun newInstance(type: Int): FragmentPayRecord {
            val args = Bundle().apply {
                putInt("type", type)
            }
            val fragment = FragmentPayRecord()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater?, container: ViewGroup?): FragmentPayRecordBinding? {
        return FragmentPayRecordBinding.inflate(inflater!!, container, false)
    }
}
