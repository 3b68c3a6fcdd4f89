/*
 * Web page activity driven by intent extras. initView sets the title from "title", using a fixed
 * fallback when it is empty. It then configures the WebView for JavaScript, zoom and a wide
 * viewport, and loads "url" if present, or otherwise the "html" extra as inline markup. Back first
 * steps through the WebView's history, and the WebView follows the activity's resume, pause and
 * destroy.
 */
package com.limelight.base

import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.BaseWebActivityBinding

class BaseWebActivity : BaseActivity<BaseWebActivityBinding>() {
    override fun isTransparentForWindow(): Boolean {
        return true
    }

    override fun initView() {
        var title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        val html = intent.getStringExtra("html")
        if (TextUtils.isEmpty(title)) {
            title = "示例平台"
        }
        setTitleAndBack(title!!)
        binding.web.settings.apply {
            //启用JavaScript
            setJavaScriptEnabled(true);
            useWideViewPort = true
            loadWithOverviewMode = true
            //支持缩放
            setSupportZoom(true);
            //内部提供放大和缩小控件
            builtInZoomControls = true;
            //隐藏放大缩小按钮
            displayZoomControls = false;
            //默认缓存策略
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptCanOpenWindowsAutomatically = true;
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }

        // A plain WebViewClient makes link navigation load inside this WebView instead of being
        // handed to another app.
        binding.web.setWebViewClient(WebViewClient())

        if (!TextUtils.isEmpty(url)) {
            binding.web.loadUrl(url!!)
        } else {
            html?.let {
                // Loads the markup as UTF-8 HTML with no base URL. When neither url nor html is
                // given, nothing is loaded.
                binding.web.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
            }
        }
    }

    override fun addListener() {
    }

    override fun getLayoutView(): Int {
        return R.layout.base_web_activity
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        // For example, after following two links, pressing back twice returns to the first page
        // and a third press closes the activity.
        if (binding.web.canGoBack()) {
            binding.web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.web.onResume()
    }

    override fun onPause() {
        // The WebView is paused before the superclass pause runs.
        binding.web.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base class tears down EventBus and the dialog.
        binding.web.destroy()
        super.onDestroy()
    }
}
