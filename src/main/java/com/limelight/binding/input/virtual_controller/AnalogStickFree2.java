/*
 * Passes 100 to the element's setOpacity whatever value is asked for, so it stays at alpha 1;
 * centring and movement are AnalogStickFree's.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * A free thumbstick that stays fully opaque whatever the controller's opacity.
 */
public class AnalogStickFree2 extends AnalogStickFree {
    public AnalogStickFree2(VirtualController controller, Context context, int elementId) {
        super(controller, context, elementId);
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(100);
    }
}
