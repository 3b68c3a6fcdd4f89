/*
 * Keeps a pressed flag from touch events, redraws on each change, and tells listeners through
 * onPress and onRelease, which the trigger subclasses override. The long press is a Runnable
 * posted to a main-looper Handler at each down and removed at each up, so it fires only while the
 * finger stays down. Drawing uses the chosen icon if it resolves, or else a shape chosen by
 * displayState, and then the text.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

/**
 * A button: press, long press (held for half a second) and release go to its listeners. It
 * shows its icon, the pressed icon while held, or a plain shape when it has no icon, with its text on
 * top.
 */
public class DigitalButton extends VirtualControllerElement {
    public interface DigitalButtonListener {
        void onClick();

        void onLongClick();

        void onRelease();
    }

    private static final long LONG_PRESS_MS = 500;
    private final List<DigitalButtonListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 1 draws the plain shape as an oval, any other value as a rounded rectangle; the triggers
     * pass 1.
     */
    private final int displayState;
    private String text = "";
    /**
     * -1 means no resource; without a pressed icon the normal one is drawn while pressed.
     */
    private int icon = -1;
    private int iconPress = -1;
    private boolean pressed;
    /**
     * Runs on the main looper, after onClick was already sent at the down.
     */
    private final Runnable longPress = () -> {
        for (DigitalButtonListener listener : listeners) {
            listener.onLongClick();
        }
    };

    public DigitalButton(VirtualController controller, int elementId, int displayState, Context context) {
        super(controller, context, elementId);
        this.displayState = displayState;
    }

    public void addDigitalButtonListener(DigitalButtonListener listener) {
        listeners.add(listener);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setIcon(int icon) {
        this.icon = icon;
        invalidate();
    }

    public void setIconPress(int iconPress) {
        this.iconPress = iconPress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int res = pressed && iconPress != -1 ? iconPress : icon;
        Drawable drawable = res != -1 ? ContextCompat.getDrawable(getContext(), res) : null;
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressed ? Color.parseColor("#AC99FF") : Color.parseColor("#5F5E7D"));
            if (displayState == 1) {
                canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
            } else {
                canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 12, 12, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.parseColor("#1E1B33") : Color.WHITE);
        // Text starts at a third of the height and shrinks to fit 85% of the width: height 90
        // gives size 30; a 170 px text in a 100 px button becomes size 15 and spans 85 px.
        paint.setTextSize(getHeight() / 3f);
        float textWidth = paint.measureText(text);
        if (textWidth > getWidth() * 0.85f) {
            paint.setTextSize(paint.getTextSize() * getWidth() * 0.85f / textWidth);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits a third of the text size below centre, so the glyphs sit near the
        // middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
        super.onDraw(canvas);
    }

    protected void onPress() {
        for (DigitalButtonListener listener : listeners) {
            listener.onClick();
        }
    }

    protected void onRelease() {
        for (DigitalButtonListener listener : listeners) {
            listener.onRelease();
        }
    }

    @Override
    protected boolean onElementTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // A second finger's down and up count too, so with two fingers the first lift already
            // releases.
            case MotionEvent.ACTION_POINTER_DOWN:
                pressed = true;
                invalidate();
                onPress();
                // A second down posts the same Runnable again; removeCallbacks at the next up
                // drops every pending post of it.
                handler.postDelayed(longPress, LONG_PRESS_MS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                pressed = false;
                invalidate();
                // Removed before onRelease, so once released no long click can follow.
                handler.removeCallbacks(longPress);
                onRelease();
                return true;
            default:
                return true;
        }
    }
}
