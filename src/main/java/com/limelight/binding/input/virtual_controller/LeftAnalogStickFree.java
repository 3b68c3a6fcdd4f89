package com.limelight.binding.input.virtual_controller;

import android.content.Context;

/**
 * Sets bit 0x40 when the stick is double clicked and leaves it set until onRevoke clears it.
 */
public class LeftAnalogStickFree extends AnalogStickFree {

    public LeftAnalogStickFree(VirtualController controller, Context context) {
        super(controller, context, 12);

        strStickSide = "L";

        addAnalogStickListener(new AnalogStickFree.AnalogStickListener() {
            @Override
            public void onDoubleClick() {
                VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();

                inputContext.inputMap |= 0x40;
                controller.sendControllerInputContext();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onMovement(float x, float y) {
                VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();

                // Scales onto the short stick range, so 0.5 gives 16383 and -1 gives -32766. The
                // cast truncates toward zero.
                inputContext.leftStickX = (short) (32766.0F * x);
                inputContext.leftStickY = (short) (32766.0F * y);
                controller.sendControllerInputContext();
            }

            @Override
            public void onRevoke() {
                VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();

                // Clears only bit 0x40, so other pressed buttons stay in the map.
                inputContext.inputMap &= ~0x40;
                controller.sendControllerInputContext();
            }
        });
    }

}
