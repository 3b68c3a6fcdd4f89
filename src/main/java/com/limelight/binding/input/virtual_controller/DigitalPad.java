/*
 * Maps the touch point to a set of direction bits and, only when that set changes, redraws and
 * tells every DigitalPadListener. Touch x and y are divided by the view's width and height, so the
 * thirds follow the element's size. The horizontal and vertical tests are separate, which is how
 * diagonals get two bits. Release or cancel reports no direction if one was held.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A direction pad. The touched third of each axis gives the direction bits: 1 left, 2 up,
 * 4 right, 8 down; diagonals set two bits, the centre none.
 */
public class DigitalPad extends VirtualControllerElement {
    /**
     * Powers of two so they combine with OR: left plus up is 3, right plus down is 12.
     */
    public static final int DIGITAL_PAD_DIRECTION_NO_DIRECTION = 0;
    public static final int DIGITAL_PAD_DIRECTION_LEFT = 1;
    public static final int DIGITAL_PAD_DIRECTION_UP = 2;
    public static final int DIGITAL_PAD_DIRECTION_RIGHT = 4;
    public static final int DIGITAL_PAD_DIRECTION_DOWN = 8;

    public interface DigitalPadListener {
        void onDirectionChange(int direction);
    }

    private final List<DigitalPadListener> listeners = new ArrayList<>();
    private int direction = DIGITAL_PAD_DIRECTION_NO_DIRECTION;

    public DigitalPad(VirtualController controller, Context context) {
        // The pad always has element id 0; the caller gives none.
        super(controller, context, 0);
    }

    public void addDigitalPadListener(DigitalPadListener listener) {
        listeners.add(listener);
    }

    private void setDirection(int newDirection) {
        // Moves within the same cell send nothing, since only a change reaches the listeners.
        if (newDirection != direction) {
            direction = newDirection;
            invalidate();
            for (DigitalPadListener listener : listeners) {
                listener.onDirectionChange(direction);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arms are the edge-middle cells of a 3 by 3 grid; centre and corners are never drawn,
        // and a diagonal lights two arms.
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        paint.setStyle(Paint.Style.FILL);
        drawArm(canvas, DIGITAL_PAD_DIRECTION_LEFT, 0, h, w, 2 * h);
        drawArm(canvas, DIGITAL_PAD_DIRECTION_UP, w, 0, 2 * w, h);
        drawArm(canvas, DIGITAL_PAD_DIRECTION_RIGHT, 2 * w, h, 3 * w, 2 * h);
        drawArm(canvas, DIGITAL_PAD_DIRECTION_DOWN, w, 2 * h, 2 * w, 3 * h);
        super.onDraw(canvas);
    }

    private void drawArm(Canvas canvas, int bit, float l, float t, float r, float b) {
        paint.setColor((direction & bit) != 0 ? Color.parseColor("#AC99FF") : Color.parseColor("#5F5E7D"));
        canvas.drawRect(l, t, r, b, paint);
    }

    @Override
    protected boolean onElementTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int newDirection = DIGITAL_PAD_DIRECTION_NO_DIRECTION;
                // On a 300 px pad a touch at 50, 250 gives 0.17 and 0.83, so left plus down, 9.
                float x = event.getX() / getWidth();
                float y = event.getY() / getHeight();
                // The tests are strict, so exactly one or two thirds counts as middle; a drag
                // outside the view still counts, below 0 as left and above 1 as right.
                if (x < 1 / 3f) {
                    newDirection |= DIGITAL_PAD_DIRECTION_LEFT;
                } else if (x > 2 / 3f) {
                    newDirection |= DIGITAL_PAD_DIRECTION_RIGHT;
                }
                if (y < 1 / 3f) {
                    newDirection |= DIGITAL_PAD_DIRECTION_UP;
                } else if (y > 2 / 3f) {
                    newDirection |= DIGITAL_PAD_DIRECTION_DOWN;
                }
                setDirection(newDirection);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDirection(DIGITAL_PAD_DIRECTION_NO_DIRECTION);
                return true;
            default:
                return true;
        }
    }
}
