/*
 * Base for data-bound activities. onCreate applies the optional transparent status bar, registers
 * with the default EventBus if the subclass asks, inflates the layout through DataBindingUtil, and
 * then calls initView, initData and addListener in that order. So binding is ready before any of
 * the three runs. A loading dialog is created on first use and shared by showDialog,
 * isDialogShowing and cleanDialog. onDestroy undoes both the EventBus registration and the dialog.
 */
package com.limelight

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.limelight.bean.EventBusBean
import com.limelight.utils.DialogUtils
import com.limelight.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity<T : ViewDataBinding> : AppCompatActivity() {
    /**
     * Assigned in onCreate before the init hooks run, so reading it any earlier throws because it
     * is lateinit.
     */
    protected lateinit var binding: T
    protected var dialog: Dialog? = null
    /**
     * Caches the result of needEventBus(), so onDestroy unregisters exactly when onCreate
     * registered, even if the override would answer differently later.
     */
    var needEventBus = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTransparentForWindow()) {
            StatusBarUtil.setTransparentForWindow(this)
        }
        needEventBus = needEventBus()
        if (needEventBus) {
            EventBus.getDefault().register(this)
        }
        // The content view must exist before initView, so that binding and findViewById lookups in
        // the hooks succeed.
        binding = DataBindingUtil.setContentView(this, getLayoutView())
        initView()
        initData()
        addListener()
    }

    /**
     * 是否需要注册eventbus
     */
    open fun needEventBus(): Boolean {
        return false
    }

    /**
     * Called on the main thread for each EventBusBean posted while this activity is registered;
     * the default ignores it and subclasses override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventBusData(eventBusBean: EventBusBean) {
    }

    /**
     * 是否沉浸式状态栏
     */
    abstract fun isTransparentForWindow(): Boolean
    abstract fun initView()
    abstract fun getLayoutView(): Int
    abstract fun initData()
    abstract fun addListener()


    /**
     * 设置标题及返回键监听
     *
     * @param right 右侧标题（比如保存），不设置默认不显示
     */
    fun setTitleAndBack(title: String, right: String = "") {
        // The layout must contain tvTitle, ivBack and tvRight; if any is missing, the lookup
        // returns null and the property access throws.
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        val tvRight = findViewById<TextView>(R.id.tvRight)
        // An empty right text, which is the default, hides tvRight. For example,
        // setTitleAndBack("Settings") hides it, while setTitleAndBack("Settings", "Save") shows
        // "Save".
        if (TextUtils.isEmpty(right)) {
            tvRight.visibility = View.GONE
        } else {
            tvRight.visibility = View.VISIBLE
            tvRight.text = right
        }
    }

    /**
     * 展示dialog
     */
    open fun showDialog() {
        // The dialog is built once and reused by later calls until onDestroy clears it.
        if (dialog == null) {
            dialog = DialogUtils.createLoadingDialog(this)
        }
        // Nothing is shown while the activity is finishing, and a dialog that is already visible
        // is not shown again.
        if (!isFinishing && !isDialogShowing()) {
            dialog?.show()
        }
    }

    open fun isDialogShowing(): Boolean =
        if (null != dialog) {
            dialog!!.isShowing
        } else {
            false
        }

    /**
     * 取消dialog
     */
    open fun cleanDialog() {
        try {
            // A failure to dismiss is only logged, and the dialog reference is kept for later
            // reuse.
            if (!isFinishing && dialog != null) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (needEventBus) {
            EventBus.getDefault().unregister(this)
        }
        // Dismisses the dialog if it is visible, cancels it, and drops the reference so the
        // destroyed activity's dialog is no longer held.
        if (dialog != null) {
            if (isDialogShowing()) {
                dialog!!.dismiss()
            }
            dialog?.cancel()
            dialog = null
        }
    }
}
