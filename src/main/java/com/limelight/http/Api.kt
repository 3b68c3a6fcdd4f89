/*
 * Sends blocking JSON HTTP calls to the server at UrlConstant.BASE_URL through one OkHttp client,
 * and unwraps the server's code/msg/data reply. httpGet and httpPost go through request, which
 * returns data only when code is "200", opens the login screen on "401", and can show the failure
 * message as a toast. httpPostCode goes through requestCode, which hands back any parsed reply.
 * Both build their Request with getRequest, which adds the stored token header. Because execute()
 * blocks, callers run these methods off the main thread, while toasts and navigation are posted to
 * Dispatchers.Main.
 */
package com.limelight.http

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.limelight.GameApplication
import com.limelight.ui.login.LoginActivity
import com.limelight.utils.AppUtils
import com.limelight.utils.SpUtils
import com.limelight.utils.ToastUtils
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * File descript:Api工具类
 *
 */
class Api {
    /**
     * Built once in init, then copied with newBuilder() for every call, so all calls share its
     * timeouts, pool and no-proxy setting.
     */
    private var httpClientLongConnectTimeout: OkHttpClient? = null

    /**
     * With showError true, a failed call also shows its message as a toast; any failure returns
     * null.
     */
    fun httpGet(url: String, showError: Boolean = false): JSONObject? {
        return request(url, null, "GET", showError)
    }

    /**
     * params is raw JSON text and is sent unchanged as the request body.
     */
    fun httpPost(url: String, params: String?, showError: Boolean = false): JSONObject? {
        return request(url, params, "POST", showError)
    }

    /**
     * Returns the parsed reply even when code is not "200", so the caller can read code and msg
     * itself; it never toasts and never redirects on 401.
     */
    fun httpPostCode(url: String, params: String?): JSONObject? {
        return requestCode(url, params, "POST")
    }

    /**
     * "GET" sends no body; any other type is sent as a POST with params as a UTF-8 JSON body, and
     * the path is appended to BASE_URL, e.g. "/banner" becomes BASE_URL + "/banner".
     */
    private fun getRequest(url: String, type: String, params: String?): Request {
        var request: Request.Builder = if ("GET" == type) {
            Request.Builder().url(UrlConstant.BASE_URL + url).get() //1.创建Request对象
        } else {
            var mediaType = "application/json; charset=utf-8".toMediaType() //数据类型
            var body: RequestBody? = null
            if (params != null) {
                body = params.toRequestBody(mediaType)
            }
            Request.Builder().url(UrlConstant.BASE_URL + url).post(body!!)
        }
        // Every request carries the token from AppUtils under Authorization and a fixed DeviceType
        // value of "1".
        return request
            .addHeader(HEADER_KEY, AppUtils.getToken())
            .addHeader(HEADER_KEY_DEVICE, "1")
            .build()
    }

