/*
 * Launches a streamed game from a tap through queueing to starting the Game activity. startGame
 * drops repeat taps, loads card info and shows a selection dialog; a choice starts getGameInfo,
 * which polls selectGame every 5 seconds and shows the queue position until a host is assigned.
 * getUuid then stores the stream ports in PortConstant, decodes the server certificate, asks the
 * host for its server info over NvHTTP and starts Game with the connection extras. The fields
 * position, clickGameTime, showLoading, dialog and queueJob carry state between these steps, and
 * closeQuit must run to stop polling and release the dialog. Separate plain HTTP helpers check for
 * updates and fetch the app list.
 */
package com.limelight.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import com.limelight.Game
import com.limelight.bean.ComputerCardBean
import com.limelight.bean.GameComputerInfo
import com.limelight.binding.PlatformBinding
import com.limelight.computers.IdentityManager
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.nvstream.http.ComputerDetails
import com.limelight.nvstream.http.NvApp
import com.limelight.nvstream.http.NvHTTP
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.view.dialog.CardSelectDialog
import com.limelight.view.dialog.QueueDialog
import com.limelight.view.dialog.VipTimeLayterDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Proxy
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException

/**
 * Holds the Context used to show dialogs and toasts and to start activities.
 */
class NvHttpNew(private var context: Context) {
    /**
     * Built in init, so the non-null assertions in checkUpdate and getAppList hold once the object
     * exists.
     */
    private var httpClientLongConnectTimeout: OkHttpClient? = null
    /**
     * Time of the last accepted tap or polling round; startGame ignores calls made within 1000 ms
     * of it.
     */
    private var clickGameTime: Long = 0

    /**
     * Queue position from the last selectGame call; it is reset to -1 at the start of each call,
     * so -1 afterwards means no queue position and no host came back.
     */
    private var position = 1
    /**
     * Copied from the queue response and passed on to Game as the AppLoading extra.
     */
    private var showLoading: Int = 0

    /**
     * Queue dialog: created on the first queuing round, refreshed on later rounds, and set back to
     * null by closeQuit.
     */
    var dialog: QueueDialog? = null

    /**
     * The polling coroutine; getGameInfo cancels any previous one before it launches a new one.
     */
    private var queueJob: Job? = null
    private val port = 30105
    private val testPort = 30105

