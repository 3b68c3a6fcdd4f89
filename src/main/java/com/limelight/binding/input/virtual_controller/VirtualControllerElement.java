/*
 * Base view for every control. In Active mode onTouchEvent hands each event to the subclass. In
 * any other mode it handles the touch itself, moving the element by its margins only in
 * MoveButtons mode and reporting an unmoved tap to actionClick. Size and margins live in
 * FrameLayout.LayoutParams, which getConfiguration, loadConfiguration and the move code cast to,
 * so the element must sit in a FrameLayout. onDraw adds a selection or disabled frame over what
 * the subclass drew.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One on-screen control. In the controller's active mode a subclass turns touches into input; in
 * the move mode a drag moves the element and a tap selects it for editing.
 */
public abstract class VirtualControllerElement extends View {
    /**
     * Given by the subclass: 12 and 13 for the sticks, 0 for the pad.
     */
    public final int elementId;
    /**
     * Saved with the layout, drawn as a red frame and passed to actionClick; onTouchEvent passes
     * Active-mode input on without checking it.
     */
    public boolean enabled = true;
    protected final VirtualController virtualController;
    /**
     * One Paint is shared by all drawing here, so each draw sets style and colour before use, as
     * the last setting persists.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null until setDefault is called; setResetMode then leaves the size and margins alone.
     */
    private int[] defaults;
    private float downRawX;
    private float downRawY;
    /**
     * The view's left and top at touch-down, the base that the drag delta is added to.
     */
    private int startLeft;
    private int startTop;
    private boolean moved;

    protected VirtualControllerElement(VirtualController controller, Context context, int elementId) {
        super(context);
        this.virtualController = controller;
        this.elementId = elementId;
    }

    /** The default size and margins, restored by setResetMode. */
    public void setDefault(int width, int height, int left, int top, int right, int bottom) {
        defaults = new int[]{width, height, left, top, right, bottom};
    }

    public void setResetMode() {
        enabled = true;
        setSelected(false);
        stopAnimation();
        // Geometry is restored only with defaults and FrameLayout params; enabled state, selection
        // and animation are reset in any case.
        if (defaults != null && getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = defaults[0];
            params.height = defaults[1];
            params.setMargins(defaults[2], defaults[3], defaults[4], defaults[5]);
            setLayoutParams(params);
        }
    }

    public void startShake() {
        // Rocks between -3 and 3 degrees about the centre, 100 ms each way, until clearAnimation
        // stops it.
        RotateAnimation shake = new RotateAnimation(-3, 3, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(100);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        startAnimation(shake);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    /** Grows the element by a tenth when type is positive, shrinks it by a tenth otherwise. */
    public void resizeElement(int type) {
        ViewGroup.LayoutParams params = getLayoutParams();
        float factor = type > 0 ? 1.1f : 0.9f;
        // Sizes are rounded and kept at least 1 px; a grow then a shrink does not return exactly:
        // 100 becomes 110, then 99.
        params.width = Math.max(1, Math.round(params.width * factor));
        params.height = Math.max(1, Math.round(params.height * factor));
        setLayoutParams(params);
    }

    /** Opacity in percent. */
    public void setOpacity(int opacity) {
        // Clamped to 0..100 and divided: 150 gives alpha 1, -5 gives 0, 40 gives 0.4.
        setAlpha(Math.max(0, Math.min(100, opacity)) / 100f);
    }

    /** Position, size and, when withEnabled, the enabled state. */
    public JSONObject getConfiguration(boolean withEnabled) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        JSONObject json = new JSONObject();
        try {
            json.put("LEFT", params.leftMargin);
            json.put("TOP", params.topMargin);
            json.put("RIGHT", params.rightMargin);
            json.put("BOTTOM", params.bottomMargin);
            json.put("WIDTH", params.width);
            json.put("HEIGHT", params.height);
            if (withEnabled) {
                json.put("ENABLED", enabled);
            }
        } catch (JSONException e) {
            // With fixed keys and int or boolean values put does not throw, so the checked
            // exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public void loadConfiguration(JSONObject json) throws JSONException {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Each geometry key is required, and a missing one throws JSONException to the caller.
        // ENABLED is optional and defaults to true, so data saved with withEnabled false loads as
        // enabled.
        params.setMargins(json.getInt("LEFT"), json.getInt("TOP"), json.getInt("RIGHT"), json.getInt("BOTTOM"));
        params.width = json.getInt("WIDTH");
        params.height = json.getInt("HEIGHT");
        enabled = json.optBoolean("ENABLED", true);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cyan when selected and enabled, red whenever disabled; inset 2 px so the 4 px stroke
        // stays inside the view.
        if (isSelected() || !enabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(enabled ? Color.CYAN : Color.RED);
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In Active mode every event goes to the subclass and none reaches the editing code below.
        if (virtualController.getControllerMode() == VirtualController.ControllerMode.Active) {
            return onElementTouchEvent(event);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the delta right while the view itself moves under
                // the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startLeft = getLeft();
                startTop = getTop();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (virtualController.getControllerMode() == VirtualController.ControllerMode.MoveButtons) {
                    int dx = Math.round(event.getRawX() - downRawX);
                    int dy = Math.round(event.getRawY() - downRawY);
                    // The slop is 4 px summed over both axes: 3 right and 2 down counts as a move,
                    // 2 and 2 does not.
                    if (Math.abs(dx) + Math.abs(dy) > 4) {
                        moved = true;
                        // Gravity is dropped and right and bottom margins zeroed, so left and top
                        // alone place the element at its start plus the drag.
                        params.gravity = android.view.Gravity.NO_GRAVITY;
                        params.setMargins(startLeft + dx, startTop + dy, 0, 0);
                        setLayoutParams(params);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only an unmoved touch reports a tap, with 1 for enabled and 0 for disabled;
                // outside MoveButtons mode no move is recorded, so every up is a tap.
                if (!moved) {
                    virtualController.actionClick(this, enabled ? 1 : 0);
                }
                return true;
            default:
                return true;
        }
    }

    /** Input handling in the active mode. */
    protected abstract boolean onElementTouchEvent(MotionEvent event);
}
