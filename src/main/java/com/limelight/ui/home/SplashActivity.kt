/*
 * Decides where the app goes after launch: once the privacy agreement is stored as accepted it
 * routes straight to login or home, otherwise it shows the agreement dialog first. The dialog
 * callback hands back a string that is either "agree", "cancel" or any other value, which is
 * treated as a link to load. Accepting saves the flag and initialises the SDK before routing, so
 * later launches skip the dialog. getUserInfo and setUserInfo fetch a member payload for this
 * device and store its uid, AES key and JWT.
 */
package com.limelight.ui.home

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.limelight.BaseActivity
import com.limelight.GameApplication
import com.limelight.R
import com.limelight.databinding.ActivitySplashBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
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
        // The flag defaults to false, so a first launch or cleared preferences always shows the
        // dialog.
        if (SpUtils.getBoolean(SpUtils.PRIVACY_KEY, false)) {
            goHome()
        } else {
            PrivacyAgreeDialog(this) {
                if ("agree" == it) {
                    // Saving the flag before navigating means the next launch takes the branch
                    // above.
                    SpUtils.putBoolean(SpUtils.PRIVACY_KEY, true)
                    GameApplication.getInstance()?.initSdk()
                    goHome()
                } else if ("cancel" == it) {
                    finish()
                } else {
                    // The splash stays open while the link loads.
                    goPrivacy(it)
                }
            }.show()
        }
    }

    /**
     * Any exception is swallowed, so a failure partway through leaves only the earlier writes
     * applied.
     */
    private fun getFileUid() {
        try {
            AppUtils.setUserId("USER_ID_PLACEHOLDER")
            SpUtils.putString(SpUtils.AES_KEY, "AES_KEY_PLACEHOLDER")
            SpUtils.putString(
                SpUtils.JWT_KEY,
                "JWT_PLACEHOLDER"
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the uid that setUserInfo stored, or null when the response is null, the request
     * throws or parsing fails.
     */
    private fun getUserInfo(): String? {
        try {
            val res = Api.getInstance()
                .httpGet(UrlConstant.USERINFO + AppUtils.getImei(this))
            if (res != null) {
                val member = res.optString("member")
                return setUserInfo(member)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * finish removes the splash from the back stack, so Back does not return to it.
     */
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
            // The loading dialog is cleared only in the completion callback, so it covers the
            // whole load.
            showDialog()
            NetWorkUtils.loadWebContent(this@SplashActivity, url) {
                cleanDialog()
            }
        }
    }

    /**
     * All reads come before any write, and getString throws on a missing key, so an incomplete
     * payload or an empty uid returns null with nothing stored. The raw, undecoded member string,
     * not the decoded JSON, is what gets written to public storage.
     */
    private fun setUserInfo(member: String): String? {
        try {
            val memberJson = AppUtils.decode(member)
            val jsonObject = JSONObject(memberJson)
            val uid = jsonObject.getString("uid")
            if (TextUtils.isEmpty(uid)) return null
            val aesKey = jsonObject.getString("aes_key")
            val jwt = jsonObject.getString("jwt")
            AppUtils.setUserId(uid)
            SpUtils.putString(SpUtils.AES_KEY, aesKey)
            SpUtils.putString(SpUtils.JWT_KEY, jwt)
            SpUtils.putString(SpUtils.MEMBER_KEY, jwt)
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
