/*
 * Runs Game under Robolectric against the Stands fake host and checks the virtual controller.
 * Touches on its elements become button and stick states, which the host receives as
 * space-separated integers. Layout edits, the guide, the steam tip and the input switch must
 * persist across a fresh launch. Every test builds Game through open(), which first points
 * PortConstant.control_port at the host. Controls are found by elementId, and the host's received
 * list is polled with waitUntil rather than read once.
 */
package com.limelight

import android.animation.AnimationHandler
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.limelight.Stands.host
import com.limelight.Stands.waitUntil
import com.limelight.binding.input.virtual_controller.DigitalButton
import com.limelight.binding.input.virtual_controller.DigitalPad
import com.limelight.binding.input.virtual_controller.VirtualControllerElement
import com.limelight.utils.PortConstant
import com.limelight.utils.SpUtils
import com.limelight.view.GameLoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * The port is set before setup() runs create, start and resume, so Game sees the host's
     * control port from its first use. appId defaults to 1002, and passing PortConstant.blackId
     * selects the other layout.
     */
    private fun open(appId: String = "1002"): ActivityController<Game> {
        PortConstant.control_port = host.controlPort
        return Robolectric.buildActivity(Game::class.java, Intent()
            .putExtra("Host", "127.0.0.1").putExtra("AppId", appId).putExtra("AppName", "极速狂飙")
            .putExtra("AppImage", "/logo/1002.png").putExtra("AppLoading", 1)).setup()
    }

    /**
     * Throws NoSuchElementException when no element has that id, so a missing control fails the
     * test at lookup.
     */
    private fun Game.element(id: Int) = virtualController.elements.first { it.elementId == id }

    /**
     * Down time and event time are both now. x and y default to the view's centre, in the view's
     * own coordinates.
     */
    private fun touch(view: View, action: Int, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Parses the last message the host received into integers, e.g. one starting "4096 0 0 32766"
     * gives 4096, 0, 0, 32766; index 0 is the button mask.
     */
    private fun lastState(): List<Int> = host.received.last().split(" ").map { it.toInt() }

    /**
     * Compares the first field in decimal, so sent(0x1000) waits for "4096". While nothing has
     * been received, the null keeps the wait going.
     */
    private fun sent(buttons: Int) = waitUntil { host.received.lastOrNull()?.split(" ")?.first() == buttons.toString() }

    @Test
    fun aPressOfAReachesTheHost() {
        val game = open().get()
        val a = game.element(6)
        touch(a, MotionEvent.ACTION_DOWN)
        // Element 6 sets 0x1000 on press and clears it on release.
        sent(0x1000)
        touch(a, MotionEvent.ACTION_UP)
        sent(0)
    }

    @Test
    fun theLoadingViewEndsAfterItsStages() {
        val game = open().get()
        val loading = game.findViewById<GameLoadingView>(R.id.flGameLoadRoot)
        assertTrue(loading.isShowSecondStage)
        Stands.advance(10)
        assertEquals(View.VISIBLE, loading.findViewById<View>(R.id.rlStageTwo).visibility)
        Stands.advance(11)
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun padDirectionsAndReleasesChangeOnlyTheirOwnBits() {
        val game = open().get()
        val pad = game.element(0) as DigitalPad
        val a = game.element(6)
        touch(a, MotionEvent.ACTION_DOWN)
        // Element 6 stays held while the pad is used. A touch near the pad's top-left corner sets
        // 4 and 1, giving 0x1005. Moving to the bottom-right replaces them with 8 and 2, giving
        // 0x100A, and releasing the pad leaves only 0x1000.
        touch(pad, MotionEvent.ACTION_DOWN, 1f, 1f)
        sent(0x1000 or 4 or 1)
        touch(pad, MotionEvent.ACTION_MOVE, pad.width - 1f, pad.height - 1f)
        sent(0x1000 or 8 or 2)
        touch(pad, MotionEvent.ACTION_UP)
        sent(0x1000)
    }

    @Test
    fun theStickScalesToTheShortRangeAndADoubleClickHoldsL3() {
        val game = open().get()
        val stick = game.element(12)
        touch(stick, MotionEvent.ACTION_DOWN)
        // Dragging from the centre to the right edge is a full deflection. Field 3 must reach
        // 32766 and must drop back to 0 on release.
        touch(stick, MotionEvent.ACTION_MOVE, stick.width.toFloat(), stick.height / 2f)
        waitUntil { host.received.lastOrNull()?.let { lastState()[3] == 32766 } == true }
        touch(stick, MotionEvent.ACTION_UP)
        waitUntil { lastState()[3] == 0 }
        // A second press right after the first counts as a double click and holds 0x40 until
        // release.
        touch(stick, MotionEvent.ACTION_DOWN)
        sent(0x40)
        touch(stick, MotionEvent.ACTION_UP)
        sent(0)
    }

    @Test
    fun aMovedAndResizedButtonIsWhereItWasLeftAfterSaving() {
        val first = open()
        val game = first.get()
        // ivSetting enters edit mode, where tapping a control selects it and shows tvState.
        game.findViewById<View>(R.id.ivSetting).performClick()
        val b = game.element(7)
        val width = b.layoutParams.width
        touch(b, MotionEvent.ACTION_DOWN)
        touch(b, MotionEvent.ACTION_UP)
        assertTrue(b.isSelected)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.tvState).visibility)
        // After tv3, the drag changes size as well as position: the width must become width times
        // 1.1, rounded, e.g. 100 becomes 110.
        game.findViewById<View>(R.id.tv3).performClick()
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40f, 30f, 0))
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40f, 30f, 0))
        // Margins are read only once the relayout has run.
        waitUntil { !b.isLayoutRequested }
        val moved = (b.layoutParams as FrameLayout.LayoutParams).let { listOf(it.leftMargin, it.topMargin, it.width) }
        assertEquals(Math.round(width * 1.1f), moved[2])
        // Saving before leaving edit mode and destroying the activity lets the second open() read
        // the stored layout. Element 7 must then come back with the same margins and width.
        game.findViewById<View>(R.id.tvSave).performClick()
        game.findViewById<View>(R.id.tvQuitEdit).performClick()
        first.pause().stop().destroy()

        val again = open().get().element(7)
        assertEquals(moved, (again.layoutParams as FrameLayout.LayoutParams).let { listOf(it.leftMargin, it.topMargin, it.width) })
    }

    @Test
    fun theGuideShowsOnceAndTheSteamTipUntilClosed() {
        val first = open()
        val game = first.get()
        assertTrue(game.findViewById<View>(R.id.page1).isShown)
        assertTrue(game.findViewById<View>(R.id.llSteamTips).isShown)
        game.findViewById<View>(R.id.closeSteam).performClick()
        assertFalse(game.findViewById<View>(R.id.llSteamTips).isShown)
        // The count is compared with its value before the click because other animations may
        // already be running. next1 starts exactly one animation, and destroying Game must end it.
        val running = AnimationHandler.getAnimationCount()
        game.findViewById<View>(R.id.next1).performClick()
        assertEquals(running + 1, AnimationHandler.getAnimationCount())
        first.pause().stop().destroy()
        assertEquals(running, AnimationHandler.getAnimationCount())
        // On the second launch the guide is not inflated, so page1 is null, and the steam tip
        // closed earlier stays hidden.
        val again = open().get()
        assertEquals(null, again.findViewById<View>(R.id.page1))
        assertFalse(again.findViewById<View>(R.id.llSteamTips).isShown)
    }

    @Test
    fun theBlackIdGetsTheSecondLayout() {
        val game = open(PortConstant.blackId).get()
        // PortConstant.isBlack is global state set by opening the black id. It is reset by hand so
        // that the next open() gets the default layout, without element -8.
        assertTrue(PortConstant.isBlack)
        assertTrue(game.virtualController.elements.any { it is DigitalButton && it.elementId == -8 })
        game.finish()
        PortConstant.isBlack = false
        assertFalse(open().get().virtualController.elements.any { it.elementId == -8 })
    }

    @Test
    fun theInputSwitchHidesTheControllerAndIsKept() {
        val game = open().get()
        val input = game.findViewById<CheckBox>(R.id.cbInput)
        assertTrue(input.isChecked)
        // Unchecking cbInput stores false through SpUtils and hides every element. A new Game
        // reads that stored value, so it starts unchecked with the controller hidden.
        input.performClick()
        assertFalse(SpUtils.getInputSwitch())
        assertTrue(game.virtualController.elements.all { it.visibility == View.GONE })
        val again = open().get()
        assertFalse(again.findViewById<CheckBox>(R.id.cbInput).isChecked)
        assertTrue(again.virtualController.elements.all { (it as VirtualControllerElement).visibility == View.GONE })
    }
}
