/*
 * Builds the fixed-centre right stick with element id 13, tags it R, and registers the right
 * stickInput listener, which writes the right axes and bit into the shared input context.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * Sets bit 0x80 when the stick is double clicked and leaves it set until onRevoke clears it.
 */
public class RightAnalogStick extends AnalogStick {

    public RightAnalogStick(VirtualController controller, Context context) {
        super(controller, context, 13);
        strStickSide = "R";
        addAnalogStickListener(stickInput(controller, false));
    }
}
