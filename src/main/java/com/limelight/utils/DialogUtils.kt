/*
 * Builds a centred loading dialog from the dialog_loading layout, using its dialog_loading_view as
 * the content. The dialog is sized to wrap that content and does not dim what is behind it.
 */
package com.limelight.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.limelight.R

object DialogUtils {
    @SuppressLint("InflateParams")
    fun createLoadingDialog(context: Context): Dialog? {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false)
        val loadNet = v.findViewById<LinearLayout>(R.id.dialog_loading_view)
        val dialog = Dialog(context, R.style.MyDialogStyle)
        // The back key can dismiss the dialog, but touches outside it cannot.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(
            loadNet, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        val win = dialog.window
        // The !! throws if the dialog has no window, so the nullable return type never actually
        // carries null.
        val lp = win!!.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.setGravity(Gravity.CENTER)
        win.attributes = lp
        win.setWindowAnimations(R.style.DialogBottomTopAnimation)
        // A dim amount of zero leaves the screen behind the dialog fully visible.
        win.setDimAmount(0f)
        return dialog
    }
}
