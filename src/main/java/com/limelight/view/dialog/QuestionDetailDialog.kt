/*
 * Shows a bottom-anchored dialog with a title and an HTML fragment that closes on back, on an
 * outside touch or on its close icon. initView places the fragment inside a full HTML page with
 * fixed viewport and CSS rules. It loads that page from a string into a WebView. onStop stops and
 * destroys that WebView.
 */
package com.limelight.view.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R

class QuestionDetailDialog(
    context: Context,
    private val title: String,
    private val contentHtml: String,
) : BaseDialog(context) {

    override fun getWindowAnimationsResId() = R.style.DialogBottomTopAnimation

    override fun getGravity() = Gravity.BOTTOM

    override fun getCanceledOnTouchOutside() = true

    override fun getCancelable() = true

    override fun getWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutResID() = R.layout.dialog_question_detail

    override fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun initView() {
        // A non-empty title is shown as given. An empty title falls back to the fixed label "详情".
        findViewById<TextView>(R.id.tvTitle).text =
            if (title.isNotEmpty()) title else "详情"
        val webView = findViewById<WebView>(R.id.webView)
        // 配置 WebView
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Wide viewport and overview mode together make the WebView honor the meta viewport below,
        // so the page lays out at the device width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "UTF-8"
        // 透明背景
        webView.setBackgroundColor(Color.TRANSPARENT)

        // 构建完整的 HTML 内容
        val fullHtml = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <style>
                    body {
                        margin: 0;
                        padding: 16px;
                        color: #222222;
                        font-size: 14px;
                        line-height: 1.6;
                        word-wrap: break-word;
                        background-color: transparent;
                    }
                    img {
                        max-width: 100% !important;
                        height: auto !important;
                        display: block;
                        margin: 8px 0;
                        border-radius: 4px;
                    }
                    p {
                        margin: 8px 0;
                    }
                </style>
            </head>
            <body>
                $contentHtml
            </body>
            </html>
        """.trimIndent()

        // The base URL and history URL are both null. The "utf-8" encoding matches
        // defaultTextEncodingName set above.
        webView.loadDataWithBaseURL(
            null,
            fullHtml,
            "text/html",
            "utf-8",
            null
        )
    }

    override fun onStop() {
        super.onStop()
        try {
            // The safe call skips cleanup when the view is not found. The catch keeps any error
            // from stopLoading or destroy out of onStop and only prints it.
            findViewById<WebView>(R.id.webView)?.apply {
                stopLoading()
                destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
