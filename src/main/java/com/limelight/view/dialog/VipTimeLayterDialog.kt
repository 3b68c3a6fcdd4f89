/*
 * Shows a tips dialog with the given text that back does not close. Each of its two buttons
 * dismisses it and then reports the choice to the listener as "cancel" or "ok".
 */
package com.limelight.view.dialog

import android.content.Context
import android.widget.TextView

import com.limelight.BaseDialog
import com.limelight.R

class VipTimeLayterDialog(
    context: Context,
    private val tips: String,
    private val listener: (String) -> Unit
): BaseDialog(context) {
    override fun getWindowAnimationsResId() = R.style.DialogBottomTopAnimation

    override fun getCancelable() = false

    override fun getLayoutResID() = R.layout.dialog_common_tips

    override fun initListener() {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
            listener.invoke("cancel")
        }
        findViewById<TextView>(R.id.tvQuit).setOnClickListener {
            dismiss()
            listener.invoke("ok")
        }
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvTips).text = tips
    }
}
