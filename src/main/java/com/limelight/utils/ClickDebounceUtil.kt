/*
 * Gates click actions through one shared timestamp: onClick runs the action only when at least 500
 * ms have passed since the previous call, or on the very first call.
 */
package com.limelight.utils

object ClickDebounceUtil {
    private var lastClickTime = 0L
    private const val CLICK_INTERVAL = 500L  // 500ms冷却时间

    private fun isClickValid(): Boolean {
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - lastClickTime
        val isValid = elapsedTime >= CLICK_INTERVAL || lastClickTime == 0L
        // Every call resets the timestamp, accepted or not, so taps spaced 300 ms apart after the
        // first are all rejected.
        lastClickTime = currentTime
        return isValid
    }

    fun onClick(action: () -> Unit) {
        if (isClickValid()) {
            action()
        }
    }
}
