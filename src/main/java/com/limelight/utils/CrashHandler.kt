/*
 * Replaces the process-wide uncaught exception handler so that any crash is written up before the
 * app ends. init must be called first, because it sets the lateinit context that every later step
 * reads; it also keeps the previous handler in defaultHandler. On a crash, uncaughtException
 * builds a text report, saves it under the app's files directory, shows a toast from a separate
 * thread, waits two seconds and then kills the process. INSTANCE is the single instance, built
 * lazily on first access.
 */
package com.limelight.utils

import android.content.Context
import android.os.Build
import android.os.Looper
import android.widget.Toast
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    // 上下文
    private lateinit var context: Context

    // 默认的异常处理器
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    // 收集异常信息
    private fun collectCrashInfo(throwable: Throwable): String {
        val crashInfo = StringBuilder()

        // 捕获堆栈信息
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        // Prints each throwable in the cause chain in turn into the same buffer, starting with the
        // one that was caught.
        var cause: Throwable? = throwable
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        val result = writer.toString()
        printWriter.close()

        // 设备和应用信息
        crashInfo.append("Android版本：${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n")
        crashInfo.append("设备型号：${Build.MANUFACTURER} ${Build.MODEL}\n")
        crashInfo.append(
            "APP版本：${context.packageManager.getPackageInfo(context.packageName, 0).versionName} " +
                    "(${context.packageManager.getPackageInfo(context.packageName, 0).versionCode})\n"
        )
        crashInfo.append(
            "崩溃时间：${
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA
                ).format(Date())
            }\n"
        )
        crashInfo.append("异常堆栈：\n$result")

        return crashInfo.toString()
    }

    // 保存异常日志到本地文件
    private fun saveCrashLogToFile(crashLog: String) {
        try {
            val crashDir = File(context.filesDir, "crash")
            if (!crashDir.exists()) {
                crashDir.mkdirs()
            }
            val timestamp =
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
            // Names have one-second resolution, so two crashes in the same second use the same
            // file name, and FileWriter replaces the earlier report.
            val crashFile = File(crashDir, "crash_$timestamp.txt")
            FileWriter(crashFile).use { writer ->
                writer.write(crashLog)
            }
        } catch (e: Exception) {
            // An I/O failure is only printed, so the handler still goes on to the toast and the
            // exit.
            e.printStackTrace()
        }
    }

    // 显示提示给用户
    private fun showCrashTip() {
        // Toast needs a Looper on its thread. A thread of its own gets one whether the crash came
        // on the main thread, which has one already, or on a worker; loop() blocks only that
        // thread, so the crashing thread goes on to end the process.
        Thread {
            Looper.prepare()
            Toast.makeText(context, "抱歉，应用出现异常，即将重启", Toast.LENGTH_LONG).show()
            Looper.loop()
        }.start()
    }

    private fun uploadCrashLogToServer(crashLog: String) {

    }

    fun init(context: Context) {
        this.context = context.applicationContext
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val crashLog = collectCrashInfo(throwable)
        saveCrashLogToFile(crashLog)
        showCrashTip()
        // Gives the toast thread two seconds to show its message before the process is killed.
        Thread.sleep(2000)
        android.os.Process.killProcess(android.os.Process.myPid())
        // Runs only if killProcess returns, and ends the JVM with status 1.
        exitProcess(1)
    }

    companion object {
        val INSTANCE: CrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CrashHandler() }
    }
}
