/*
 * Application entry point that stores itself in a static instance and installs the crash handler.
 * It registers the app id with the WeChat open SDK only when the stored privacy flag is already
 * true; otherwise initSdk is left to callers.
 */
package com.limelight

import android.app.Application
import com.limelight.bean.Contants
import com.limelight.utils.CrashHandler
import com.limelight.utils.SpUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class GameApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this;
        CrashHandler.INSTANCE.init(this)
        if (SpUtils.getBoolean(SpUtils.PRIVACY_KEY, false)){
            initSdk()
        }

    }

    fun initSdk(){
        val msgApi = WXAPIFactory.createWXAPI(this, Contants.appid, true)
        msgApi.registerApp(Contants.appid)
    }

    companion object {
        /**
         * Renames the property getter for the JVM, so it does not clash with the explicit
         * getInstance function.
         */
        @get:JvmName("instance")
        var instance: GameApplication? = null

        fun getInstance(): GameApplication? = instance
    }
}
