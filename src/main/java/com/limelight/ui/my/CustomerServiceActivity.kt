/*
 * A support chat screen that shows a paged history of questions and answers in a RecyclerView and
 * sends new questions to the server. Network calls run on the IO dispatcher, and their results are
 * merged into messageList on the main thread. Older pages are inserted at the front of messageList
 * and new replies are added at the end. Every update submits a copy of that list to the adapter.
 * The first history load always ends with an empty question, which asks for an opening reply
 * without showing a user bubble.
 */
package com.limelight.ui.my

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.bean.QuestionMessageBean
import com.limelight.databinding.ActivityCustomerServiceBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.utils.ToastUtils
import com.limelight.view.dialog.QuestionDetailDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CustomerServiceActivity : BaseActivity<ActivityCustomerServiceBinding>() {

    private lateinit var adapter: CustomerServiceAdapter
    /**
     * Oldest message first. History pages go in at index 0 and new messages are appended, so this
     * list is the only source of what the adapter shows.
     */
    private val messageList = mutableListOf<QuestionMessageBean>()

    /**
     * Advanced only after a non-empty page arrives, so an empty or failed page is requested again
     * on the next scroll to the top.
     */
    private var pageIndex = FIRST_PAGE

    private var pageSize = PAGE_SIZE

    /**
     * Stops the scroll listener from starting overlapping history requests. It is cleared as soon
     * as the response returns, before the results are merged.
     */
    private var isLoadingHistory = false

    /**
     * Zero means unset, and the lastId parameter is then left out. It is taken once from the last
     * item of the first non-empty page and sent with every later page request.
     */
    private var lastId = 0

    private companion object {
        const val TAG = "CustomerServiceActivity"
        const val PAGE_SIZE = 10
        const val FIRST_PAGE = 1
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_customer_service
    }

    override fun isTransparentForWindow(): Boolean {
        return false
    }

    override fun initData() {
        loadHistoryLogs(first = true)
    }

    override fun initView() {
        setTitleAndBack("智能客服")
        adapter = CustomerServiceAdapter({ question ->
            sendQuestion(question)
        }, { item ->
            showDetailDialog(item.desc, item.content)
        })
        binding.rvChat.layoutManager = LinearLayoutManager(this)
        binding.rvChat.adapter = adapter

        // Drawing edge to edge means the insets listener below must place the header under the
        // status bar itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT

        // Handling keyboard padding and status bar for the full screen layout
        val rootLayout = binding.root
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, windowInsets ->
            val systemBars =
                windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars())

            val imeInsets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.ime())

            val layoutParams = binding.rlHeader.layoutParams
            // The margin is reassigned only when it differs, because setting layoutParams requests
            // a new layout on every insets dispatch.
            if (layoutParams is android.view.ViewGroup.MarginLayoutParams && systemBars.top > 0) {
                if (layoutParams.topMargin != systemBars.top) {
                    layoutParams.topMargin = systemBars.top
                    binding.rlHeader.layoutParams = layoutParams
                }
            }


            // Bottom padding equal to the keyboard height keeps the input row above the keyboard.
            // A zero value removes the padding when the keyboard hides.
            rootLayout.setPadding(0, 0, 0, imeInsets.bottom)
            if (imeInsets.bottom > 0) {
                scrollToBottom()
            }

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun addListener() {
        binding.rvChat.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)

                // A negative dy means the user is scrolling up, and canScrollVertically(-1) being
                // false means the list is already at its top.
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && !isLoadingHistory) {
                    loadHistoryLogs()
                }
            }
        })
        binding.ivSend.setOnClickListener {
            val text = binding.etInput.text.toString().trim()
            if (text.isNotEmpty()) {
                sendQuestion(text)
            }
        }
        binding.etInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                scrollToBottom()
            }
        }
        binding.etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val text = binding.etInput.text.toString().trim()
                if (text.isNotEmpty()) {
                    sendQuestion(text)
                }
                // The send action is consumed even for blank text, so the keyboard does not run
                // its default action.
                true
            } else {
                false
            }
        }
    }

    private fun loadHistoryLogs(first: Boolean = false) {
        isLoadingHistory = true
        lifecycleScope.launch {
            val logs = withContext(Dispatchers.IO) { getHistoryLogsApi() }
            isLoadingHistory = false

            // On the first load an opening request is sent whether or not history exists; the
            // first page reaches the adapter before it, so it shows even when that request fails.
            if (logs.isNullOrEmpty()) {
                if (first) {
                    sendQuestion("")
                }
                return@launch
            }

            // Fixed once, from the first non-empty page, so later pages stay anchored to that same
            // point.
            if (lastId == 0) {
                lastId = logs.lastOrNull()?.id ?: 0
            }
            // Prepending keeps chronological order: with [A, B] shown and page [X, Y] loaded, the
            // list becomes [X, Y, A, B]. Later pages skip the scroll so the reading position is
            // kept.
            messageList.addAll(0, logs)
            pageIndex++

            if (!first) {
                updateAdapterData(false)
            } else {
                updateAdapterData(true)
                sendQuestion("")
            }
        }
    }

    private fun sendQuestion(question: String) {
        // An empty question is the opening request. It adds no user bubble and shows no toast on
        // failure.
        val isOpening = question.isEmpty()

        if (!isOpening) {
            val userMsg = QuestionMessageBean(
                user = true,
                user_type = "user",
                content = question,
            )
            messageList.add(userMsg)
            updateAdapterData(true)
            // The input is cleared once the local echo is added, without waiting for the reply.
            binding.etInput.setText("")
        }

        lifecycleScope.launch {
            val answers = withContext(Dispatchers.IO) { askQuestionApi(question) }
            if (!answers.isNullOrEmpty()) {
                messageList.addAll(answers)
                updateAdapterData(true)
            } else {
                if (!isOpening) {
                    ToastUtils.showToast(
                        this@CustomerServiceActivity,
                        "发送失败，请稍后重试"
                    )
                }
            }
        }
    }

    private fun showDetailDialog(title: String, content: String) {
        // Items without content open nothing.
        if (content.isNotEmpty()) {
            QuestionDetailDialog(this, "", content).show()
        }
    }

    private fun updateAdapterData(scrollToBottom: Boolean) {
        // The adapter gets a fresh copy each time, so later changes to messageList do not alter
        // the list it already holds. The callback runs after the new list is applied, so the
        // scroll sees the updated item count.
        adapter.submitList(messageList.toMutableList()) {
            if (scrollToBottom) {
                scrollToBottom()
            }
        }
    }

    private fun scrollToBottom() {
        // The 100 ms delay lets layout and any keyboard resize finish first. itemCount is read
        // when the delayed action runs.
        binding.rvChat.postDelayed({
            val itemCount = adapter.itemCount
            if (itemCount > 0) {
                binding.rvChat.scrollToPosition(itemCount - 1)
            }
        }, 100)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // If nothing has focus, the RecyclerView's window token is used instead.
        val windowToken = currentFocus?.windowToken ?: binding.rvChat.windowToken
        if (windowToken != null && imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * This call blocks, so callers run it on Dispatchers.IO. It returns null if there is no
     * response or any exception occurs, an empty list if no list is found, and otherwise the
     * parsed replies.
     */
    internal fun askQuestionApi(question: String): List<QuestionMessageBean>? {
        return try {
            val json = JSONObject()
            json.put("question", question)
            val response =
                Api.getInstance().httpPost(UrlConstant.QUESTION_ASK, json.toString(), true) ?: return null

            // A top-level "list" array is tried first, then "data.list".
            val listJson = response.optJSONArray("list") ?: if (response.has("data")) {
                val dataObj = response.optJSONObject("data")
                dataObj?.optJSONArray("list")
            } else {
                null
            }

            if (listJson != null) {
                val type = object : TypeToken<List<QuestionMessageBean>>() {}.type
                Gson().fromJson<List<QuestionMessageBean>>(listJson.toString(), type)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to ask question", e)
            null
        }
    }

    internal fun getHistoryLogsApi(): List<QuestionMessageBean>? {
        return try {
            // Example: with pageIndex 2, pageSize 10 and lastId 57, the query becomes
            // ?pageIndex=2&pageSize=10&lastId=57.
            var url = UrlConstant.QUESTION_LOGS + "?pageIndex=$pageIndex&pageSize=$pageSize"
            if (lastId > 0) {
                url += "&lastId=$lastId"
            }
            val logsJson = Api.getInstance().httpGet(url) ?: return null

            // A "data" array is preferred. A top-level "list" is used only when "data" is missing
            // or is not an array.
            val listJson = if (logsJson.has("data") && logsJson.optJSONArray("data") != null) {
                logsJson.optJSONArray("data")
            } else if (logsJson.has("list")) {
                logsJson.optJSONArray("list")
            } else {
                null
            }

            if (listJson != null) {
                val type = object : TypeToken<List<QuestionMessageBean>>() {}.type
                val results =
                    Gson().fromJson<List<QuestionMessageBean>>(listJson.toString(), type)

                // The user flag is set from user_type, the same pair of fields that sendQuestion
                // sets on locally sent messages.
                results?.forEach { it.user = it.user_type == "user" }
                results ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to get history logs", e)
            null
        }
    }
}
