/*
 * Shows a server-backed, paged list of message records, opens the related game when one is tapped,
 * and marks messages read one at a time or all at once. initView sets up the list and calls
 * getData, which runs getMsgList off the main thread, merges the result into msgList and passes it
 * to setData to update the adapter, the loading indicators and the empty view. Pull-to-refresh and
 * load-more only change pageIndex and isRefresh before calling getData, so paging depends on those
 * fields being set first. A null page means the request failed, while an empty page means there is
 * no more data.
 */
package com.limelight.ui.msg

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivityMsgCenterBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.nvstream.http.NvApp
import com.limelight.utils.AppUtils
import com.limelight.utils.NvHttpNew
import com.limelight.utils.ToastUtils
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MsgCenterActivity : BaseActivity<ActivityMsgCenterBinding>() {
    private var adapter: MsgNoticeAdapter? = null
    /**
     * Empty list given to the adapter at setup only; the rows actually shown live in msgList.
     */
    private val list: List<NvApp> = ArrayList()
    /**
     * Accumulates rows across pages; it is cleared only when a non-null page 1 arrives, so a
     * failed refresh keeps the old rows.
     */
    private val msgList: MutableList<NvApp> = ArrayList()
    private var pageIndex = 1 //页码
    private val pageSize = 10 //每页显示条数
    /**
     * Set by pull-to-refresh so getData skips its dialog, and cleared in setLoadStatus after
     * refreshComplete.
     */
    private var isRefresh = false
    private var http: NvHttpNew? = null
    override fun isTransparentForWindow(): Boolean {
        return true
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_msg_center
    }

    override fun initData() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView() {
        setTitleAndBack("消息中心", "全部已读")
        http = NvHttpNew(this)
        initRecycleView()
        showDialog()
        getData()
    }

    private fun getData() {
        if (!isRefresh && pageIndex == 1) showDialog()
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                getMsgList()
            }
            // Page 1 replaces the rows and later pages append, so a second page of 10 grows
            // msgList from 10 to 20.
            if (list != null && pageIndex == 1) {
                msgList.clear()
            }
            if (list != null) {
                for (gameInfo in list) {
                    // Copies game_name and game_no into appName and appId, which is what the app
                    // fields of NvApp hold.
                    gameInfo.appName = gameInfo.game_name
                    gameInfo.appId = gameInfo.game_no
                    msgList.add(gameInfo)
                }
            }
            setData(list)
        }
    }

    /**
     * The query reads like pageIndex=2&pageSize=10 for the current state. Any exception, or a
     * response without "list", returns null, which callers treat as failure.
     */
    fun getMsgList(): LinkedList<NvApp>? {
        try {
            val query = "pageIndex=$pageIndex&pageSize=$pageSize"
            val msg = Api.instance.httpGet(UrlConstant.MSG_RECORD + "?$query")
            if (msg != null && msg.has("list")) {
                // The TypeToken keeps the generic element type, so Gson builds NvApp objects
                // instead of maps.
                val listType = object : TypeToken<LinkedList<NvApp>>() {}.type
                return Gson().fromJson(msg.getJSONArray("list").toString(), listType)
            }
        } catch (e: Exception) {
            Log.e("Exception", "Exception = $e")
        }
        return null
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initRecycleView() {
        adapter = MsgNoticeAdapter { getGameInfo(it) }
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rv.layoutManager = linearLayoutManager
        AppUtils.initXRecycleView(binding.rv, true, true)
        binding.rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                isRefresh = true
                pageIndex = 1
                getData()
            }

            override fun onLoadMore() {
                // The index is raised before fetching, and setData lowers it again if this page
                // fails.
                pageIndex++
                getData()
            }
        })
        binding.rv.adapter = adapter
        adapter?.setDataList(list)
    }

    private fun setData(list: LinkedList<NvApp>?) {
        // The whole accumulated list is passed each time, not just the new page.
        adapter?.setDataList(msgList)
        cleanDialog()
        setLoadStatus(list)
        // A failed later page steps the index back, so the next load-more asks for it again.
        if (list == null && pageIndex > 1) {
            pageIndex--
        }
        // On failure a toast appears only when rows are already shown, because otherwise the empty
        // view shows the network message.
        if (list == null) {
            if (msgList.isNotEmpty()) {
                showNetError()
            }
            setEmptyView("网络异常，点击按钮刷新")
        } else {
            setEmptyView("暂无消息数据")
        }
    }

    private fun setEmptyView(tips: String) {
        if (msgList.isNotEmpty()) {
            binding.emptyView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.VISIBLE
        }
        binding.tvEmpty.text = tips
    }

    /**
     * pageIndex above 1 means this was a load-more. Only an empty page turns on no-more, so a
     * failed page can still be retried.
     */
    private fun setLoadStatus(list: LinkedList<NvApp>?) {
        if (isRefresh) {
            binding.rv.refreshComplete()
            isRefresh = false
        }
        if (pageIndex > 1) {
            binding.rv.loadMoreComplete()
            if (list != null && list.isEmpty()) {
                binding.rv.setNoMore(true)
            }
        }
    }

    private fun showEmpty() {
        binding.emptyView.visibility = View.VISIBLE
    }

    /**
     * For game launches it waits 2 s before closing the dialog and then shows the network toast.
     */
    private fun showNetError(isGame: Boolean = false) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                if (isGame) {
                    delay(2000)
                    cleanDialog()
                }
                ToastUtils.showErrorNet(this@MsgCenterActivity)
            }
        }
    }

    /**
     * 点击消息
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getGameInfo(item: NvApp) {
        // These are two independent coroutines, so starting the game does not wait for the read
        // report.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                updateRecord(item)
            }
        }
        lifecycleScope.launch {
            // startGame reports state as strings, and each one is mapped here to a dialog or toast
            // action.
            http?.startGame(item) {
                if (it == "showNetError") {
                    showNetError(true)
                } else if (it == "showDialog") {
                    showDialog()
                } else if (it == "cleanDialog") {
                    cleanDialog()
                }
            }
        }
    }

    /*
  更新记录
  */
    fun updateRecord(item: NvApp) {
        // Launches its own coroutine and returns at once. A non-numeric id makes parseInt throw,
        // which is swallowed, so nothing is posted.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("message_id", Integer.parseInt(item.id))
                    Api.instance.httpPost(UrlConstant.MSG_READ, jsonObject.toString())
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun addListener() {
        val tvRight = findViewById<TextView>(R.id.tvRight)
        tvRight.setOnClickListener {
            // Rows are marked read locally before the request, and they are not reverted if the
            // POST of message_id -1 fails.
            for (msg in msgList) {
                msg.is_read = true
            }
            adapter?.setDataList(msgList)
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("message_id", -1)
                        Api.instance.httpPost(UrlConstant.MSG_READ, jsonObject.toString())
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