    /**
     * Runs on the main thread because it shows a toast and starts an activity; the stored token is
     * cleared before the login screen opens.
     */
    private fun goLogin() {
        GlobalScope.launch(Dispatchers.Main) {
            ToastUtils.showToast(GameApplication.instance!!, "登录过期，请重新登录")
            AppUtils.saveToken("")
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the existing back stack so only the login screen remains.
            GameApplication.instance!!.startActivity(
                Intent(
                    GameApplication.instance!!,
                    LoginActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /**
     * Logcat cuts off long entries, so text is logged in 3000-character pieces; e.g. 7000
     * characters log as [0,3000), [3000,6000) and [6000,7000).
     */
    private fun logLongString(longString: String) {
        val chunkSize = 3000 // 每次输出的字符串长度
        //如果长度小于3000，正常输出
        if (longString.length <= chunkSize) {
            Log.e("Api HTTP_DATA", longString)
        } else {
            //不然就循环输出完整长度的字符串
            for (i in 0..<longString.length step chunkSize) {
                var endIndex: Int = i + chunkSize
                // Clamps the last piece to the string end so substring stays in range.
                if (endIndex > longString.length) {
                    endIndex = longString.length
                }
                val chunk: String = longString.substring(i, endIndex)
                Log.e("Api HTTP_DATA", chunk)
            }
        }
    }

    private fun request(
        url: String,
        params: String?,
        type: String,
        showError: Boolean = false
    ): JSONObject? {
        // Starts as a success text and is overwritten on each failure path; it is shown only when
        // showError is set and nothing was returned.
        var errorMsg = "请求成功"
        try {
            //Request实例
            val request: Request = getRequest(url, type, params)
            //Response实例,execute()方法就是同步方法
            val response: Response? =
                httpClientLongConnectTimeout?.newBuilder()?.build()?.newCall(request)?.execute()
            val httpResource: ResponseBody? = response?.body
            Log.e("Api HTTP_DATA", "$url-----isSuccessful = ${response?.isSuccessful}  参数 = $params")
            // use closes the response even when a return inside it leaves the method early.
            response?.use {
                if (!response.isSuccessful) {
                    errorMsg = "网络异常，请检查网络"
                    //服务器发生错误，断开连接
                    Log.e("Api HTTP_DATA", "response.message = ${response.message}")
                } else {
                    httpResource?.use { responseBody ->
                        //解析Json
                        val jsonstr = responseBody.string()
                        logLongString("$url-----请求结果 = $jsonstr")
                        if (!TextUtils.isEmpty(jsonstr)) {
                            val obj = JSONObject(jsonstr)
                            val code = obj.optString("code")
                            var msg = obj.optString("msg")
                            // On "200", data is returned when it is a JSON object; when it is
                            // missing or not an object (e.g. an array), the whole reply is
                            // returned.
                            if (code == "200") {
                                if (obj.has("data") && obj.optJSONObject("data") != null) {
                                    return obj.optJSONObject("data")
                                } else {
                                    return obj
                                }
                            } else if (code == "401") {
                                // An expired session sends the user to login; msg still becomes
                                // the error text below.
                                goLogin()
                            }
                            // optString gives "" when msg is absent, so the toast can be empty.
                            errorMsg = msg
                        }
                    }
                }

            }
            response?.close()
            httpResource?.close()
        } catch (e: Exception) {
            errorMsg = "网络异常，请检查网络"
            Log.e("Api HTTP_DATA", "openHttpConnection Exception = $e")
        }
        if (showError) {
            GlobalScope.launch(Dispatchers.Main) {
                ToastUtils.showToast(GameApplication.instance!!, errorMsg)
            }
        }
        // Every path that did not return data ends here, so callers treat null as failure.
        return null
    }

    /**
     * Returns null only when the HTTP status fails, the body is empty or an exception is thrown.
     */
    private fun requestCode(url: String, params: String?, type: String): JSONObject? {
        try {
            //Request实例
            val request: Request = getRequest(url, type, params)
            //Response实例,execute()方法就是同步方法
            val response: Response? =
                httpClientLongConnectTimeout?.newBuilder()?.build()?.newCall(request)?.execute()
            val httpResource: ResponseBody? = response?.body
            Log.e(
                "HTTP_DATA",
                "$url-----isSuccessful = ${response?.isSuccessful}  参数 = $params"
            )
            response?.use {
                if (!response.isSuccessful) {
                    //服务器发生错误，断开连接
                    Log.e("Api HTTP_DATA", "response.message = ${response.message}")
                } else {
                    httpResource?.use { responseBody ->
                        //解析Json
                        val jsonstr = responseBody.string()
                        logLongString("$url-----请求结果 = $jsonstr")
                        if (!TextUtils.isEmpty(jsonstr)) {
                            val obj = JSONObject(jsonstr)
                            val code = obj.optString("code")
                            obj.optString("msg")
                            if (code == "200") {
                                if (obj.has("data") && obj.optJSONObject("data") != null) {
                                    return obj.optJSONObject("data")
                                } else {
                                    return obj
                                }
                            } else {
                                // 非200时把完整结果交给调用方处理
                                return obj
                            }
                        }
                    }
                }

            }
            response?.close()
            httpResource?.close()
        } catch (e: Exception) {
            Log.e("Api HTTP_DATA", "openHttpConnection Exception = $e")
        }
        return null
    }

    init {
        // ConnectionPool(0, 1 ms) keeps no idle connections, so each call opens a fresh
        // connection.
        httpClientLongConnectTimeout = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
            .readTimeout(7000, TimeUnit.MILLISECONDS)
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .proxy(Proxy.NO_PROXY)
            .build()
    }

    /**
     * Encodes the JWT value, the path without its query, and the current time in seconds, joined
     * by a literal backslash-n, with the stored AES key; e.g. "/game?page=1" signs "/game".
     * Returns "" when no user id is stored or encoding gives null.
     */
    private fun getAuthorization(url: String): String {
        if (AppUtils.getUserId().isEmpty()) return ""
        var path: String = url
        if (url.contains("?")) {
            path = url.split("?")[0]
        }
        return AppUtils.encode(
            SpUtils.getString(SpUtils.JWT_KEY)+ "\\n" +
                    path + "\\n" +
                    (System.currentTimeMillis() / 1000), SpUtils.getString(SpUtils.AES_KEY), false
        ) ?: ""
    }

    companion object {
        var TAG = "Api"
        var HEADER_KEY = "Authorization"
        var HEADER_KEY_DEVICE = "DeviceType"

        var api: Api? = null

        @get:JvmName("instanceOf")
        val instance: Api get() = getInstance()
        /**
         * Creates the Api on first use and returns that same object afterwards; instance uses this
         * getter and is exposed to Java as instanceOf.
         */
        fun getInstance(): Api {
            if (api == null) {
                api = Api()
            }
            return api!!
        }
    }


}
