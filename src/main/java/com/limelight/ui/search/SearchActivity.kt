/*
 * Runs a game search screen that shows saved search history and a hot-games list on open, live
 * suggestions while typing, and full results on a committed search. loadData fills the history
 * chips, then fetches hot games on Dispatchers.IO. Each edit of etContent goes through
 * getSearchText to getSearchResult with isResult false, which fills the suggestion list. The
 * search button, a history chip or a suggestion goes through getSearchResult with isResult true,
 * which also records history. Both kinds of search share searchJob and fromClick. Tapping a hot or
 * result item opens NvHttpNew.startGame, whose string callbacks drive the dialog and error toast.
 */
package com.limelight.ui.search

import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivitySearchBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.nvstream.http.NvApp
import com.limelight.utils.AppUtils
import com.limelight.utils.NvHttpNew
import com.limelight.utils.ScreenUtil
import com.limelight.utils.SpUtils
import com.limelight.utils.ToastUtils
import com.limelight.view.dialog.CommonTipsDialog
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SearchActivity : BaseActivity<ActivitySearchBinding>() {

    /**
     * Created in initRecycleView; until then the ?. calls that fill them do nothing.
     */
    internal var resultAdapter: GameResultAdapter? = null
    internal var textAdapter:GameTextAdapter? = null
    private var hotAdapter: GameHotAdapter? = null
    private var http: NvHttpNew? = null

    private val searchHis = "searchHis"
    /**
     * Set by clickText just before its setText, so the watcher call that setText triggers clears
     * the flag and skips the suggestion search.
     */
    private var fromClick = false
    private var searchJob: Job? = null


    /**
     * Moves str to the front and removes any earlier copy, then redraws the chips and saves the
     * list as JSON; e.g. ["a","b"] plus "b" gives ["b","a"]. Any exception is swallowed, so a
     * failed save leaves no error shown.
     */
    private fun addHistory(str: String) {
        try {
            //获取历史记录
            val list = getHistory()
            // Trims the oldest entry, the last, before adding, which holds the stored list at no
            // more than 31 entries (31 → 30 → 31).
            if (list.size > 30) {
                list.removeAt(list.lastIndex)
            }
            if (list.contains(str)) {
                list.remove(str)
            }
            list.add(0, str)
            binding.hasHisData = true
            // The whole chip row is rebuilt because entry order changes on every add.
            binding.flowView.removeAllViews()
            for (his in list) binding.flowView.addView(getTextView(his))
            SpUtils.putString(searchHis, Gson().toJson(list))
        } catch (e: Exception) {
        }
    }

    /**
     * An empty string is what getHistory reads back as an empty list.
     */
    private fun clearHistory() {
        SpUtils.putString(searchHis, "")
        binding.flowView.removeAllViews()
        binding.hasHisData = false
    }

    /**
     * Shared by history chips and suggestion rows: fills the field, puts the cursor at the end and
     * runs a committed search.
     */
    private fun clickText(str: String) {
        fromClick = true
        binding.etContent.setText(str)
        binding.etContent.setSelection(str.length)
        binding.ivClear.visibility = View.VISIBLE
        getSearchResult(str)
    }


    /**
     * Blocking network call, so callers run it on Dispatchers.IO. The name is URL-encoded as
     * UTF-8, so "a b" becomes "a+b". Returns null on a null response, a missing "list" key or any
     * exception; an empty array gives an empty list.
     */
    internal fun getGameSearch(name: String): List<NvApp>? {
        try {
            val api = Api.getInstance()
            val response: JSONObject? = api.httpGet(UrlConstant.GAME_LIST + "?name=" + URLEncoder.encode(name, "UTF-8"))
            return if (response != null && response.has("list")) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List
                // of NvApp.
                val type = object : TypeToken<List<NvApp?>?>() {}.type
                Gson().fromJson(response.getJSONArray("list").toString(), type)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("Exception", "Exception = $e")
        }
        return null
    }


    /**
     * Returns a fresh mutable list, empty when nothing is stored, the stored text is empty, or
     * parsing throws, so callers may change it freely.
     */
    private fun getHistory(): MutableList<String> {
        try {
            val string = SpUtils.getString(searchHis)
            return if (!TextUtils.isEmpty(string)) {
                Gson().fromJson(string, AppUtils.getTypeToken<MutableList<String>>())
            } else {
                mutableListOf()
            }
        } catch (e: Exception) {
        }
        return mutableListOf()
    }

    /**
     * Same null rules as getGameSearch; asks for page 1 of hot games with a page size of 5.
     */
    internal fun getHotSearch(): List<NvApp>? {
        try {
            val response: JSONObject? = Api.getInstance().httpGet(UrlConstant.GAME_LIST + "?is_hot=1&" + "pageIndex=1&pageSize=5")
            return if (response != null && response.has("list")) {
                val type = object : TypeToken<List<NvApp?>?>() {}.type
                Gson().fromJson(response.getJSONArray("list").toString(), type)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("Exception", "Exception = $e")
        }
        return null
    }

    /**
     * isResult true means a committed search that is saved to history and shown as results; false
     * means a typing suggestion.
     */
    private fun getSearchResult(str: String, isResult: Boolean = true) {
        if (isResult) {
            addHistory(str)
        }

        // Only the latest search may change the page, so an earlier one still pending is dropped.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { getGameSearch(str) }
            if (result != null && result.isNotEmpty()) {
                // Copies name, game_no and id into appName, appId and game_id; the suggestion
                // click reads appName, and the game adapters pass these items to startGame.
                result.forEach {
                    it.appName = it.name
                    it.appId =  it.game_no
                    it.game_id = it.id
                }
                // Page status: suggestions 1, results 2; with nothing found, 3 for a committed
                // search and 0 for suggestions.
                if (!isResult) {
                    setPageStatus(1)
                    textAdapter?.setDataList(result)
                } else {
                    resultAdapter?.setDataList(result)
                    setPageStatus(2)
                }
            } else {
                if (isResult) {
                    setPageStatus(3)
                } else {
                    setPageStatus(0)
                }
            }
        }
    }


    /**
     * Empty text hides the clear icon and returns to status 0 without a request; other text asks
     * for suggestions.
     */
    private fun getSearchText(str: String) {
        if (fromClick) {
            fromClick = false
        } else {
            if (TextUtils.isEmpty(str)) {
                binding.ivClear.visibility = View.GONE
                setPageStatus(0)
            } else {
                binding.ivClear.visibility = View.VISIBLE
                getSearchResult(str, false)
            }
        }
    }

    /**
     * Builds one history chip; padding is in raw pixels while the height is converted from 30 dp.
     */
    private fun getTextView(str: String): TextView {
        val textView = TextView(this)
        textView.text = str
        textView.setTextColor(Color.parseColor("#D9D9D9"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setPadding(
            /* left = */ 27,
            /* top = */ 2,
            /* right = */ 27,
            /* bottom = */ 0
        )
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.height = ScreenUtil.dp2px(this, 30f)
        textView.setBackgroundResource(R.drawable.bg_rect_222222_4)
        // Each chip captures its own str, so a tap searches that entry.
        textView.setOnClickListener { clickText(str) }
        return textView
    }

    /**
     * Requires API 26 because the hot and result adapters' callbacks call startGame, which carries
     * the same requirement.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun initRecycleView() {
        hotAdapter = GameHotAdapter {
            startGame(it)
        }
        textAdapter = GameTextAdapter {
            clickText(it.appName)
        }
        resultAdapter = GameResultAdapter {
            startGame(it)
        }

        binding.rvHot.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, false)
            adapter = hotAdapter
        }
        binding.rvText.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, false)
            adapter = textAdapter
        }
        binding.rvGame.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.VERTICAL, false)
            adapter = resultAdapter
        }
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_search
    }

    /**
     * The loading dialog stays up until the hot request returns, and cleanDialog runs on both the
     * empty and filled paths. History is read on the main thread before the network call.
     */
    private fun loadData() {
        showDialog()
        lifecycleScope.launch {
            setHisData()

            val hotResult = withContext(Dispatchers.IO) {
                getHotSearch()
            }
            cleanDialog()
            if (hotResult == null || hotResult.isEmpty()) {
                setHotEmpty()
            } else {
                hotResult.forEach {
                    it.appName = it.name
                    it.appId =  it.game_no
                    it.game_id = it.id
                }
                hotAdapter?.setDataList(hotResult)
            }
        }
    }




    /**
     * Appends chips without clearing flowView, so it expects an empty container, as on first load.
     */
    private fun setHisData() {
        val list = getHistory()
        binding.hasHisData = list.isNotEmpty()
        if (list.isNotEmpty()) {
            list.forEach {
                binding.flowView.addView(getTextView(it))
            }
        }
    }

    private fun setHotEmpty() {
        binding.tvEmptyHot.visibility = View.VISIBLE
    }

    /**
     * Skips the binding write when the status is unchanged.
     */
    internal fun setPageStatus(pageStatus: Int) {
        if (pageStatus == binding.pageStatus) {
            return
        }
        binding.pageStatus = pageStatus
    }


    /**
     * Waits 2 s, then hides the dialog and shows the network error toast; lifecycleScope cancels
     * this if the activity is destroyed first.
     */
    private fun showNetError() {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                delay(2000)
                cleanDialog()
                ToastUtils.showErrorNet(this@SearchActivity)
            }
        }
    }

    /**
     * The lambda passed to CommonTipsDialog is what calls clearHistory.
     */
    private fun showTipsDialog() {
        CommonTipsDialog(this, "是否确定清空历史记录？"){
            clearHistory()
        }.show()
    }

    override fun addListener() {
        binding.ivBack.setOnClickListener { finish() }
        binding.llDelete.setOnClickListener { showTipsDialog() }
        // setText("") also reaches getSearchText through the watcher, which hides the icon and
        // sets status 0 too.
        binding.ivClear.setOnClickListener {
            binding.ivClear.visibility = View.GONE
            binding.etContent.setText("")
            setPageStatus(0)
        }
        // Only an empty field is refused; text of spaces alone is still searched.
        binding.llSearch.setOnClickListener {
            val searchText = binding.etContent.text.toString()
            if (searchText.isEmpty()) {
                ToastUtils.showToast(this, "请输入搜索内容")
            } else {
                getSearchResult(searchText)
            }
        }
        binding.etContent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, including those made by setText.
            override fun afterTextChanged(s: Editable?) {
                if(s != null){
                    getSearchText(s.toString())
                }else{
                    setPageStatus(0)
                }
            }

        })
    }

    /**
     * One NvHttpNew is created lazily and reused for later taps. Callback strings other than the
     * three handled are ignored.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun startGame(item: NvApp) {
        if (http == null) {
            http = NvHttpNew(this)
        }
        lifecycleScope.launch {
            http?.startGame(item) {
                when (it) {
                    "showNetError" -> {
                        showNetError()
                    }
                    "showDialog" -> {
                        showDialog()
                    }
                    "cleanDialog" -> {
                        cleanDialog()
                    }
                }
            }
        }
    }

    override fun initData() {
        loadData()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView() {

        // post waits until the field is attached to the window before showing the keyboard.
        binding.etContent.post {
            AppUtils.showSoftKeyboard(binding.etContent)
        }

        initRecycleView()

    }


    override fun isTransparentForWindow(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard so it does not stay open after the screen closes.
        AppUtils.hideSoftKeyboard(binding.etContent)
    }
}
