/*
 * Builds the stream screen from the launching intent. The loading view takes the AppImage and
 * AppLoading extras. An NvConnection goes to the Host extra on the control port, and the on-screen
 * controller feeds that connection through a ControllerHandler. A checkbox kept in SpUtils shows
 * or hides the controller. The edit buttons switch the controller between mode 1 and mode 0, and
 * call setEditType to show the tools that fit. The connection is started in onCreate and stopped
 * in onDestroy.
 */
package com.limelight

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.limelight.binding.input.ControllerHandler
import com.limelight.binding.input.virtual_controller.VirtualController
import com.limelight.binding.input.virtual_controller.VirtualControllerConfigurationLoader
import com.limelight.nvstream.NvConnection
import com.limelight.ui.game.GuideLayoutController
import com.limelight.utils.AppUtils
import com.limelight.utils.PortConstant
import com.limelight.utils.SpUtils
import com.limelight.utils.ToastUtils
import com.limelight.view.GameLoadingView

/**
 * The stream screen: loading view, connection to the host, on-screen controller with its edit
 * mode, first-run guide and steam tip.
 */
class Game : AppCompatActivity() {
    private lateinit var conn: NvConnection
    lateinit var virtualController: VirtualController
    private lateinit var buttonEdit: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        val appId = intent.getStringExtra("AppId") ?: ""
        // PortConstant.isBlack is shared state set again on every create; PortConstant.isTest
        // picks which id the AppId is compared with.
        PortConstant.isBlack = appId == if (PortConstant.isTest) PortConstant.testBlackId else PortConstant.blackId

        findViewById<GameLoadingView>(R.id.flGameLoadRoot).apply {
            setImageUrl(intent.getStringExtra("AppImage"))
            // The second stage shows only when AppLoading is exactly 1; a missing extra reads as
            // 0.
            setShowSecondStage(intent.getIntExtra("AppLoading", 0) == 1)
            setOnCloseListener(object : GameLoadingView.OnCloseListener {
                override fun onClose() {
                    // Closing only hides the loading view; it stays in the layout.
                    visibility = View.GONE
                }
            })
            startLoading()
        }

        // PortConstant.ip is used only when the Host extra is missing.
        conn = NvConnection(intent.getStringExtra("Host") ?: PortConstant.ip, PortConstant.control_port)
        conn.start()
        virtualController = VirtualController(ControllerHandler(conn),
            findViewById(R.id.configure_virtual_controller_frameLayout), this)
        virtualController.refreshLayout()

        val cbInput = findViewById<CheckBox>(R.id.cbInput)
        // The saved switch is restored before the listener is attached, so restoring it neither
        // fires the listener nor writes the setting back.
        cbInput.isChecked = SpUtils.getInputSwitch()
        virtualController.switchShowHide(if (cbInput.isChecked) 1 else 0)
        cbInput.setOnCheckedChangeListener { _, isChecked ->
            SpUtils.setInputSwitch(isChecked)
            virtualController.switchShowHide(if (isChecked) 1 else 0)
        }
        // Edit mode is wired after the controller exists, since every edit button calls into
        // virtualController.
        initEditMode()

        val steamTips = findViewById<View>(R.id.llSteamTips)
        // The tip shows only while AppUtils asks for it; closing it records that through
        // closeSteamTip and hides it at once.
        steamTips.visibility = if (AppUtils.needShowSteamTips()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.closeSteam).setOnClickListener {
            AppUtils.closeSteamTip()
            steamTips.visibility = View.GONE
        }
        findViewById<View>(R.id.tvOutGame).setOnClickListener { finish() }
        if (AppUtils.needShowGuide()) {
            // The guide is built over the root view only on demand and is not kept in a field.
            GuideLayoutController(findViewById<FrameLayout>(R.id.rootView), this)
        }
    }

    private fun initEditMode() {
        buttonEdit = findViewById(R.id.llButtonEdit)
        findViewById<View>(R.id.ivSetting).setOnClickListener {
            // Entering edit mode: mode 1, all elements shown, the edit bar visible, and only the
            // whole-layout tools.
            virtualController.setModes(1)
            virtualController.showElements()
            buttonEdit.visibility = View.VISIBLE
            setEditType(1, 100)
        }
        // tv3, tv4 and tvState are visible only after setEditType(2, ...), that is while an
        // element is selected.
        findViewById<View>(R.id.tv3).setOnClickListener { virtualController.resizeButton(1) }
        findViewById<View>(R.id.tv4).setOnClickListener { virtualController.resizeButton(0) }
        findViewById<View>(R.id.tvState).setOnClickListener {
            // Nothing happens when no element is selected. invalidate makes the element redraw its
            // red disabled frame, and the new state (1 enabled, 0 disabled) updates the label.
            virtualController.clickElement?.let {
                it.enabled = !it.enabled
                it.invalidate()
                setEditType(2, if (it.enabled) 1 else 0)
            }
        }
        findViewById<View>(R.id.tvSave).setOnClickListener {
            VirtualControllerConfigurationLoader.saveProfile(virtualController, this)
            ToastUtils.showToast(this, "保存成功")
        }
        findViewById<View>(R.id.tvReset).setOnClickListener {
            // Reset keeps the user in edit mode: mode 1 and the whole-layout tools are set again
            // after resetMode.
            virtualController.resetMode()
            virtualController.setModes(1)
            setEditType(1, 100)
        }
        findViewById<View>(R.id.tvQuitEdit).setOnClickListener {
            // Leaving edit mode hides the bar and re-applies the saved show or hide choice, since
            // entering called showElements regardless of it.
            virtualController.setModes(0)
            buttonEdit.visibility = View.GONE
            virtualController.switchShowHide(if (SpUtils.getInputSwitch()) 1 else 0)
        }
    }

    /**
     * Type 1 shows the tools for the whole layout; type 2 those for the selected element, whose
     * enabled state is 1 or 0.
     */
    fun setEditType(type: Int, state: Int) {
        // Any type other than 2 hides the element tools. State 0 picks the first label and any
        // other value the second, so the 100 passed for type 1 picks the same label as 1.
        val elementTools = if (type == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv3).visibility = elementTools
        findViewById<View>(R.id.tv4).visibility = elementTools
        findViewById<TextView>(R.id.tvState).apply {
            visibility = elementTools
            text = if (state == 0) "启用" else "禁用"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with conn.start() in onCreate, so the connection lives as long as the screen.
        conn.stop()
    }
}
