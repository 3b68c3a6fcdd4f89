/*
 * Owns the on-screen controller elements placed in one FrameLayout and the single
 * ControllerInputContext that their listeners change in place. Each change ends with
 * sendControllerInputContext, which reports the state to ControllerHandler at once and again 25,
 * 50 and 75 ms later on the main thread. It may also vibrate. An edit mode set by setModes lets
 * actionClick select one element for moving or resizing, while the other elements shake.
 * refreshLayout rebuilds every element from the layout loader.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.limelight.Game;
import com.limelight.binding.input.ControllerHandler;
import com.limelight.preferences.PreferenceConfiguration;
import com.limelight.utils.PortConstant;

import java.util.ArrayList;
import java.util.List;

public class VirtualController {
    private final Game game;
    private final Handler handler;
    private Vibrator vibrator;

    public enum ControllerMode {
        Active,
        MoveButtons,
        ResizeButtons,
        DisableEnableButtons
    }

    /**
     * A single instance is shared by all elements, so each report carries the latest value every
     * listener has written. Sticks are sent as shorts and triggers as bytes.
     */
    public static class ControllerInputContext {
        public int inputMap = 0;
        public byte leftTrigger = 0x00;
        public byte rightTrigger = 0x00;
        public short rightStickX = 0x0000;
        public short rightStickY = 0x0000;
        public short leftStickX = 0x0000;
        public short leftStickY = 0x0000;
    }

    private static final boolean _PRINT_DEBUG_INFORMATION = false;

    /**
     * The flag is a compile-time false, so nothing prints unless the constant is changed.
     */
    private static final void _DBG(final String content) {
        if (_PRINT_DEBUG_INFORMATION) {
            System.out.println("TargetX:: " + content);
        }
    }

    private FrameLayout frame_layout = null;
    ControllerMode currentMode = ControllerMode.Active;
    ControllerInputContext inputContext = new ControllerInputContext();
    private List<VirtualControllerElement> elements = new ArrayList<>();
    private final ControllerHandler controllerHandler;
    /**
     * The element picked in edit mode, or null. setModes(0) and setModes(1) clear it.
     */
    public VirtualControllerElement clickElement;

    public VirtualController(ControllerHandler controllerHandler, FrameLayout layout, Game game) {
        this.controllerHandler = controllerHandler;
        this.frame_layout = layout;
        this.game = game;
        // Bound to the main looper, so the delayed resends run on the UI thread whichever thread
        // called send.
        this.handler = new Handler(Looper.getMainLooper());
        this.vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Kept as one instance so that removeCallbacks can find and cancel every copy posted earlier.
     * A new lambda on each call would not match.
     */
    private final Runnable delayedRetransmitRunnable = this::sendControllerInputContextInternal;

    private void sendControllerInputContextInternal() {
        _DBG("INPUT_MAP + " + inputContext.inputMap);
        _DBG("LEFT_TRIGGER " + inputContext.leftTrigger);
        _DBG("RIGHT_TRIGGER " + inputContext.rightTrigger);
        _DBG("LEFT STICK X: " + inputContext.leftStickX + " Y: " + inputContext.leftStickY);
        _DBG("RIGHT STICK X: " + inputContext.rightStickX + " Y: " + inputContext.rightStickY);

        // With no handler the state is only logged.
        if (controllerHandler != null) {
            controllerHandler.reportOscState(
                    inputContext.inputMap,
                    inputContext.leftStickX,
                    inputContext.leftStickY,
                    inputContext.rightStickX,
                    inputContext.rightStickY,
                    inputContext.leftTrigger,
                    inputContext.rightTrigger
            );
        }
    }


    /**
     * Cancels pending resends, reports now, may vibrate, then schedules three resends. Each resend
     * reads inputContext when it runs, so it sends the current state. For example, a call at t=0
     * followed by one at t=30 drops the first call's 50 and 75 ms resends, and the second call
     * schedules new ones at 55, 80 and 105 ms.
     */
    public void sendControllerInputContext() {
        // Removemos cualquier envío diferido anterior
        handler.removeCallbacks(delayedRetransmitRunnable);

        // Enviamos el estado inmediatamente
        sendControllerInputContextInternal();


        // Preferences are looked up on every send, not cached in a field.
        PreferenceConfiguration prefConfig = PreferenceConfiguration.readPreferences(game);
        // Vibración (solo si hay algún botón o gatillo pulsado)
        if (prefConfig.enableKeyboardVibrate && vibrator.hasVibrator()) {
            // Vibrates for 10 ms on any send while a button bit or either trigger is nonzero,
            // including stick moves made while a button is held. Stick movement alone does not
            // vibrate.
            if (inputContext.inputMap != 0 || inputContext.leftTrigger != 0 || inputContext.rightTrigger != 0) {
                vibrator.vibrate(10);
            }
        }



        // Envíos redundantes para mayor confiabilidad
        handler.postDelayed(delayedRetransmitRunnable, 25);
        // The handler queues the same runnable once per post, so all three resends run unless a
        // later call cancels them.
        handler.postDelayed(delayedRetransmitRunnable, 50);
        handler.postDelayed(delayedRetransmitRunnable, 75);
    }

    /**
     * Shaking starts are staggered by index: element 0 starts at once and element 3 after 150 ms.
     * Stopping is immediate for every element.
     */
    private void setAnimation(boolean start) {
        for (int i = 0; i < elements.size(); i++) {
            VirtualControllerElement e = elements.get(i);
            if (start) {
                e.postDelayed(e::startShake, i * 50);
            } else {
                e.stopAnimation();
            }
        }
    }

    //Codigo para Editar los botones
    public void actionClick(VirtualControllerElement e, int enableState) {
        // Elements are matched by elementId. Tapping the selected element again calls
        // setEditType(1, 100). Otherwise the earlier selection starts shaking again and the tapped
        // one stops and becomes clickElement. Any exception is swallowed.
        try {
            if (clickElement != null && e.elementId == clickElement.elementId) {
                game.setEditType(1, 100);
            } else {

                try {
                    if (clickElement != null) {
                        clickElement.startShake();
                    }
                    e.stopAnimation();
                } catch (Exception error) {
                }

                clickElement = e;
                game.setEditType(2, enableState);
                // Clears every selection, including e's own, before e is marked selected, so at
                // most one element appears selected.
                for (VirtualControllerElement value : elements) {
                    if (value.isSelected()) {
                        value.setSelected(false);
                        value.invalidate();
                    }
                }
                e.setSelected(true);

            }
        } catch (Exception error) {
        }
    }

    /**
     * Lays the element out from the top-left, the same as addElementLeftTop. setDefault receives
     * width, height, then left, top, right and bottom offsets.
     */
    public void addElement(VirtualControllerElement e, int x, int y, int wi, int hi) {
        elements.add(e);
        e.setDefault(wi, hi, x, y, 0, 0);
        ViewGroup.MarginLayoutParams param = new FrameLayout.LayoutParams(wi, hi);
        param.setMargins(x, y, 0, 0);
        frame_layout.addView(e, param);
    }

    public void addElementLeftTop(VirtualControllerElement e, int x, int y, int wi, int hi) {
        elements.add(e);
        e.setDefault(wi, hi, x, y, 0, 0);
        ViewGroup.MarginLayoutParams param = new FrameLayout.LayoutParams(wi, hi);
        param.setMargins(x, y, 0, 0);
        frame_layout.addView(e, param);
    }

    public void addElementRightTop(VirtualControllerElement e, int right, int y, int wi, int hi) {
        elements.add(e);
        e.setDefault(wi, hi, 0, y, right, 0);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(wi, hi);
        // END gravity anchors the view to the right edge, so the right margin is measured from
        // that edge.
        param.gravity = Gravity.END;//Right
        param.setMargins(0, y, right, 0);
        frame_layout.addView(e, param);
    }

    public void addElementLeftBottom(VirtualControllerElement e, int x, int bottom, int wi, int hi) {
        elements.add(e);
        e.setDefault(wi, hi, x, 0, 0, bottom);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(wi, hi);
        // BOTTOM gravity keeps the default start edge horizontally, so x is a left margin and
        // bottom is measured up from the bottom edge.
        param.gravity = Gravity.BOTTOM;
        param.setMargins(x, 0, 0, bottom);
        frame_layout.addView(e, param);
    }

    public void addElementRightBottom(VirtualControllerElement e, int right, int bottom, int wi, int hi) {
        elements.add(e);
        e.setDefault(wi, hi, 0, 0, right, bottom);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(wi, hi);
        param.gravity = Gravity.END | Gravity.BOTTOM;//Right|Bottom
        param.setMargins(0, 0, right, bottom);
        frame_layout.addView(e, param);
    }

    public ControllerInputContext getControllerInputContext() {
        return inputContext;
    }

    public ControllerMode getControllerMode() {
        return currentMode;
    }

    /**
     * Returns the live list, so changes made by callers affect hide, show and removeElements.
     */
    public List<VirtualControllerElement> getElements() {
        return elements;
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Hides every element, enabled or not. show() brings back only the enabled ones.
     */
    public void hide() {
        for (VirtualControllerElement element : elements) {
            element.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the current views, builds the base layout chosen by PortConstant.INSTANCE.isBlack(),
     * then applies loadFromPreferences to the new elements.
     */
    public  void refreshLayout(){
        removeElements();
        if (PortConstant.INSTANCE.isBlack()){
            VirtualControllerConfigurationLoader.createWkLayout(this,this.game);
        } else{
            VirtualControllerConfigurationLoader.createDefaultLayout(this,this.game);
        }
        VirtualControllerConfigurationLoader.loadFromPreferences(this,this.game);
    }

    public void removeElements() {
        for (VirtualControllerElement vce : elements) {
            frame_layout.removeView(vce);
        }
        elements.clear();
    }

    /**
     * Unlike setModes(0), this leaves clickElement and the shake animation as they are.
     */
    public void resetMode() {
        currentMode = ControllerMode.Active;
        for (VirtualControllerElement element : elements) {
            element.setResetMode();
        }
    }

    public void resizeButton(int type) {
        if (clickElement != null) {
            clickElement.resizeElement(type);
        }
    }

    /**
     * 0 means Active and stops shaking. 1 means MoveButtons and starts it. Both clear the
     * selection. 2 means ResizeButtons and keeps the current selection. Any other value changes
     * nothing.
     */
    public void setModes(int mode) {
        if (mode == 0) {
            currentMode = ControllerMode.Active;
            if (clickElement != null) {
                clickElement.setSelected(false);
                clickElement.invalidate();
            }
            clickElement = null;
            setAnimation(false);
        } else if (mode == 1) {
            currentMode = ControllerMode.MoveButtons;
            if (clickElement != null) {
                clickElement.setSelected(false);
                clickElement.invalidate();
            }
            clickElement = null;
            setAnimation(true);
        } else if (mode == 2) {
            currentMode = ControllerMode.ResizeButtons;
        }
    }

    public void setOpacity(int opacity) {
        for (VirtualControllerElement element : elements) {
            element.setOpacity(opacity);
        }
    }

    /**
     * Goes through showEnabledElements, so disabled elements stay GONE. Use showElements to show
     * all of them.
     */
    public void show() {
        showEnabledElements();
    }

    public void showElements() {
        for (VirtualControllerElement element : elements) {
            element.setVisibility(View.VISIBLE);
        }
    }

    public void showEnabledElements() {
        for (VirtualControllerElement element : elements) {
            element.setVisibility(element.enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only 0 hides. Any other value shows and returns 1, so switchShowHide(2) returns 1.
     */
    public int switchShowHide(int showHide) {
        if (showHide == 0) {
            hide();
            return 0;
        } else {
            show();
            return 1;
        }
    }
}
