/*
 * Shared helpers: AES-GCM string encryption with a random 12-byte IV placed before the ciphertext
 * in Base64; token, user id and one-time flags kept through SpUtils; timestamp formatting; and
 * view helpers for keyboards, XRecyclerView setup and opening BaseWebActivity. decode always uses
 * GLOBAL_KEY, so it reverses only encode output made with that key and not URL-encoded. getImei
 * runs encode and stores what it returns. needShowGuide and closeSteamTip flip stored flags to
 * false, which later reads then see.
 */
package com.limelight.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.limelight.GameApplication
import com.limelight.R
import com.limelight.base.BaseWebActivity
import com.limelight.http.UrlConstant
import java.lang.reflect.Type
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AppUtils {

    private const val GCM_IV_LENGTH = 12 // GCM推荐的IV长度为12字节
    private const val GCM_TAG_LENGTH = 16 // GCM的Tag长度为16字节

    /**
     * AES key for decode and getImei; Cipher.init accepts it only if its UTF-8 form is 16, 24 or
     * 32 bytes long.
     */
    const val GLOBAL_KEY = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER"
    /**
     * Always appends 1 to blockSize bytes, each equal to the count: 13 bytes with block 16 gets
     * three 0x03 bytes, and 16 bytes gets a full extra block of 0x10.
     */
    private fun pkcs7Pad(data: ByteArray, blockSize: Int): ByteArray {
        val padLen = blockSize - (data.size % blockSize)
        val padding = ByteArray(padLen) { padLen.toByte() }
        return data + padding
    }

    /**
     * Takes the last byte as the pad length and drops that many bytes; an empty array makes last()
     * throw.
     */
    private fun pkcs7Unpad(data: ByteArray): ByteArray {
        val padLen = data.last().toInt()
        return data.copyOfRange(0, data.size - padLen)
    }

    /**
     * Absolute URLs pass through, and the prefix check also matches https; other paths join
     * BASE_IMG with exactly one slash, so "a.png" and "/a.png" both become BASE_IMG + "/a.png".
     */
    fun checkImgUrl(url:String):String{
        return if(url.startsWith("http")){
            url
        }else if(url.startsWith("/")){
            UrlConstant.BASE_IMG + url
        }else{
            UrlConstant.BASE_IMG +"/"+ url
        }
    }

    /**
     * Turns off the flag that needShowSteamTips reads, which defaults to true.
     */
    fun closeSteamTip(){
        SpUtils.putBoolean("show_steam_tips",false)
    }

    fun createRvManage(context: Context,isVertical:Boolean=true):LinearLayoutManager{
        return LinearLayoutManager(context,if(isVertical) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,false)
    }

    /**
     * Expects Base64 of the IV followed by the ciphertext and the GCM tag, as encode writes when
     * needUrl is false; a wrong key, altered data or malformed Base64 throws inside the try and
     * yields null.
     */
    fun decode(encodedText: String): String? {
        try {
            val encryptedData = android.util.Base64.decode(encodedText, Base64.NO_WRAP)

            // 提取IV和密文
            val iv = ByteArray(GCM_IV_LENGTH)
            // Input shorter than 12 bytes gives a negative size here, which throws and is caught,
            // so the method returns null.
            val cipherText = ByteArray(encryptedData.size - GCM_IV_LENGTH)
            System.arraycopy(encryptedData, 0, iv, 0, GCM_IV_LENGTH)
            System.arraycopy(encryptedData, GCM_IV_LENGTH, cipherText, 0, cipherText.size)

            // 初始化Cipher
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")

            val secretKeySpec = SecretKeySpec(AppUtils.GLOBAL_KEY.toByteArray(StandardCharsets.UTF_8), "AES")
            // The tag length is given in bits, so 16 bytes becomes 128.
            val params = GCMParameterSpec(GCM_TAG_LENGTH * 8, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, params)

            // 解密
            val plainText = cipher.doFinal(cipherText)
            return String(plainText, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            Log.e("encode", "解密失败" + e)
        }
        return null
    }

    /**
     * Each call draws a fresh random IV, so the same id gives different output every time; any
     * failure, such as a key whose UTF-8 length is not 16, 24 or 32, returns null.
     */
    fun encode(id: String, key: String, needUrl: Boolean = true): String? {
        try {
            // 生成IV
            val iv = ByteArray(GCM_IV_LENGTH)
            SecureRandom().nextBytes(iv)

            // 初始化Cipher
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            val params = GCMParameterSpec(GCM_TAG_LENGTH * 8, iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, params)


            val plainText = id.toByteArray(StandardCharsets.UTF_8)
            // 加密
            val cipherText = cipher.doFinal(plainText)
            val encryptedData = ByteArray(iv.size + cipherText.size)
            System.arraycopy(iv, 0, encryptedData, 0, iv.size)
            System.arraycopy(cipherText, 0, encryptedData, iv.size, cipherText.size)

            // 转换为Base64
            val base64Encoded = android.util.Base64.encodeToString(encryptedData, Base64.NO_WRAP)
            Log.e("encode", "base64Encoded = ${base64Encoded}")
            // Base64 may contain +, / and =, which URL encoding turns into %2B, %2F and %3D;
            // decode needs the plain form.
            if (needUrl) {
                //转成urlEncode
                val urlCode = URLEncoder.encode(base64Encoded, StandardCharsets.UTF_8.name())
                Log.e("encode", "urlCode = ${urlCode}")
                return urlCode
            }
            return base64Encoded
        } catch (e: Exception) {
            Log.e("encode", "加密或编码失败" + e)
        }
        return null
    }

    /**
     * Falls back to 1 when the lookup fails, including when GameApplication.instance is null and
     * !! throws.
     */
    fun getAppVersionCode(): Long {
        try {
            val packageManager: PackageManager = GameApplication.instance!!.packageManager
            val packageInfo = packageManager.getPackageInfo(GameApplication.instance!!.packageName, 0)
            // longVersionCode exists only from API 28; older releases expose the int versionCode.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Formats epoch milliseconds in the device's default time zone; "0", empty or non-numeric
     * input returns an empty string.
     */
    fun getDate(milliseconds: String): String {
        return try {
            if ("0" == milliseconds || TextUtils.isEmpty(milliseconds)) {
                ""
            } else {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val date = Date(milliseconds.toLong())
                sdf.format(date)
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same rules as getDate, but the pattern stops at minutes.
     */
    fun getDateMinutes(milliseconds: String): String {
        return try {
            if ("0" == milliseconds || TextUtils.isEmpty(milliseconds)) {
                ""
            } else {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                val date = Date(milliseconds.toLong())
                sdf.format(date)
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Encrypts a fixed string with GLOBAL_KEY, saves the result under APP_IMEI_KEY and returns it;
     * because encode uses a random IV, each call stores a different value, and a failed encode
     * saves nothing and returns null.
     */
    fun getImei(context: Context):String?{
        val imei = AppUtils.encode("408B07E79B8269FEC3D5D3E6AB8ED163A6A380DC",GLOBAL_KEY)
        if(!TextUtils.isEmpty(imei)){
            imei?.let {
                SpUtils.putString(SpUtils.APP_IMEI_KEY,imei)
            }
           return imei
        }
        return null

    }

    // 按触摸点落在控件的左/右/上/下区域，映射为 A/D/W/S 键
    fun getInputId(inputId: Int, event: MotionEvent, view: View):Int {
        var inputId = inputId
        // Only 10000 is remapped; any other id is returned unchanged.
        if (inputId == 10000) {
            val width = view.width.toFloat()
            val height = view.height.toFloat()
            // Coordinates are scaled to 0..1 and the two diagonals split the view into four
            // triangles: x=0.1,y=0.5 gives A, x=0.9,y=0.5 gives D, and x=0.5,y=0.1 gives W.
            val x = event.x / width
            val y = event.y / height
            if (x < 0.5 && x < y && x < 1 - y) {
                inputId = KeyEvent.KEYCODE_A
            } else if (x > 0.5 && 1 - x < y && 1 - x < 1 - y) {
                inputId = KeyEvent.KEYCODE_D
            } else if (y < 0.5 && y < x && y < 1 - x) {
                inputId = KeyEvent.KEYCODE_W
            } else {
                inputId = KeyEvent.KEYCODE_S
            }
        }
        return inputId
    }

    /**
     * Returns the time left until the given epoch timestamp as days, hours and minutes, skipping
     * units that are zero; a past, "0" or unparseable value gives "0分钟".
     */
    fun getMillisToTime(milliseconds: String): String {
        try{
            val builder = StringBuilder()
            if ("0" == milliseconds) {
                return "0分钟"
            }
            val targetTime = milliseconds.toLong()
            val currentTime = System.currentTimeMillis()
            val timeDifference = targetTime - currentTime
            if (timeDifference <= 0) {
                return "0分钟"
            } else {
                val millisecondsInADay = 24 * 60 * 60 * 1000.toLong()
                val millisecondsInAnHour = 60 * 60 * 1000.toLong()
                val millisecondsInAMinute = 60 * 1000.toLong()
                // For a difference of 90,061,000 ms: 1 day, the remaining 3,661,000 ms gives 1
                // hour, and 61,000 ms gives 1 minute, so "1天1小时1分钟"; seconds are dropped.
                val days = timeDifference / millisecondsInADay
                val hours = timeDifference % millisecondsInADay / millisecondsInAnHour
                val minutes = timeDifference % millisecondsInAnHour / millisecondsInAMinute
                if (days > 0) {
                    builder.append("$days" + "天")
                }
                if (hours > 0) {
                    builder.append("$hours" + "小时")
                }
                // Minutes are written when non-zero, or when days and hours are both zero, so a
                // gap under a minute still reads "0分钟"; exactly 2 days gives just "2天".
                if (minutes > 0 || days == 0L && hours == 0L) {
                    builder.append("$minutes" + "分钟")
                }
            }
            return builder.toString()
        }catch(e:Exception){
            return "0分钟"
        }
    }

    /**
     * Logs the MD5, SHA1 and SHA256 results from SignatureUtils.getSignature and returns nothing.
     */
    fun getSignerInfo(context: Context){
        val md5 = SignatureUtils.getSignature(context,"MD5")
        val sha1 = SignatureUtils.getSignature(context,"SHA1")
        val sha256 = SignatureUtils.getSignature(context,"SHA256")
        Log.e("getSignerInfo","md5=$md5,sha1=$sha1,sha256=$sha256")
    }

    /**
     * The token and user id are read and written only through these SpUtils keys; isLogin counts
     * any non-empty stored token as logged in.
     */
    fun getToken():String{
        return SpUtils.getString(SpUtils.TOKEN_KEY)
    }

    /**
     * The anonymous TypeToken subclass keeps the reified generic type, so
     * getTypeToken<List<String>>() gives a Type that Gson can use for a parameterized list.
     */
    inline fun <reified E> getTypeToken(): Type {
        return object : TypeToken<E>() {}.type
    }

    fun getUserId():String{
        return SpUtils.getString(SpUtils.UID_KEY)
    }

    /**
     * Focus is cleared first, then the field's window token is used to close the input method.
     */
    fun hideSoftKeyboard(editText: EditText){
        editText.clearFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * 初始化recycleView
     */
    fun initXRecycleView(xRecyclerView: XRecyclerView, refresh:Boolean, loadMore:Boolean) {
        // Header styling runs only when refresh is true; otherwise pull-to-refresh is switched off
        // and the header is left unchanged.
        if (refresh) {
            xRecyclerView.setRefreshProgressStyle(22) //修改刷新图案
            xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey) //修改下拉的箭头
            val iRefreshHeaderView = xRecyclerView.defaultRefreshHeaderView
            iRefreshHeaderView.setRefreshTimeVisible(true)
            iRefreshHeaderView.mMeasuredHeight = ScreenUtil.dp2px(xRecyclerView.context,68f) //调整下拉刷新的高度
            // Text colors depend on view ids inside the library header; a failed lookup is
            // swallowed so the rest of the setup still runs.
            try{
                    val lastTime = iRefreshHeaderView.findViewById<TextView>(com.jcodecraeer.xrecyclerview.R.id.last_refresh_time)
                    val refreshText = iRefreshHeaderView.findViewById<TextView>(com.jcodecraeer.xrecyclerview.R.id.refresh_status_textview)
                    lastTime.setTextColor(Color.parseColor("#D9D9D9"))
                    refreshText.setTextColor(Color.parseColor("#D9D9D9"))
            }catch (e:Exception){}
        } else {
            xRecyclerView.setPullRefreshEnabled(false) //禁止下拉刷新
        }
        if (loadMore) {
            xRecyclerView.setLoadingMoreEnabled(true) //开启加载更多功能
            xRecyclerView.setLoadingMoreProgressStyle(7) //修改加载更多图案
            val iRefreshFootView = xRecyclerView.defaultFootView
            try{
                // Treats the footer's second child as its text view; if the cast fails, only the
                // color change is skipped.
                val loadText = iRefreshFootView.getChildAt(1) as TextView
                loadText.setTextColor(Color.parseColor("#D9D9D9"))
            }catch (e:Exception){

            }
            iRefreshFootView.setLoadingHint("加载中")
            iRefreshFootView.setNoMoreHint("")
        } else {
            xRecyclerView.setLoadingMoreEnabled(false) //关闭加载更多功能
        }
    }

    fun isLogin():Boolean{
        return getToken().length>0
    }

    /**
     * Compares whole lowercase brand and manufacturer names, not substrings, so "meizu" matches
     * while "meizu-x" does not.
     */
    fun isMeiZu(): Boolean {
        val keyword = arrayOf("meizu", "魅族", "mz", "meilan")
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        for (i in keyword.indices) {
            if (keyword[i] == brand || keyword[i] == manufacturer) {
                return true
            }
        }
        return false
    }

    /**
     * Accepts 11 digits that start with 1 and then a digit from 3 to 9, e.g. 13800138000;
     * 12800138000 and any 10-digit number fail.
     */
    fun isPhone(phone:String):Boolean{
        try{
            return Regex("^1[3-9]\\d{9}$").matches(phone)
        }catch(e:Exception){
            return false
        }
    }

    /**
     * Sends the page as the "url" extra with "title"; jumpWebViewHtml sends raw markup under
     * "html" instead.
     */
    fun jumpWebView(context: Context,url:String,title:String=""){
        val intent = Intent(context, BaseWebActivity::class.java)
        intent.putExtra("url",url)
        intent.putExtra("title",title)
        context.startActivity(intent)
    }

    fun jumpWebViewHtml(context: Context,html:String,title:String=""){
        val intent = Intent(context, BaseWebActivity::class.java)
        intent.putExtra("html",html)
        intent.putExtra("title",title)
        context.startActivity(intent)
    }

    /**
     * The key includes the version code, so the guide shows once per installed version: the first
     * call returns true and stores false, and later calls return false until the version changes.
     */
    fun needShowGuide():Boolean{
        val key = "${SpUtils.GUIDE_KEY}${getAppVersionCode()}"
        val showGuide = SpUtils.getBoolean(key,true)
        if(showGuide){
            SpUtils.putBoolean(key,false)
        }
        return showGuide
    }

    fun needShowSteamTips():Boolean{
        return SpUtils.getBoolean("show_steam_tips",true)
    }

    fun saveToken(token:String){
        SpUtils.putString(SpUtils.TOKEN_KEY,token)
    }

    fun setUserId(userId:String){
        SpUtils.putString(SpUtils.UID_KEY,userId)
    }

    /**
     * Focus is requested first because the input method opens only for a focused view;
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    fun showSoftKeyboard(editText: EditText){
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
