package com.limelight.utils

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object StatusBarUtil {
    /**
     * Draws the content behind a transparent status bar.
     */
    fun setTransparentForWindow(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