    /**
     * Builds the client before any request method can need it.
     */
    init {
        initializeHttpState()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getGameInfo(app: NvApp, listener: (String) -> Unit) {
        // Each call gets a new main-thread scope so dialog and listener calls run on the UI
        // thread, while selectGame runs on IO.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        queueJob?.cancel()
        queueJob = scope.launch {
            // The loop ends when a host is returned, when position is -1, or when closeQuit
            // cancels the job.
            while (isActive) {
                val finalInfo = withContext(Dispatchers.IO) {
                    selectGame(app.game_id) // 查询游戏信息
                }
                // Checked again after the IO call, because closeQuit may have cancelled the job
                // while the request was still running.
                if (isActive) {
                    if (finalInfo != null) {
                        Log.e("HTTP","getGameInfo host=${finalInfo.ip}, httpsPort=${finalInfo.port47984}, rtspPort=${finalInfo.port48010}")
                        // getUuid suspends inside this job; on success it calls closeQuit, which
                        // cancels this same job.
                        getUuid(finalInfo, app,listener)
                        break
                    } else if (position == -1) {
                        listener("cleanDialog")
                        cancelQueue()
                        break
                    } else {
                        // Setting this every round means a startGame call within 1 s of a polling
                        // round is ignored.
                        clickGameTime = System.currentTimeMillis()
                        if (dialog == null) {
                            // Cancelling the dialog leaves the queue, both locally and on the
                            // server.
                            dialog = QueueDialog(context, app) {
                                cancelQueue()
                            }
                            dialog?.initNum(position)
                            dialog?.show()
                        } else {
                            dialog?.refreshData(position)
                        }
                        listener("cleanDialog")
                        // The delay can be cancelled, so closeQuit stops the loop here without
                        // waiting out the 5 s.
                        delay(5000) // 每5秒查询一次
                    }
                }
            }
        }
    }

    /**
     * query() replaces any existing query, and then a fixed uniqueid and a fresh random uuid are
     * added, so no two requests have the same URL.
     */
    private fun getCompleteUrl(url: HttpUrl, path: String, query: String?): HttpUrl {
        return url.newBuilder().addPathSegment(path).query(query)
            .addQueryParameter("uniqueid", "0123456789ABCDEF")
            .addQueryParameter("uuid", UUID.randomUUID().toString()).build()
    }

    /**
     * Returns a copy of the client with its settings unchanged.
     */
    private fun performAndroidTlsHack(client: OkHttpClient): OkHttpClient {
        val builder = client.newBuilder()

        return builder.build()
    }

    /**
     * On a 2xx response this returns the Response still open, and the caller must close it; a
     * non-2xx response is closed and null is returned, and exceptions are logged and also give
     * null.
     */
    private fun getHttpConnection(httpClient: OkHttpClient, url: HttpUrl, path: String, query: String?): Response? {
        var response: Response? = null
        var body: ResponseBody? = null
        try {
            val completeUrl = getCompleteUrl(url, path, query)
            val request = Request.Builder().url(completeUrl).get().build()
            response = performAndroidTlsHack(httpClient).newCall(request).execute()
            body = response.body
            Log.e(
                "HTTP_DATA",
                "${url.host} + $path + ${url.port}-----isSuccessful = ${response.isSuccessful}  参数 = $query"
            )
            Log.e("HTTP_DATA", "code = ${response.code}")
            if (response.isSuccessful) {
                return response
            } else {
                Log.e("HTTP_DATA", "response.message = ${response.message}")
                response.close() // 确保响应被关闭
                body?.close() // 确保响应体被关闭
            }
        } catch (e: Exception) {
            Log.e("HTTP_DATA", "openHttpConnection Exception = $e")
        }
        return null
    }

    /**
     * Plain http to PortConstant.ip on the given port, with no path.
     */
    private fun getHttpUrl(port: Int): HttpUrl {
        return HttpUrl.Builder().scheme("http").host(PortConstant.ip).port(port).build()
    }

    private fun initializeHttpState() {
        // The pool keeps no idle connections and uses a 1 ms keep-alive, so every request opens a
        // new connection.
        httpClientLongConnectTimeout = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
            .readTimeout(7000, TimeUnit.MILLISECONDS) // 7秒读取超时
            .connectTimeout(5000, TimeUnit.MILLISECONDS) // 5秒连接超时
            .proxy(Proxy.NO_PROXY) // 禁用代理
            .build()
    }

    @Throws(IOException::class)
    private fun saveToTempFile(inputStream: InputStream, id: String): File {
        val file = File(context.cacheDir, "jinsu$id.jpg")
        inputStream.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        }
        return file
    }

    // 事件：查看是否需要更新
    @Throws(IOException::class)
    fun checkUpdate(): String? {
        // Asks port 32007 for the latest version; returns the body text, or null when the request
        // failed.
        val resp = getHttpConnection(httpClientLongConnectTimeout!!, getHttpUrl(32007), "latest/version",null)
        return resp?.use { response ->
            response.body?.use { body ->
                body.string()
            }
        }
    }



    @Throws(IOException::class, XmlPullParserException::class)
    fun getAppList(): LinkedList<NvApp>? {
        // Fetches the app list over plain http from the port field and parses the XML with NvHTTP;
        // returns null when the request failed.
        val resp = getHttpConnection(httpClientLongConnectTimeout!!, getHttpUrl(port), "applist",null)
        return resp?.use { response ->
            response.body?.byteStream()?.use {
                val reader = InputStreamReader(response.body?.byteStream())
                NvHTTP.getAppListByReader(reader)
            }
        }
    }


    private fun showTimeDelayDialog() {
        if(PortConstant.ip == PortConstant.sz_ip){
            return
        }
        VipTimeLayterDialog(context,"游戏时长不足，请充值"){
            if("ok" == it){
                context.startActivity(Intent(context, PayCenterActivity2::class.java))
            }
        }.show()
    }


