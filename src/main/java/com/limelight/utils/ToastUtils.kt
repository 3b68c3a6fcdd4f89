package com.limelight.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showErrorNet(context: Context) {
        showToast(context, "网络异常，请检查网络")
    }

    fun showErrorCode(context: Context) {
        showToast(context, "验证码错误")
    }
}
