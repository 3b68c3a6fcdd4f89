/*
 * Builds the fixed-centre left stick with element id 12, tags it L, and registers the left
 * stickInput listener, which writes the left axes and bit into the shared input context.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * Sets bit 0x40 when the stick is double clicked and leaves it set until onRevoke clears it.
 */
public class LeftAnalogStick extends AnalogStick {

    public LeftAnalogStick(VirtualController controller, Context context) {
        super(controller, context, 12);
        strStickSide = "L";
        addAnalogStickListener(stickInput(controller, true));
    }
}
