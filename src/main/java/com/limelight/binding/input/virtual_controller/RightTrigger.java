/*
 * Writes the right trigger straight into the shared input context instead of calling listeners:
 * 0xFF, all bits set, on press and 0 on release, each sent at once. Added listeners still get
 * onLongClick, but never onClick or onRelease.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * Holds the right trigger fully down while pressed.
 */
public class RightTrigger extends DigitalButton {
    public RightTrigger(VirtualController controller, int elementId, Context context) {
        super(controller, elementId, 1, context);
    }

    @Override
    protected void onPress() {
        virtualController.getControllerInputContext().rightTrigger = (byte) 0xFF;
        virtualController.sendControllerInputContext();
    }

    @Override
    protected void onRelease() {
        virtualController.getControllerInputContext().rightTrigger = 0;
        virtualController.sendControllerInputContext();
    }
}
