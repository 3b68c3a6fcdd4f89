/*
 * Shows an update dialog that cannot be cancelled by back or outside taps. setData stores the
 * description and update type, and initView reads them. The positive button hides itself, shows
 * the progress row at 0 and calls the listener with "ok". The caller then reports progress through
 * setProcess, which dismisses the dialog at 100 or more. The negative button dismisses the dialog
 * and is hidden when updateType is 1.
 */
package com.limelight.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.limelight.BaseDialog
import com.limelight.R

class RefreshDialog(context: Context, private var listener:(String)->Unit):BaseDialog(context = context) {

    private var progressBar: ProgressBar? = null
    private var indicate: TextView? = null
    private var llProgressBar:LinearLayout? = null
    /**
     * initView reads this only once, so a value set after initView has run never reaches the
     * negative button.
     */
    private var updateType = 0
    private var desc = ""
    private var linkUrl = ""

    override fun getLayoutResID(): Int {
        return R.layout.view_dialog_version_update
    }

    override fun initView() {

        val tvDesc = findViewById<TextView>(R.id.tvDesc)
        progressBar = findViewById<ProgressBar>(R.id.vu_progress)
        indicate = findViewById<TextView>(R.id.vu_progress_indicate)
        llProgressBar = findViewById<LinearLayout>(R.id.vu_progress_layout)
        val btnNegative = findViewById<TextView>(R.id.btn_negative)

        // An empty desc keeps the layout's default text.
        if (!desc.isNullOrEmpty()) tvDesc.text = desc

        if (updateType == 1){
            btnNegative.visibility = View.GONE
        }
    }

    /**
     * With these two overrides, the dialog closes only through dismiss, from the negative button
     * or from setProcess.
     */
    override fun getCancelable(): Boolean {
        return false
    }
    override fun getCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getWindowAnimationsResId(): Int {
        return R.style.DialogBottomTopAnimation
    }

    override fun initData() {
    }

    override fun initListener() {

        findViewById<TextView>(R.id.btn_positive).setOnClickListener {
            // Hiding the button prevents a second start, and setProcess(0) shows the progress row
            // before the first real update arrives.
            it.visibility = View.GONE
            setProcess(0)
            listener.invoke("ok")
        }
        findViewById<TextView>(R.id.btn_negative).setOnClickListener {
            dismiss()
        }
    }

    fun setData(desc: String, linkUrl: String, updateType: Int) {
        this.desc = desc
        this.linkUrl = linkUrl
        this.updateType = updateType
    }

    @SuppressLint("SetTextI18n")
    fun setProcess(position: Int){
        llProgressBar?.visibility = View.VISIBLE
        progressBar?.progress = position
        indicate?.text = "已下载$position%"
        findViewById<TextView>(R.id.btn_negative).text = "后台下载"
        if (position>=100){
            dismiss()
        }
    }

}
