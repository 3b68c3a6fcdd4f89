/*
 * Base for data-bound fragments. onAttach keeps the host activity, onCreate optionally registers
 * with EventBus and builds a loading dialog from that activity, and onCreateView takes the binding
 * from the subclass. onViewCreated then runs initView, initData and addListener. showDialog and
 * cleanDialog act on the shared dialog only while the host is not finishing, and onDestroy
 * unregisters from EventBus and dismisses the dialog.
 */
package com.limelight.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.limelight.bean.EventBusBean
import com.limelight.utils.DialogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<BT : ViewDataBinding> : Fragment() {
    protected var isViewCreated = false
    private var mDialog: Dialog? = null
    protected lateinit var mBinding: BT
    protected var mActivity: Activity? = null
    var needEventBus = false
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needEventBus = needEventBus()
        if (needEventBus) {
            EventBus.getDefault().register(this)
        }
        // Relies on onAttach having set mActivity already; the fragment lifecycle calls onAttach
        // before onCreate.
        init()
    }

    private fun init() {
        if (mDialog == null) {
            mDialog = DialogUtils.createLoadingDialog(mActivity!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The subclass must return a non-null binding, because a null one throws here.
        mBinding = onCreateViewBinding(inflater, container)!!

        return mBinding.root
    }

    /**
     * 是否需要注册eventbus
     */
    open fun needEventBus(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventBusData(eventBusBean: EventBusBean) {
    }

    /**
     * binding初始化
     */
    protected abstract fun onCreateViewBinding(
        inflater: LayoutInflater?,
        parent: ViewGroup?
    ): BT?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets subclasses check whether onViewCreated has run.
        isViewCreated = true
        initView(view)
        initData()
        addListener()
    }

    protected abstract fun initView(view: View?)
    protected abstract fun initData()
    protected abstract fun addListener()


    /**
     * 展示dialog
     */
    fun showDialog() {
        try {
            // Does nothing when the dialog or host is missing or the host is finishing, and does
            // not show a dialog that is already visible.
            if (mDialog != null && mActivity != null && !mActivity!!.isFinishing) {
                if (!mDialog!!.isShowing) {
                    mDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 取消dialog
     */
    fun cleanDialog() {
        try {
            if (mDialog != null && mActivity != null && !mActivity!!.isFinishing) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            // After a failed dismiss the reference is dropped. Because init only runs in onCreate,
            // later showDialog calls then do nothing.
            e.printStackTrace()
            mDialog = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration in onCreate, using the cached flag.
        if (needEventBus) {
            EventBus.getDefault().unregister(this)
        }
        if (null != mDialog) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
    }
}
