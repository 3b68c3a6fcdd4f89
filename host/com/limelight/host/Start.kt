/*
 * Runs the StartScreen test from a plain main under JUnit and Robolectric, and prints what the
 * launcher activity shows. The test starts StreamingHost, then a PlatformServer built on it, and
 * only then the activity. It resolves the activity from the package manager and builds it, then
 * walks the window's view tree, and that of any showing dialog, printing visible non-empty texts.
 */
package com.limelight.host

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.limelight.stubs.PlatformServer
import com.limelight.stubs.StreamingHost
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part: starts the stand-ins, starts the activity the manifest names as launcher,
 * as Android would, and prints what the screen shows.
 */
fun main() {
    val result = JUnitCore.runClasses(StartScreen::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit status is 0 only when no test failed, so a calling script can read the outcome;
    // failure traces are printed first.
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        // Both servers are running before the activity is built, so they already answer when its
        // onCreate runs.
        val host = StreamingHost().start()
        PlatformServer(host).start()
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The !! fails the test with a NullPointerException when no activity in this package
        // answers MAIN with the LAUNCHER category.
        val name = context.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher).setup().get()
        println("Activity: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
        // getLatestDialog is null when no dialog was made, and isShowing skips one that was
        // already dismissed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: ${it.javaClass.name}")
            printTexts(it.window!!.decorView)
        }
    }

    private fun printTexts(view: View) {
        // A view that is not visible hides its whole subtree, so the walk stops here.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
