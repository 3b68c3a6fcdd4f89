/*
 * Base for dialogs that are configured through overridable getters. onCreate removes the title
 * bar, applies the cancel rules, and sets the content layout. It then sets the window's
 * background, type, animations, size and gravity, and only after that calls initView, initData and
 * initListener. Every getter has a default, and a value of -1 from getType or
 * getWindowAnimationsResId leaves that window setting unchanged.
 */
package com.limelight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

abstract class BaseDialog(context: Context) : Dialog(context) {

    /**
     * Holds the dialog's window once onCreate has run; it is null before that.
     */
    var mWindow: Window? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Requested before setContentView, because a window feature can only be requested
            // before content is added; any failure is logged and setup continues.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setCancelable(getCancelable())
        setCanceledOnTouchOutside(getCanceledOnTouchOutside())

        setContentView(getLayoutResID())

        mWindow = getWindow()
        mWindow?.setBackgroundDrawableResource(getBackgroundDrawableResourceId())
        val type: Int = getType()
        // -1 is the marker for "keep the window's own type"; any other value is applied as the
        // window type.
        if (type != -1) {
            mWindow?.setType(type)
        }
        val animationsId: Int = getWindowAnimationsResId()
        if (animationsId != -1) {
            mWindow?.setWindowAnimations(animationsId)
        }

        // The attributes are changed in place and then passed to onWindowAttributesChanged so the
        // window applies them. For example, the default getters give a wrap-content window centred
        // on screen.
        val layoutParams: WindowManager.LayoutParams? = mWindow?.getAttributes()
        layoutParams?.width = getWidth()
        layoutParams?.height = getHeight()
        layoutParams?.gravity = getGravity()

        onWindowAttributesChanged(layoutParams)

        // The hooks run after the window is fully configured, so the views from getLayoutResID are
        // already available.
        initView()
        initData()
        initListener()
    }


    abstract fun getLayoutResID(): Int

    /**
     * 背景色，这里默认一般都是透明的
     */
    open fun getBackgroundDrawableResourceId(): Int {
        return android.R.color.transparent
    }

    /**
     * WindowType 默认无
     */
    open fun getType(): Int {
        return -1
    }

    /**
     * gravity 居中
     */
    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * 获取宽，默认wrap_content
     */
    open fun getWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * 获取高，默认wrap_content
     */
    open fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * 是否可以被取消，用于onBackPress事件和软键盘上的返回按键
     * 默认可以 true
     */
    open fun getCancelable(): Boolean {
        return true
    }

    /**
     * 是否可以点外部取消
     * 默认可以 true
     */
    open fun getCanceledOnTouchOutside(): Boolean {
        return true
    }

    open fun getWindowAnimationsResId(): Int {
        return -1
    }

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()


}
