/*
 * Turns touches on the stick into stick positions and click events for every registered
 * AnalogStickListener. stickInput builds the listener that writes them into the controller's
 * shared input context and sends it. ACTION_DOWN fixes the centre through placeCenter, which
 * subclasses override. Every touch point then goes through move, which scales by half the shorter
 * side, clamps to the unit circle and redraws.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A thumbstick centred in its element. A drag gives the stick's position from -1 to 1 on each
 * axis (up is positive y); a second touch within 250 ms of the first is a double click, a short
 * touch that barely moves is a click, and letting go recentres the stick and revokes.
 */
public class AnalogStick extends VirtualControllerElement {
    public interface AnalogStickListener {
        void onDoubleClick();

        void onClick();

        void onMovement(float x, float y);

        void onRevoke();
    }

    private static final long DOUBLE_CLICK_MS = 250;
    private static final float CLICK_DEADZONE = 0.1f;
    /**
     * Set to L or R by the side subclasses; empty for a plain stick.
     */
    public String strStickSide = "";
    private final List<AnalogStickListener> listeners = new ArrayList<>();
    protected float centerX;
    protected float centerY;
    private float stickX;
    private float stickY;
    private long lastDownTime;
    private long downTime;
    /**
     * Set once a touch passes the click deadzone; it rules out a click on release.
     */
    private boolean movedOut;

    public AnalogStick(VirtualController controller, Context context, int elementId) {
        super(controller, context, elementId);
    }

    public void addAnalogStickListener(AnalogStickListener listener) {
        listeners.add(listener);
    }

    /**
     * The left or right stick's input: a double click holds its button bit (0x40 or 0x80) until
     * revoked, and movement sets its axes on the short range.
     */
    static AnalogStickListener stickInput(VirtualController controller, boolean left) {
        // 0x40 for the left stick and 0x80 for the right, OR-ed into the shared inputMap so other
        // held bits survive.
        int bit = left ? 0x40 : 0x80;
        return new AnalogStickListener() {
            @Override
            public void onDoubleClick() {
                // The bit goes out at the second touch-down and stays set through the drag that
                // follows.
                controller.getControllerInputContext().inputMap |= bit;
                controller.sendControllerInputContext();
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onMovement(float x, float y) {
                VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();
                if (left) {
                    // Scaling by 32766 keeps the result in short range: x of 1 gives 32766, -1
                    // gives -32766, 0.5 gives 16383.
                    inputContext.leftStickX = (short) (32766.0F * x);
                    inputContext.leftStickY = (short) (32766.0F * y);
                } else {
                    inputContext.rightStickX = (short) (32766.0F * x);
                    inputContext.rightStickY = (short) (32766.0F * y);
                }
                controller.sendControllerInputContext();
            }

            @Override
            public void onRevoke() {
                // onRevoke comes on every release, so the bit clears whether or not a double click
                // set it.
                controller.getControllerInputContext().inputMap &= ~bit;
                controller.sendControllerInputContext();
            }
        };
    }

    /** Where a touch that starts at (x, y) puts the stick's centre. */
    protected void placeCenter(float x, float y) {
        // The base stick ignores the touch point and always centres in the element;
        // AnalogStickFree overrides this.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring sits 2 px inside the radius so the 4 px stroke fits in the view. The knob has a
        // third of the radius and travels at most half of it, with y negated because screen y
        // grows downward.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#5F5E7D"));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#AC99FF"));
        canvas.drawCircle(getWidth() / 2f + stickX * radius / 2, getHeight() / 2f - stickY * radius / 2, radius / 3, paint);
        super.onDraw(canvas);
    }

    @Override
    protected boolean onElementTouchEvent(MotionEvent event) {
        // Half the shorter side is full deflection: in a 200 by 300 element, a point 100 px from
        // the centre has length 1.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = SystemClock.uptimeMillis();
                movedOut = false;
                placeCenter(event.getX(), event.getY());
                // Downs are compared with the previous down, not the previous release: downs at
                // 1000 and 1200 ms differ by 200, under 250, so listeners get onDoubleClick before
                // the first movement.
                if (downTime - lastDownTime < DOUBLE_CLICK_MS) {
                    for (AnalogStickListener listener : listeners) {
                        listener.onDoubleClick();
                    }
                }
                lastDownTime = downTime;
                // The down point is fed to move too, so a free stick starts at 0,0 and a fixed one
                // jumps to where the finger landed.
                move(event.getX(), event.getY(), radius);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(event.getX(), event.getY(), radius);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A click needs the touch to stay inside the deadzone and end within 250 ms of the
                // down.
                if (!movedOut && SystemClock.uptimeMillis() - downTime < DOUBLE_CLICK_MS) {
                    for (AnalogStickListener listener : listeners) {
                        listener.onClick();
                    }
                }
                // Even on cancel, every listener gets a zero movement and then onRevoke, so axes
                // recentre and held bits are released.
                stickX = 0;
                stickY = 0;
                invalidate();
                for (AnalogStickListener listener : listeners) {
                    listener.onMovement(0, 0);
                    listener.onRevoke();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed and ignored.
                return true;
        }
    }

    private void move(float x, float y, float radius) {
        // dy is centre minus y so that up is positive. A point past the edge keeps its direction:
        // 1.5, 2 has length 2.5 and becomes 0.6, 0.8.
        float dx = (x - centerX) / radius;
        float dy = (centerY - y) / radius;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 1) {
            dx /= length;
            dy /= length;
        }
        // The unclamped length is compared with 0.1, so drift of up to a tenth of the radius still
        // allows a click.
        if (length > CLICK_DEADZONE) {
            movedOut = true;
        }
        stickX = dx;
        stickY = dy;
        invalidate();
        for (AnalogStickListener listener : listeners) {
            listener.onMovement(dx, dy);
        }
    }
}
