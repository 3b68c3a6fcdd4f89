/*
 * Keeps one lazily started StreamingHost and PlatformServer for the tests and gives them helpers
 * that drive Robolectric's main looper. The platform is built from the host, so the first read of
 * platform starts both. waitUntil idles the main looper, tests the condition and sleeps briefly,
 * so results that IO threads post back reach the main thread; row and scrollToEnd wait on it for
 * layout.
 */
package com.limelight

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.limelight.stubs.PlatformServer
import com.limelight.stubs.StreamingHost
import com.limelight.utils.AppUtils
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The stand-ins the tests run against, started once, and the waits the tests share. */
object Stands {
    const val PHONE = "13800138000"
    val host: StreamingHost by lazy { StreamingHost().start() }
    val platform: PlatformServer by lazy { PlatformServer(host).start() }

    /**
     * tokenFor reuses a token already mapped to the phone, so repeat calls give the same token,
     * and each is also handed to AppUtils.saveToken.
     */
    fun signIn(): String = platform.tokenFor(PHONE).also { AppUtils.saveToken(it) }

    /** Runs the main looper until the condition holds, while the app's IO threads work. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        // The deadline is wall-clock time because the awaited work runs on real threads; after 15
        // s by default the test fails instead of returning.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in $timeoutMs ms")
    }

    /** Moves the main looper's clock on, running what falls due. */
    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))

    /** The row at this adapter position, scrolled into view. */
    fun row(rv: RecyclerView, position: Int): android.view.View {
        rv.scrollToPosition(position)
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        // Non-null here, since waitUntil returns only after the holder has appeared.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Scrolls a list to its last row and lets it rest there, as a user's fling ends. */
    fun scrollToEnd(rv: RecyclerView) {
        val manager = rv.layoutManager as LinearLayoutManager
        rv.scrollToPosition(manager.itemCount - 1)
        waitUntil { manager.findLastVisibleItemPosition() == manager.itemCount - 1 }
        // XRecyclerView asks for the next page only on the idle state, so idle is reported by hand
        // once the last row shows.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }

    /** The rows of a list's BaseAdapter, under the header and footer rows an XRecyclerView adds. */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(rv: RecyclerView): List<T> {
        var adapter: Any = rv.adapter!!
        if (rv is com.jcodecraeer.xrecyclerview.XRecyclerView) {
            // XRecyclerView wraps the adapter it is given; its field named adapter holds the
            // BaseAdapter, read by reflection.
            adapter = adapter.javaClass.getDeclaredField("adapter").apply { isAccessible = true }.get(adapter)
        }
        return (adapter as com.limelight.base.BaseAdapter<T>).dataList
    }

    fun <T : Activity> start(cls: Class<T>): ActivityController<T> {
        // Reading platform forces its lazy start, and the host's, before the activity sends its
        // first requests.
        platform
        return Robolectric.buildActivity(cls).setup()
    }
}
