/*
 * Keeps horizontal swipes on the banner from being taken by scrolling ancestors, while letting
 * vertical drags reach them. dispatchTouchEvent records where a touch starts and blocks
 * interception by RecyclerView, ViewPager or ViewPager2 ancestors. On each move it decides again
 * from the total offset since that point. The event is then always passed on to the banner's own
 * handling.
 */
package com.limelight.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.limelight.nvstream.http.NvApp
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import kotlin.math.abs

/**---------------------------------------------------------------------*\
 *   用途：修复Banner滑动与父控件滑动冲突问题
 *
\**---------------------------------------------------------------------*/
class VpBanner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : Banner<NvApp, BannerImageAdapter<NvApp>>(context, attrs, defStyleAttr) {

    private var startX = 0f
    private var startY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                disableParentIntercept(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x
                val moveY = ev.y
                // Offsets are measured from the down point, not from the last move. For example,
                // dx=30, dy=-10 keeps ancestors blocked, while dx=5, dy=12, or an exact tie, lets
                // them intercept.
                val dx = moveX - startX
                val dy = moveY - startY

                // 判断滑动方向
                if (abs(dx) > abs(dy)) {
                    // 水平滑动：处理Banner滑动，请求父控件不拦截
                    disableParentIntercept(true)
                } else {
                    // 垂直滑动：将事件交给父控件处理，请求父控件可以拦截
                    disableParentIntercept(false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 事件序列结束，恢复默认状态
                disableParentIntercept(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Blocking walks every ancestor but tells only the scrolling containers; releasing tells only
     * the direct parent.
     */
    private fun disableParentIntercept(disallow: Boolean) {
        if (disallow) {
            // 向上遍历所有父容器，对可能拦截事件的滑动容器（RecyclerView、ViewPager等）请求不拦截
            var parent = getParent()
            while (parent is ViewGroup) {
                if (parent is RecyclerView || parent is ViewPager || parent is ViewPager2) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                parent = parent.parent
            }
        } else {
            // 确保父控件可以拦截垂直滑动事件
            getParent().requestDisallowInterceptTouchEvent(false)
        }
    }
}
