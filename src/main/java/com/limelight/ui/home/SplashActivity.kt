package com.limelight.ui.home

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.limelight.BaseActivity
import com.limelight.GameApplication
import com.limelight.R
import com.limelight.databinding.ActivitySplashBinding
import com.limelight.http.Api
import com.limelight.ui.login.LoginActivity
import com.limelight.utils.AppUtils
import com.limelight.utils.FileUtils
import com.limelight.utils.NetWorkUtils
import com.limelight.utils.SpUtils
import com.limelight.view.dialog.PrivacyAgreeDialog
import kotlinx.coroutines.launch
import org.json.JSONObject

class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    override fun addListener() {

    }

    override fun getLayoutView(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
    }

    override fun initView() {
        if (SpUtils.getBoolean("privacy_key", false)) {
            goHome()
        } else {
            PrivacyAgreeDialog(this) {
                if ("agree" == it) {
                    SpUtils.putBoolean("privacy_key", true)
                    GameApplication.getInstance()?.initSdk()
                    goHome()
                } else if ("cancel" == it) {
                    finish()
                } else {
                    goPrivacy(it)
                }
            }.show()
        }
    }

    private fun getFileUid() {
        try {
            AppUtils.setUserId("USER_ID_PLACEHOLDER")
            SpUtils.putString("aes_key", "AES_KEY_PLACEHOLDER")
            SpUtils.putString(
                "jwt",
                "JWT_PLACEHOLDER"
            )
        } catch (e: Exception) {

        }
    }

    private fun getUserInfo(): String? {
        try {
            val res = Api.getInstance()
                .httpGet("/member/tk?device_id=" + AppUtils.getImei(this))
            if (res != null) {
                val member = res.optString("member")
                return setUserInfo(member)
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun goHome() {
        val intent = if (!AppUtils.isLogin()) Intent(
            this,
            LoginActivity::class.java
        ) else Intent(
            this,
            HomeActivity::class.java
        )
        startActivity(intent)
        finish()
    }

    private fun goPrivacy(url: String) {
        lifecycleScope.launch {
            showDialog()
            NetWorkUtils.loadWebContent(this@SplashActivity, url) {
                cleanDialog()
            }
        }
    }

    private fun setUserInfo(member: String): String? {
        try {
            val member1 = AppUtils.decode(member)
            val jsonObject = JSONObject(member1)
            val uid = jsonObject.getString("uid")
            if (TextUtils.isEmpty(uid)) return null
            val aseKey = jsonObject.getString("aes_key")
            val jwt = jsonObject.getString("jwt")
            AppUtils.setUserId(uid)
            SpUtils.putString("aes_key", aseKey)
            SpUtils.putString("jwt", jwt)
            SpUtils.putString("member_key", jwt)
            FileUtils.writeToExternalPublicStorage(this, "jinsu", member)
            return uid
        } catch (e: Exception) {
            return null;
        }
    }

    override fun isTransparentForWindow(): Boolean {
        return false;
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
