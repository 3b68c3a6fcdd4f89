/*
 * Writes the left trigger straight into the shared input context instead of calling listeners:
 * 0xFF, all bits set, on press and 0 on release, each sent at once. Added listeners still get
 * onLongClick, but never onClick or onRelease.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * Holds the left trigger fully down while pressed.
 */
public class LeftTrigger extends DigitalButton {
    public LeftTrigger(VirtualController controller, int elementId, Context context) {
        super(controller, elementId, 1, context);
    }

    @Override
    protected void onPress() {
        virtualController.getControllerInputContext().leftTrigger = (byte) 0xFF;
        virtualController.sendControllerInputContext();
    }

    @Override
    protected void onRelease() {
        virtualController.getControllerInputContext().leftTrigger = 0;
        virtualController.sendControllerInputContext();
    }
}
