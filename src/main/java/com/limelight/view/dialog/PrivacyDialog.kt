/*
 * Privacy consent dialog whose two links report a fixed label each to the listener and keep it
 * open, and whose agree button closes it and reports "agree".
 */
package com.limelight.view.dialog

import android.content.Context
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R

class PrivacyDialog(context: Context, private val listener: (agree: String) -> Unit) : BaseDialog(context) {

    /**
     * The back key cannot close it; outside-touch handling is left to BaseDialog.
     */
    override fun getCancelable(): Boolean {
        return false
    }

    override fun getLayoutResID(): Int {
        return R.layout.dialog_privacy
    }

    override fun getWindowAnimationsResId(): Int {
        return R.style.DialogBottomTopAnimation
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvYhxy).setOnClickListener {
            listener.invoke("用户协议")
        }
        findViewById<TextView>(R.id.tvYsxy).setOnClickListener {
            listener.invoke("隐私协议")
        }
        // Cancel closes the dialog without calling the listener, so the caller is told nothing
        // when the user declines.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvQuit).setOnClickListener {
            dismiss()
            listener.invoke("agree")
        }
    }

    override fun initView() {

    }
}
