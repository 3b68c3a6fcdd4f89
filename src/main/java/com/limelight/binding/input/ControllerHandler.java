/*
 * Passes the on-screen controller's full state to NvConnection.sendControllerInput in one call.
 * The arguments are reordered so both triggers come before the four stick axes.
 */
package com.limelight.binding.input;

import com.limelight.nvstream.NvConnection;

/**
 * Hands the on-screen controller's state to the stream connection.
 */
public class ControllerHandler {
    private final NvConnection conn;

    public ControllerHandler(NvConnection conn) {
        this.conn = conn;
    }

    public void reportOscState(int buttonFlags, short leftStickX, short leftStickY,
                               short rightStickX, short rightStickY, byte leftTrigger, byte rightTrigger) {
        conn.sendControllerInput(buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
    }
}