    /**
     * Closes the dialog and polling first so the UI reacts at once, then posts the leave-queue
     * call in the background; a failure there is only logged.
     */
    private fun cancelQueue() {
        closeQuit()//关掉dialog和取消协程
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)//退出队列接口
        scope.launch {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("gpu_type", 1)
                Api.getInstance().httpPost(UrlConstant.CANCEL_QUEUE, jsonObject.toString())
            } catch (e: Exception) {
                Log.e("cancelQueue", "Exception = $e")
            }
        }
    }

    /**
     * Nulls both fields, so calling it again does nothing more.
     */
    private fun closeQuit() {
        queueJob?.cancel()
        queueJob = null
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            it.cancel()
            dialog = null
        }
    }

    /**
     * 查询排队状态，分配到主机时返回主机信息
     */
    internal fun selectGame(id: String): GameComputerInfo? {
        try {
            position = -1
            val body = JSONObject()
            body.put("game_id", Integer.parseInt(id))
            body.put("gpu_type", 1)
            val json = Api.getInstance().httpPost(UrlConstant.GAME_RECORD, body.toString(),true)
            if (json != null) {
                var status = "success"
                if (json.has("status")) {
                    status = json.optString("status")
                }
                if (json.has("show_loading")) {
                    showLoading = json.optInt("show_loading")
                }
                if ("queuing" == status) {
                    if (json.has("position")) {
                        position = json.optInt("position")
                    }
                    return null
                }
                val data = json.optJSONObject("pod_info") ?: return null
                return parseGameComputerInfo(data)
            }
        } catch (e: Exception) {
            Log.e("selectGame","Exception = $e")
        }
        return null
    }

    /**
     * Prefers the numeric key and falls back to the capitalised one when the first is missing or
     * not positive. Example: {"47984":0,"Port47984":50000} gives 50000, and both missing gives 0.
     */
    private fun optPort(json: JSONObject, key48: String, keyCapital: String): Int {
        val v = json.optInt(key48, 0)
        return if (v > 0) v else json.optInt(keyCapital, 0)
    }

    /**
     * Missing text fields become empty strings through optString, which getUuid then rejects for
     * serverCert.
     */
    private fun parseGameComputerInfo(obj: JSONObject): GameComputerInfo {
        return GameComputerInfo().apply {
            name = obj.optString("Name")
            ip = obj.optString("Ip")
            cert = obj.optString("Cert")
            certKey = obj.optString("CertKey")
            serverCert = obj.optString("ServerCert")
            port47989 = optPort(obj, "47989", "Port47989")
            port47990 = optPort(obj, "47990", "Port47990")
            port47984 = optPort(obj, "47984", "Port47984")
            port47998 = optPort(obj, "47998", "Port47998")
            port47999 = optPort(obj, "47999", "Port47999")
            port48000 = optPort(obj, "48000", "Port48000")
            port48010 = optPort(obj, "48010", "Port48010")
            port47991 = optPort(obj, "47991", "Port47991")
            port8000 = optPort(obj, "8000", "Port8000")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    suspend fun getUuid(info: GameComputerInfo,item: NvApp,listener: (String) -> Unit) {
        if(TextUtils.isEmpty(info.serverCert)){
            listener("cleanDialog")
            Toast.makeText(context,"ServerCert为空",Toast.LENGTH_LONG).show()
            return
        }
        if(info.port47984 <= 0){
            listener("cleanDialog")
            Toast.makeText(context,"端口号47984为空",Toast.LENGTH_LONG).show()
            return
        }
        Log.e("getUuid","ServerCert = ${info.serverCert}")
        Log.e("getUuid","Port47989 = ${info.port47989}")
        Log.e("getUuid","Port47984 = ${info.port47984}")
        Log.e("getUuid","port48010 = ${info.port48010}")
        Log.e("getUuid","port47999 = ${info.port47999}")
        Log.e("getUuid","port48000 = ${info.port48000}")
        Log.e("getUuid","port47998 = ${info.port47998}")
        PortConstant.rtsp_port = info.port48010
        PortConstant.control_port = info.port47999
        PortConstant.audio_port = info.port48000
        PortConstant.video_port = info.port47998
        var newServerCert = ""
        try {
            newServerCert = info.serverCert.replace("\n", "")
            Log.e("getUuid","ServerCert = $newServerCert")
        }catch (ve: CertificateException){
            ve.printStackTrace()
            return
        }
        try {
            // Uses the URL-safe Base64 alphabet; malformed input throws, and the catch below turns
            // that into showNetError.
            val decodedBytes = Base64.getUrlDecoder().decode(newServerCert)
            val serverCertificate = if (decodedBytes != null) {
                val certificateFactory = CertificateFactory.getInstance("X.509")
                certificateFactory.generateCertificate(decodedBytes.inputStream()) as X509Certificate
            } else {
                null
            }

            // Host order: the test ip wins when isTest is set, then info.ip, then PortConstant.ip
            // when info.ip is empty.
            var hostStr = info.ip
            if(TextUtils.isEmpty(hostStr)){
                hostStr = PortConstant.ip
            }
            if(PortConstant.isTest){
                hostStr = PortConstant.testIp
            }
            val addressTuple = ComputerDetails.AddressTuple(hostStr, info.port47984)
            // The decoded certificate is passed in as the expected server certificate for the
            // HTTPS port.
            val http = NvHTTP(addressTuple, info.port47984, "", serverCertificate,PlatformBinding.getCryptoProvider(context))
            // 调用挂起函数获取服务器信息
            val serverInfo = withContext(Dispatchers.IO) {
                http.getServerInfo(true) // 使用 IO Dispatcher 执行
            }

            if (serverInfo != null) {
                // 处理返回结果
                Log.e("getUuid","serverInfo = $serverInfo")
                // The host's uniqueid is read from the server-info XML and passed on as the UUID
                // extra.
                val uuid = NvHTTP.getXmlString(serverInfo, "uniqueid", true)
                Log.e("getUuid","uuid = $uuid")
                val intent = Intent(context, Game::class.java)
                intent.putExtra("Host", hostStr)//ip
                intent.putExtra("Port", info.port47989)//Port47989
                intent.putExtra("HttpsPort", info.port47984)//Port47984
                intent.putExtra("AppName", item.appName)
                intent.putExtra("AppId", item.appId)
                intent.putExtra("AppImage", item.logo)
                intent.putExtra("AppLoading", showLoading)
                intent.putExtra("HDR", item.isHdrSupported)
                val identityManager = IdentityManager(context)
                intent.putExtra("UniqueId", identityManager.uniqueId)
                intent.putExtra("UUID", uuid)
                intent.putExtra("PcName", info.name)//name
                // Passes the decoded certificate bytes, not the Base64 text.
                intent.putExtra("ServerCert", decodedBytes)
                context.startActivity(intent)
                // This cancels the calling queue job too, but nothing after it suspends, so the
                // remaining lines still run.
                closeQuit()
                listener("cleanDialog")
            } else {
                listener("showNetError")
            }

        }catch (e: Exception){
            Log.e("getUuid","ServerCert Exception= $e")
            listener("showNetError")
        }
    }

    /**
     * 进入游戏
     */
    @RequiresApi(Build.VERSION_CODES.O)
    suspend fun startGame(item: NvApp, listener: (String) -> Unit) {
        Log.e("zying", "startGame test")
        // A second call within 1000 ms is dropped and also resets the timestamp, so a run of fast
        // taps keeps being rejected until a 1 s pause.
        if(System.currentTimeMillis() - clickGameTime < 1000){//限流处理，防暴击
            Log.e("zying", "startGame 拦截")
            clickGameTime = System.currentTimeMillis()
            return
        }
        clickGameTime = System.currentTimeMillis()
        listener("showDialog")

        // Card info is fetched on IO; if the response cannot be parsed the result is null, which
        // shows the retry toast.
        val bean = withContext(Dispatchers.IO) {
            val api = Api.getInstance()
            val response = api.httpGet(UrlConstant.COIN_INFO)
            // 解析数据
            try {
                Gson().fromJson(response.toString(), ComputerCardBean::class.java)
            } catch (e: Exception) {
                null
            }
        }
        listener("cleanDialog")
        if(bean == null){
            ToastUtils.showToast(context,"网络获取异常，请重试")
        }else{
            CardSelectDialog(context,bean){
                // Dialog result codes: -2 shows loading, -1 means not enough play time, -3 clears
                // loading, and any other value starts queue polling.
                when(it.toInt()){
                    -2 -> {
                        listener("showDialog")
                    }
                    -1 -> {
                        ToastUtils.showToast(context,"游戏时长不足，请充值")
                    }
                    -3 -> {
                        listener("cleanDialog")
                    }
                    else -> {
                        // Resetting the timestamp here makes startGame ignore taps for 1 s after a
                        // card is chosen.
                        clickGameTime = System.currentTimeMillis()
                        listener("showDialog")
                        getGameInfo(item,listener)
                    }
                }
            }.show()
        }
    }
}
