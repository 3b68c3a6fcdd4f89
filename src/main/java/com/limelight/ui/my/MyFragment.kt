/*
 * Shows the signed-in user's profile (ID, short display name, coin balance) above a vertical menu
 * list built from parallel lists. Each menu row carries a jump type that decides whether a click
 * loads web content behind a progress dialog or opens the message notice screen. User info is
 * fetched on every resume and whenever the fragment is shown again. The cached ID is displayed at
 * once, then replaced by the server reply fetched on an IO thread. Logout overwrites the stored
 * token and restarts at the login screen.
 */
package com.limelight.ui.my

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.limelight.R
import com.limelight.base.BaseFragment
import com.limelight.bean.MyBean
import com.limelight.bean.UserInfo
import com.limelight.databinding.FragmentMyBinding
import com.limelight.http.Api
import com.limelight.http.UrlConstant
import com.limelight.ui.login.LoginActivity
import com.limelight.ui.msg.MsgNoticeActivity
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.utils.AppUtils
import com.limelight.utils.ClipboardUtils
import com.limelight.utils.NetWorkUtils
import com.limelight.utils.ToastUtils
import com.limelight.view.dialog.CommonTipsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MyFragment :
    BaseFragment<FragmentMyBinding>() {
    private var adapter: MyAdapter? = null
    private var type = 0
    private var userInfo: UserInfo? = null

    /**
     * These lists are read by the same index in initRecycleView, so tabUrls, jumpPage and
     * tabSource must be at least as long as tabName and keep the same order, or mapIndexed throws
     * an index error.
     */
    private val tabName = listOf("操作手册", "消息通知", "用户协议", "隐私协议", "联系我们")
    private val tabUrls = listOf("", "", "", "", "")
    /**
     * Each value must match a branch in jumpPage(); a row with any other value does nothing when
     * clicked.
     */
    private val jumpPage = listOf("web", "msgNotice", "web", "web", "web")
    private val tabSource = listOf(
        R.mipmap.ic_czsc, R.mipmap.ic_msg, R.mipmap.ic_yhxy,
        R.mipmap.ic_ysxy, R.mipmap.ic_lxwm
    )
    private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    override fun initView(view: View?) {
        initRecycleView()
    }

    override fun addListener() {
        // Copies whatever tvId shows at that moment, which setUserId keeps filled.
        mBinding.llCopy.setOnClickListener {
            ToastUtils.showToast(requireActivity(), "已复制")
            ClipboardUtils.copyText(requireActivity(), mBinding.tvId.text.toString())
        }
        mBinding.tvLogOut.setOnClickListener { showQuitDialog() }
        mBinding.ivScan.setOnClickListener {
            startActivity(Intent(requireActivity(), CustomerServiceActivity::class.java))
        }
        mBinding.tvGoPay.setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(),
                    PayCenterActivity2::class.java
                )
            )
        }
    }

    override fun initData() {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For this request code the hint is hidden whatever the outcome; scanning starts only when
        // the first result is granted, otherwise a toast asks for the camera permission.
        if (requestCode == 1001) {
            mBinding.videoHintTv.visibility = View.GONE
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan()
            } else {
                Toast.makeText(
                    requireActivity(),
                    "请授予相机权限以使用扫码功能",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun startScan() {}

    private fun initRecycleView() {
        mBinding.rv.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // The adapter hands back the clicked MyBean, and jumpPage routes it by its jumpType.
        adapter = MyAdapter {
            jumpPage(it)
        }
        mBinding.rv.adapter = adapter

        // Index 1, for example, becomes the row "消息通知" with ic_msg and jump type "msgNotice",
        // which opens MsgNoticeActivity.
        val data = tabName.mapIndexed { index, s ->
            MyBean().apply {
                name = s
                imgSource = tabSource[index]
                url = tabUrls[index]
                jumpType = jumpPage[index]
            }
        }
        adapter?.setDataList(data)
    }

    private fun jumpPage(item: MyBean) {
        when (item.jumpType) {
            "web" -> clickWebItem(item.name)
            "msgNotice" -> {
                startActivity(Intent(requireActivity(), MsgNoticeActivity::class.java))
            }
        }
    }

    private fun clickWebItem(name: String) {
        // The dialog stays up until the loader's callback runs cleanDialog, whatever result that
        // callback receives.
        showDialog()
        lifecycleScope.launch {
            NetWorkUtils.loadWebContent(requireActivity(), name) { _ ->
                cleanDialog()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not trigger onResume, so this refresh covers tab
        // switching.
        if (!hidden) loadUserInfo()
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val userId = AppUtils.getUserId()
        // Showing the locally stored ID first keeps the fields filled while the request runs.
        if (!TextUtils.isEmpty(userId)) setUserId(userId)

        lifecycleScope.launch {
            userInfo = withContext(Dispatchers.IO) { getUserInfo() }
            // A null result leaves the cached ID and the coin text unchanged.
            userInfo?.let {
                setUserId(it.uid)
                mBinding.tvCoins.text = it.coins.toString()
            }
        }
    }

    private fun setUserId(userId: String) {
        AppUtils.setUserId(userId)
        mBinding.tvId.text = userId
        // "1234567" gives "用户4567"; an ID of four characters or fewer is shown whole.
        mBinding.tvName.text = "用户" + if (userId.length > 4) userId.substring(userId.length - 4) else userId
    }

    private fun getCoupons(code: String): JSONObject? {
        val jsonObject = JSONObject()
        jsonObject.put("code", code)
        return Api.getInstance().httpPost(UrlConstant.SCAN_RESULT, jsonObject.toString(), true)
    }

    private fun getUserInfo(): UserInfo? {
        return try {
            val data = Api.getInstance().httpGet(UrlConstant.MY_INFO)
            // If httpGet returns null, the !! throws, and the catch turns that into null, the same
            // result as a reply without "member".
            if (!data?.has("member")!!) return null
            val jsonObject = data.getJSONObject("member")
            Gson().fromJson(jsonObject.toString(), UserInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun showQuitDialog() {
        // The passed action overwrites the saved token, opens login and finishes the host
        // activity, so Back does not return to this screen.
        CommonTipsDialog(requireActivity(), "确定要退出登录吗？") {
            AppUtils.saveToken("")
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
            requireActivity().finish()
        }.show()
    }

    override fun onCreateViewBinding(inflater: LayoutInflater?, parent: ViewGroup?): FragmentMyBinding {
        // The binding is not attached here; the fragment adds the returned root view to its
        // container itself.
        return FragmentMyBinding.inflate(inflater!!, parent, false)
    }
}
