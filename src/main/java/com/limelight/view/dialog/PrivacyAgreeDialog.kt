/*
 * Privacy consent dialog that reports each tap to the listener as a string. The two links report a
 * fixed label each and keep the dialog open, while cancel and agree close it first and then report
 * "cancel" or "agree".
 */
package com.limelight.view.dialog

import android.content.Context
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R

class PrivacyAgreeDialog(context: Context, private val listener: (agree: String) -> Unit) : BaseDialog(context) {

    /**
     * With outside touches and the back key both disabled, cancel and agree are the only ways to
     * close the dialog.
     */
    override fun getCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getCancelable(): Boolean {
        return false
    }

    override fun getLayoutResID(): Int {
        return R.layout.dialog_privacy_agree
    }

    override fun getWindowAnimationsResId(): Int {
        return R.style.DialogBottomTopAnimation
    }

    override fun initData() {

    }

    override fun initListener() {
        // The link taps do not dismiss, so the user returns to this dialog after viewing an
        // agreement.
        findViewById<TextView>(R.id.tvYhxy).setOnClickListener {
            listener.invoke("用户协议")
        }
        findViewById<TextView>(R.id.tvYsxy).setOnClickListener {
            listener.invoke("隐私协议")
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            listener.invoke("cancel")
        }
        findViewById<TextView>(R.id.tvQuit).setOnClickListener {
            dismiss()
            listener.invoke("agree")
        }
    }

    override fun initView() {

    }
}
