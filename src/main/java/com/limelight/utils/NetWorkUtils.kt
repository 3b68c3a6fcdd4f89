/*
 * Opens a named web page for the user. The privacy page goes straight to a fixed URL, and any
 * other name is fetched from the server as JSON into MyBean and shown as HTML. loadWebContent
 * reports the outcome to listener with 200 or -1, and loadWebContentJava starts it in a new
 * IO-dispatched coroutine for callers that cannot suspend.
 */
package com.limelight.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.limelight.bean.MyBean
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetWorkUtils {
    /**
     * 获取网页内容
     *
     * @param name 网页名称
     * @return MyBean
     */
    internal fun getWebContent(name: String): MyBean? {
        return try {
            val response = Api.getInstance()
                .httpGet(UrlConstant.WEB_INFO + "?name=$name")
            Gson().fromJson(response.toString(), MyBean::class.java)
        } catch (e: Exception) {
            // Network errors and parse errors both end up as null.
            null
        }
    }

    /**
     * 加载网页内容
     *
     * @param context
     * @param name          网页名称
     */
    suspend fun loadWebContent(context: Context, name: String,listener: (Int) -> Unit) {
        if ("隐私协议" == name) {
            AppUtils.jumpWebView(context, UrlConstant.POLICY_PRIVACY_URL, name)
            listener(200)
            return
        }
        // Only the fetch moves to IO; the page jump and the listener run on the caller's
        // dispatcher.
        val bean = withContext(Dispatchers.IO) {
            getWebContent(
                name
            )
        }
        if (bean != null) {
            Log.e("HTTP", "getWebInfo = $bean")
            // A failure while opening the page is only logged, and listener still receives 200
            // because a bean was found.
            try {
                AppUtils.jumpWebViewHtml(
                    context,
                    bean.content,
                    name
                )
            } catch (e: Exception) {
                Log.e("GSON", "GSON解析异常 = $e")
            }
        }
        if (bean == null) {
            listener(-1)
            return
        }
        listener(200)
    }

    fun loadWebContentJava(context: Context, name: String,listener: (Int) -> Unit) {
        // The scope runs on IO and is not kept anywhere, so the jump and listener calls happen on
        // an IO thread and nothing cancels the coroutine.
        CoroutineScope(Dispatchers.IO).launch{
            loadWebContent(context, name,listener)
        }
    }
}
