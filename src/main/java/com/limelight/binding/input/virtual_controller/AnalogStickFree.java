/*
 * Makes each touch-down the stick's centre, so the first reported position is 0,0 wherever the
 * finger lands; all other behaviour is AnalogStick's.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * A thumbstick whose centre is wherever the touch starts inside the element.
 */
public class AnalogStickFree extends AnalogStick {
    public AnalogStickFree(VirtualController controller, Context context, int elementId) {
        super(controller, context, elementId);
    }

    @Override
    protected void placeCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }
}
