/*
 * Confirmation dialog that shows a caller-supplied message and cannot be closed with the back key;
 * cancel only closes it, while quit closes it and then runs the listener.
 */
package com.limelight.view.dialog

import android.content.Context
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R

class CommonTipsDialog(context: Context, private val tips: String, private val listener: () -> Unit) : BaseDialog(context) {

    override fun getCancelable(): Boolean {
        return false
    }

    override fun getLayoutResID(): Int {
        return R.layout.dialog_common_tips
    }

    override fun getWindowAnimationsResId(): Int {
        return R.style.DialogBottomTopAnimation
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvQuit).setOnClickListener {
            dismiss()
            // The listener runs after dismiss, so it sees the dialog already closed.
            listener.invoke()
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTips).text = tips
    }
}
