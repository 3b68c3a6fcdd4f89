/*
 * Builds on-screen controller layouts and saves or restores each element's settings.
 * createDefaultLayout and createWkLayout create elements through the private factories and place
 * them with sizes and offsets given as percentages, which screenScale turns into pixels. Button
 * and pad listeners set or clear bits in the controller's input context and then call
 * sendControllerInputContext, so all elements write into one inputMap that the controller sends.
 * loadFromPreferences and saveProfile read and write one JSON string per element, keyed by
 * elementId, in a SharedPreferences file. Loading walks controller.getElements(), so a layout must
 * be built before its saved settings can be applied.
 */
package com.limelight.binding.input.virtual_controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.limelight.R;
import com.limelight.preferences.PreferenceConfiguration;
import com.limelight.utils.PortConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualControllerConfigurationLoader {

    /**
     * Every layout constant below is a whole-number percent, not a pixel count; screenScale turns
     * it into pixels. The default layout scales every value by screen height, and the wk layout
     * does too except for horizontal offsets.
     */
    private static final int BUTTON_SIZE = 12;
    private static final int DPAD_SIZE = 22;

    /**
     * The left stick's area is larger than the right stick's (33% against 27% of height), so the
     * two sticks are different sizes in the default layout.
     */
    private static final int OVAL_SIZE_LEFT = 33;
    private static final int OVAL_SIZE_RIGHT = 27;

    private static final int MAP_MENU_WIDTH = 9;
    private static final int MAP_MENU_HEIGHT = 5;

    private static final int LT_RT_WIDTH = 10;
    private static final int LT_RT_HEIGHT = 7;

    private static final int LB_RB_WIDTH = 12;
    private static final int LB_RB_HEIGHT = 11;

    private static final int LS_RS_WIDTH = 12;
    private static final int LS_RS_HEIGHT = 6;

    private static final int MAP_MENU_BOTTOM = 12;
    private static final int BUTTON_LB_RB_TOP = 18;
    private static final int BUTTON_LS_TOP = 76;

    private static final int DPAD_LEFT = 58;
    private static final int MAP_LEFT = 87;
    private static final int MENU_LEFT = 108;
    private static final int BUTTON_LT_LEFT = 28;
    private static final int BUTTON_LB_LEFT = 40;

    private static final int BUTTON_Y_TOP = 29;
    private static final int BUTTON_B_X_TOP = 39;
    private static final int BUTTON_LT_RT_TOP = 12;
    private static final int BUTTON_A_TOP = 49;

    private static final int DPAD_BOTTOM = 19;
    private static final int BUTTON_LEFT_O_LEFT = 19;
    private static final int BUTTON_LEFT_O_BOTTOM = 6;

    private static final int BUTTON_A_Y_RIGHT = 20;
    private static final int BUTTON_B_RIGHT = 10;
    private static final int BUTTON_X_RIGHT = 30;

    private static final int WK_FS1_LEFT = 25;
    private static final int WK_JN1_RIGHT = 16;
    private static final int WK_JN2_RIGHT = 9;

    private static final int WK_FS_BOTTOM = 13;


    private static final int WK_MIDDLE_SIZE = 10;
    private static final int WK_SMALL_SIZE = 9;

    private static final int WK_PAD_SIZE = 33;
    private static final int WK_BIG_SIZE = 12;

    /**
     * File name for SharedPreferences, used by loadFromPreferences and saveProfile unless
     * PortConstant.INSTANCE.isBlack() is true, in which case both use "wk_OSC".
     */
    public static final String OSC_PREFERENCE = "OSC";

    private static final int BUTTON_RT_RIGHT = 29;
    private static final int BUTTON_RS_RIGHT = 75;
    private static final int BUTTON_LS_RIGHT = 71;
    private static final int BUTTON_RB_RIGHT = 42;
    private static final int BUTTON_RIGHT_O_RS_TOP = 53;
    private static final int BUTTON_RIGHT_O_RIGHT = 40;

    /**
     * Horizontal offsets are scaled by heightPixels as well, so gaps keep their size relative to
     * height on any aspect ratio: with a 1080-pixel height, DPAD_LEFT 58 gives 626 pixels whatever
     * the width. The second position argument to each addElement call is the offset from the
     * anchor edge named in the method.
     */
    public static void createDefaultLayout(final VirtualController controller, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Preferences are read once per layout build; later changes to them have no effect until
        // the layout is built again.
        PreferenceConfiguration prefConfig = PreferenceConfiguration.readPreferences(context);

        int heightPixels = dm.heightPixels;

        // Full layout unless only L3/R3 are shown
        if (!prefConfig.onlyL3R3) {
            // Left digital pad
            DigitalPad digitalPad = createDigitalPad(controller, context);
            controller.addElementLeftBottom(digitalPad,
                    screenScale(DPAD_LEFT, heightPixels),
                    screenScale(DPAD_BOTTOM, heightPixels),
                    screenScale(DPAD_SIZE, heightPixels),
                    screenScale(DPAD_SIZE, heightPixels));

            // Right buttons
            DigitalButton a = createDigitalButton(6, prefConfig.flipFaceButtons ? 8192 : 4096, 0, 1, prefConfig.flipFaceButtons ? "B" : "A", R.drawable.icon_a, R.drawable.icon_a_press, controller, context);
            // With flipFaceButtons set, each face button keeps its element id, icons and position
            // but takes its partner's input flag and label. Here A gets 8192 and "B" instead of
            // 4096 and "A", and the B button below gets the reverse.
            controller.addElementRightTop(a, screenScale(BUTTON_A_Y_RIGHT, heightPixels),
                    screenScale(BUTTON_A_TOP, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels));
            DigitalButton b = createDigitalButton(7, prefConfig.flipFaceButtons ? 4096 : 8192, 0, 1, prefConfig.flipFaceButtons ? "A" : "B", R.drawable.icon_b, R.drawable.icon_b_press, controller, context);
            controller.addElementRightTop(b, screenScale(BUTTON_B_RIGHT, heightPixels),
                    screenScale(BUTTON_B_X_TOP, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels));
            // X and Y swap the same way as A and B: flags 16384 and 32768 trade places along with
            // the labels.
            DigitalButton x = createDigitalButton(8, prefConfig.flipFaceButtons ? 32768 : 16384, 0, 1, prefConfig.flipFaceButtons ? "Y" : "X", R.drawable.icon_x, R.drawable.icon_x_press, controller, context);
            controller.addElementRightTop(x, screenScale(BUTTON_X_RIGHT, heightPixels),
                    screenScale(BUTTON_B_X_TOP, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels));
            DigitalButton y = createDigitalButton(9, prefConfig.flipFaceButtons ? 16384 : 32768, 0, 1, prefConfig.flipFaceButtons ? "X" : "Y", R.drawable.icon_y, R.drawable.icon_y_press, controller, context);
            controller.addElementRightTop(y, screenScale(BUTTON_A_Y_RIGHT, heightPixels),
                    screenScale(BUTTON_Y_TOP, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels),
                    screenScale(BUTTON_SIZE, heightPixels));

            // Top buttons
            DigitalButton lt = createLeftTrigger(1, "LT", R.drawable.icon_lt, R.drawable.icon_lt_press, controller, context);
            // Both triggers are made with keyCode 1 and get no listener here, unlike
            // createDigitalButton, so any input they send is produced inside LeftTrigger and
            // RightTrigger.
            controller.addElementLeftTop(lt, screenScale(BUTTON_LT_LEFT, heightPixels),
                    screenScale(BUTTON_LT_RT_TOP, heightPixels),
                    screenScale(LT_RT_WIDTH, heightPixels),
                    screenScale(LT_RT_HEIGHT, heightPixels));
            DigitalButton rt = createRightTrigger(1, "RT", R.drawable.icon_rt, R.drawable.icon_rt_press, controller, context);
            controller.addElementRightTop(rt, screenScale(BUTTON_RT_RIGHT, heightPixels),
                    screenScale(BUTTON_LT_RT_TOP, heightPixels),
                    screenScale(LT_RT_WIDTH, heightPixels),
                    screenScale(LT_RT_HEIGHT, heightPixels));

            // LB and RB use flags 256 and 512. These flags are never swapped by flipFaceButtons.
            DigitalButton lb = createDigitalButton(4, 256, 0, 1, "LB", R.drawable.icon_lb, R.drawable.icon_lb_press, controller, context);
            controller.addElementLeftTop(lb, screenScale(BUTTON_LB_LEFT, heightPixels),
                    screenScale(BUTTON_LB_RB_TOP, heightPixels),
                    screenScale(LB_RB_WIDTH, heightPixels),
                    screenScale(LB_RB_HEIGHT, heightPixels));
            DigitalButton rb = createDigitalButton(5, 512, 0, 1, "RB", R.drawable.icon_rb, R.drawable.icon_rb_press, controller, context);
            controller.addElementRightTop(rb, screenScale(BUTTON_RB_RIGHT, heightPixels),
                    screenScale(BUTTON_LB_RB_TOP, heightPixels),
                    screenScale(LB_RB_WIDTH, heightPixels),
                    screenScale(LB_RB_HEIGHT, heightPixels));

            // enableNewAnalogStick picks a Free variant, and enableNewAnalogStickOpacityFixed then
            // chooses Free2 over Free. The same test repeats for the right stick, so both sticks
            // are always the same kind.
            VirtualControllerElement leftStick;
            // Left thumbstick
            if (prefConfig.enableNewAnalogStick) {
                if (prefConfig.enableNewAnalogStickOpacityFixed) {
                    leftStick = createLeftStickFree2(controller, context);
                } else {
                    leftStick = createLeftStickFree(controller, context);
                }
            } else {
                leftStick = createLeftStick(controller, context);
            }
            // The left stick is anchored at the left and bottom edges, and the right stick at the
            // right and top edges, so their vertical offsets count from opposite edges.
            controller.addElementLeftBottom(leftStick,
                    screenScale(BUTTON_LEFT_O_LEFT, heightPixels),
                    screenScale(BUTTON_LEFT_O_BOTTOM, heightPixels),
                    screenScale(OVAL_SIZE_LEFT, heightPixels),
                    screenScale(OVAL_SIZE_LEFT, heightPixels));
            // Right thumbstick
            VirtualControllerElement rightStick;
            if (prefConfig.enableNewAnalogStick) {
                if (prefConfig.enableNewAnalogStickOpacityFixed) {
                    rightStick = createRightStickFree2(controller, context);
                } else {
                    rightStick = createRightStickFree(controller, context);
                }
            } else {
                rightStick = createRightStick(controller, context);
            }
            controller.addElementRightTop(rightStick,
                    screenScale(BUTTON_RIGHT_O_RIGHT, heightPixels),
                    screenScale(BUTTON_RIGHT_O_RS_TOP, heightPixels),
                    screenScale(OVAL_SIZE_RIGHT, heightPixels),
                    screenScale(OVAL_SIZE_RIGHT, heightPixels));

            // Map
            DigitalButton map = createDigitalButton(10, 32, 0, 2, "BACK", R.drawable.ic_map, R.drawable.ic_map_press, controller, context);
            // Map and Menu pass displayState 2 and 3 with labels "BACK" and "START" and flags 32
            // and 16. Every other button in this layout passes displayState 1.
            controller.addElementLeftBottom(map,
                    screenScale(MAP_LEFT, heightPixels),
                    screenScale(MAP_MENU_BOTTOM, heightPixels),
                    screenScale(MAP_MENU_WIDTH, heightPixels),
                    screenScale(MAP_MENU_HEIGHT, heightPixels));

            // Menu
            DigitalButton menu = createDigitalButton(11, 16, 0, 3, "START", R.drawable.ic_menu, R.drawable.ic_menu_press, controller, context);
            controller.addElementLeftBottom(menu,
                    screenScale(MENU_LEFT, heightPixels),
                    screenScale(MAP_MENU_BOTTOM, heightPixels),
                    screenScale(MAP_MENU_WIDTH, heightPixels),
                    screenScale(MAP_MENU_HEIGHT, heightPixels));
            // L3 and R3 keep ids 14 and 15 and flags 64 and 128 in both branches, so a saved
            // setting for either applies whether onlyL3R3 is on or off. R3 shares its vertical
            // offset with the right stick.
            controller.addElementRightTop(createDigitalButton(14, 64, 0, 1, "L3", R.drawable.icon_ls, R.drawable.icon_ls_press, controller, context),
                    screenScale(BUTTON_LS_RIGHT, heightPixels),
                    screenScale(BUTTON_LS_TOP, heightPixels),
                    screenScale(LS_RS_WIDTH, heightPixels),
                    screenScale(LS_RS_HEIGHT, heightPixels));
            controller.addElementRightTop(createDigitalButton(15, 128, 0, 1, "R3", R.drawable.icon_rs, R.drawable.icon_rs_press, controller, context),
                    screenScale(BUTTON_RS_RIGHT, heightPixels),
                    screenScale(BUTTON_RIGHT_O_RS_TOP, heightPixels),
                    screenScale(LS_RS_WIDTH, heightPixels),
                    screenScale(LS_RS_HEIGHT, heightPixels));
        } else {
            // In the onlyL3R3 branch only these two buttons are added, with -1 passed in place of
            // both drawable ids, at the same positions and sizes as in the full layout.
            controller.addElementRightTop(createDigitalButton(14, 64, 0, 1, "L3", -1, -1, controller, context),
                    screenScale(BUTTON_LS_RIGHT, heightPixels),
                    screenScale(BUTTON_LS_TOP, heightPixels),
                    screenScale(LS_RS_WIDTH, heightPixels),
                    screenScale(LS_RS_HEIGHT, heightPixels));
            controller.addElementRightTop(createDigitalButton(15, 128, 0, 1, "R3", -1, -1, controller, context),
                    screenScale(BUTTON_RS_RIGHT, heightPixels),
                    screenScale(BUTTON_RIGHT_O_RS_TOP, heightPixels),
                    screenScale(LS_RS_WIDTH, heightPixels),
                    screenScale(LS_RS_HEIGHT, heightPixels));
        }

        // Set opacity
        controller.setOpacity(prefConfig.oscOpacity);
    }

    /**
     * Makes a labelled button and, when a listener is attached, wires it to the shared input map.
     * For example, with inputMap 0, pressing a button with flag 4096 gives 4096. Then pressing one
     * with 8192 gives 12288, and releasing the first leaves 8192. Every press and release calls
     * sendControllerInputContext.
     */
    private static DigitalButton createDigitalButton(int keyCode, int inputMap, int inputMapLongClick, int displayState, String text, int resourceIcon, int resourcePressIcon, final VirtualController controller, Context context) {
        DigitalButton button = new DigitalButton(controller, keyCode, displayState, context);
        button.setText(text);
        button.setIcon(resourceIcon);
        button.setIconPress(resourcePressIcon);
        // When PortConstant.INSTANCE.isBlack() is true, only the buttons with keyCode -8 and -9
        // get a listener, so every other button created in that mode sends nothing from here.
        if (!PortConstant.INSTANCE.isBlack() || keyCode == -8 || keyCode == -9)
            button.addDigitalButtonListener(new DigitalButton.DigitalButtonListener() {
                @Override
                public void onClick() {
                    VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();
                    // OR sets only this button's bits, leaving bits held by other buttons or the
                    // pad unchanged.
                    inputContext.inputMap |= inputMap;
                    controller.sendControllerInputContext();
                }

                @Override
                public void onLongClick() {
                    VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();
                    // Every caller in this class passes 0 for inputMapLongClick, so a long click
                    // resends the current state without changing it.
                    inputContext.inputMap |= inputMapLongClick;
                    controller.sendControllerInputContext();
                }

                @Override
                public void onRelease() {
                    VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();
                    // Both masks are cleared on release because a long click may have set the
                    // second one. Clearing 0 leaves the map unchanged.
                    inputContext.inputMap &= ~inputMap;
                    inputContext.inputMap &= ~inputMapLongClick;
                    controller.sendControllerInputContext();
                }
            });
        return button;
    }

    /**
     * No listener is attached, so this differs from createDigitalButton: the RightTrigger instance
     * alone decides what input it produces.
     */
    private static DigitalButton createRightTrigger(int keyCode, String text, int resourceIcon, int resourcePressIcon, VirtualController controller, Context context) {
        DigitalButton button = new RightTrigger(controller, keyCode, context);
        button.setText(text);
        button.setIcon(resourceIcon);
        button.setIconPress(resourcePressIcon);
        return button;
    }

    private static DigitalButton createLeftTrigger(int keyCode, String text, int resourceIcon, int resourcePressIcon, VirtualController controller, Context context) {
        DigitalButton button = new LeftTrigger(controller, keyCode, context);
        button.setText(text);
        button.setIcon(resourceIcon);
        button.setIconPress(resourcePressIcon);
        return button;
    }

    /**
     * The listener rewrites all four direction bits on every change: each bit is set when its
     * direction is in the value and cleared otherwise, so a stale direction never stays held. A
     * diagonal such as LEFT with UP sets bits 4 and 1 and clears 2 and 8.
     */
    private static DigitalPad createDigitalPad(final VirtualController controller, Context context) {
        DigitalPad pad = new DigitalPad(controller, context);
        pad.addDigitalPadListener(new DigitalPad.DigitalPadListener() {
            @Override
            public void onDirectionChange(int direction) {
                VirtualController.ControllerInputContext inputContext = controller.getControllerInputContext();
                // Translate pad direction bits into controller button flags
                if ((direction & DigitalPad.DIGITAL_PAD_DIRECTION_LEFT) != 0) {
                    inputContext.inputMap |= 4;
                } else {
                    inputContext.inputMap &= ~4;
                }
                if ((direction & DigitalPad.DIGITAL_PAD_DIRECTION_DOWN) != 0) {
                    inputContext.inputMap |= 2;
                } else {
                    inputContext.inputMap &= ~2;
                }
                if ((direction & DigitalPad.DIGITAL_PAD_DIRECTION_RIGHT) != 0) {
                    inputContext.inputMap |= 8;
                } else {
                    inputContext.inputMap &= ~8;
                }
                if ((direction & DigitalPad.DIGITAL_PAD_DIRECTION_UP) != 0) {
                    inputContext.inputMap |= 1;
                } else {
                    inputContext.inputMap &= ~1;
                }
                // One send after all four bits are updated, so the host never receives a
                // half-updated direction.
                controller.sendControllerInputContext();
            }
        });
        return pad;
    }

    /**
     * The stick factories only construct the element and attach no listener here; unlike the
     * buttons and pad, the sticks do not write inputMap in this class.
     */
    private static AnalogStick createLeftStick(VirtualController controller, Context context) {
        return new LeftAnalogStick(controller, context);
    }

    private static AnalogStickFree createLeftStickFree(VirtualController controller, Context context) {
        return new LeftAnalogStickFree(controller, context);
    }

    private static AnalogStickFree2 createLeftStickFree2(VirtualController controller, Context context) {
        return new LeftAnalogStickFree2(controller, context);
    }

    private static AnalogStick createRightStick(VirtualController controller, Context context) {
        return new RightAnalogStick(controller, context);
    }

    private static AnalogStickFree createRightStickFree(VirtualController controller, Context context) {
        return new RightAnalogStickFree(controller, context);
    }

    private static AnalogStickFree2 createRightStickFree2(VirtualController controller, Context context) {
        return new RightAnalogStickFree2(controller, context);
    }

    /**
     * Horizontal offsets are scaled by widthPixels, while vertical offsets and sizes are scaled by
     * heightPixels. The stick is always the classic left stick, whatever the stick preferences
     * say, and no opacity is set. Only the buttons with ids -8 and -9 carry nonzero flags (16384
     * and 32768); every other button passes 0.
     */
    public static void createWkLayout(VirtualController controller, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PreferenceConfiguration.readPreferences(context);

        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;

        // Bottom offset is WK_FS_BOTTOM + WK_BIG_SIZE - 1 = 24% of height, with a 33%-of-height
        // square area.
        controller.addElementLeftBottom(createLeftStick(controller, context),
                screenScale(WK_JN2_RIGHT, widthPixels),
                screenScale(WK_FS_BOTTOM + WK_BIG_SIZE - 1, heightPixels),
                screenScale(OVAL_SIZE_LEFT, heightPixels),
                screenScale(OVAL_SIZE_LEFT, heightPixels));


        // The four buttons in this row share a bottom offset of 13% of height. Their left offsets
        // step by 7% of width: 25, 32, 39 and 46.
        controller.addElementLeftBottom(createDigitalButton(8, 0, 0, 1, "法术1", R.drawable.wk_fs1, R.drawable.wk_fs_s1, controller, context),
                screenScale(WK_FS1_LEFT, widthPixels),
                screenScale(WK_FS_BOTTOM, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));


        controller.addElementLeftBottom(createDigitalButton(9, 0, 0, 1, "法术2", R.drawable.wk_fs2, R.drawable.wk_fs_s2, controller, context),
                screenScale(WK_FS1_LEFT + 7, widthPixels),
                screenScale(WK_FS_BOTTOM, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));

        controller.addElementLeftBottom(createDigitalButton(10, 0, 0, 1, "法术3", R.drawable.wk_fs3, R.drawable.wk_fs_s3, controller, context),
                screenScale(WK_FS1_LEFT + 7 * 2, widthPixels),
                screenScale(WK_FS_BOTTOM, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));

        controller.addElementLeftBottom(createDigitalButton(11, 0, 0, 1, "法术4", R.drawable.wk_fs4, R.drawable.wk_fs_s4, controller, context),
                screenScale(WK_FS1_LEFT + 7 * 3, widthPixels),
                screenScale(WK_FS_BOTTOM, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));


        // Placed at 16 + 7 = 23% of width from the right and 13 + 12 + 3 = 28% of height from the
        // bottom.
        controller.addElementRightBottom(createDigitalButton(62, 0, 0, 1, "闪避", R.drawable.wk_sb, R.drawable.wk_sb_s, controller, context),
                screenScale(WK_JN1_RIGHT + 7, widthPixels),
                screenScale(WK_FS_BOTTOM + WK_BIG_SIZE + 3, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels));

        // 16 + 9 = 25% of width from the right and 13 - 1 = 12% of height from the bottom.
        controller.addElementRightBottom(createDigitalButton(113, 0, 0, 1, "跳跃", R.drawable.wk_ty, R.drawable.wk_ty_s, controller, context),
                screenScale(WK_JN1_RIGHT + WK_SMALL_SIZE, widthPixels),
                screenScale(WK_FS_BOTTOM - 1, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels));


        // The next three buttons share a 16% right offset and stack down from the top at 9%, 24%
        // and 39% of height.
        controller.addElementRightTop(createDigitalButton(35, 0, 0, 1, "筋斗云G", R.drawable.wk_jdy, R.drawable.wk_jdy_s, controller, context),
                screenScale(WK_JN1_RIGHT, widthPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));

        controller.addElementRightTop(createDigitalButton(34, 0, 0, 1, "化身F", R.drawable.wk_hs, R.drawable.wk_hs_s, controller, context),
                screenScale(WK_JN1_RIGHT, widthPixels),
                screenScale(WK_SMALL_SIZE + 15, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));

        controller.addElementRightTop(createDigitalButton(48, 0, 0, 1, "法宝T", R.drawable.wk_fb, R.drawable.wk_fb_s, controller, context),
                screenScale(WK_JN1_RIGHT, widthPixels),
                screenScale(WK_SMALL_SIZE + 30, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));


        // The bottom offset of 36% is a literal, not derived from the WK constants.
        controller.addElementRightBottom(createDigitalButton(59, 0, 0, 1, "疾奔", R.drawable.wk_jb, R.drawable.wk_jb_s, controller, context),
                screenScale(WK_JN1_RIGHT, widthPixels),
                screenScale(36, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels),
                screenScale(WK_MIDDLE_SIZE, heightPixels));


        // keyCode -8 is one of the two ids that still get a listener when isBlack() is true, so
        // this button sets and clears 16384. It sits 15% of width from the right and 15% of height
        // from the bottom.
        controller.addElementRightBottom(createDigitalButton(-8, 16384, 0, 1, "劈棍法", R.drawable.wk_pgf, R.drawable.wk_pgf_s, controller, context),
                screenScale(WK_JN1_RIGHT - 1, widthPixels),
                screenScale(WK_FS_BOTTOM + 2, heightPixels),
                screenScale(WK_BIG_SIZE, heightPixels),
                screenScale(WK_BIG_SIZE, heightPixels));


        // The two buttons here sit 9% of width from the right, with top offsets of 10 + 5 = 15%
        // and 10 + 20 = 30% of height.
        controller.addElementRightTop(createDigitalButton(50, 0, 0, 1, "樱花V", R.drawable.wk_gh, R.drawable.wk_gh_s, controller, context),
                screenScale(WK_JN2_RIGHT, widthPixels),
                screenScale(WK_MIDDLE_SIZE + 5, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));

        controller.addElementRightTop(createDigitalButton(46, 0, 0, 1, "饮酒R", R.drawable.wk_yj, R.drawable.wk_yj_s, controller, context),
                screenScale(WK_JN2_RIGHT, widthPixels),
                screenScale(WK_MIDDLE_SIZE + 20, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels),
                screenScale(WK_SMALL_SIZE, heightPixels));


        // keyCode -9 also keeps its listener in isBlack() mode and drives flag 32768. It sits 7%
        // of width from the right and 25% of height from the bottom.
        controller.addElementRightBottom(createDigitalButton(-9, 32768, 0, 1,
                        "立棍法", R.drawable.wk_lgf, R.drawable.wk_lgf_s, controller, context),
                screenScale(WK_JN2_RIGHT - 2, widthPixels),
                screenScale(WK_FS_BOTTOM + WK_BIG_SIZE, heightPixels),
                screenScale(WK_BIG_SIZE, heightPixels),
                screenScale(WK_BIG_SIZE, heightPixels));
    }

    /**
     * Returns the given percent of length, truncated toward zero. With a 1080-pixel height,
     * DPAD_SIZE 22 gives 10.8 * 22 = 237.6, so 237 pixels. BUTTON_A_TOP 49 gives 529.2, so 529.
     * The float division keeps the fraction until the final cast, so small percentages of small
     * screens round down and never up.
     */
    private static int screenScale(int percent, int length) {
        return (int) (((float) length / 100) * percent);
    }


    public static void loadFromPreferences(VirtualController controller, Context context) {
        // The file name and the "wk_" key prefix must match saveProfile, or saved layouts are
        // never found.
        String pre_name = OSC_PREFERENCE;
        if (PortConstant.INSTANCE.isBlack()) {
            pre_name = "wk_OSC";
        }
        // Only elements already in the controller are looked up, so a stored entry with no
        // matching element is ignored and kept.
        SharedPreferences prefs = context.getSharedPreferences(pre_name, Context.MODE_PRIVATE);

        for (VirtualControllerElement element : controller.getElements()) {
            int keyCode = element.elementId;
            // For example, elementId 6 reads key "6", or "wk_6" when isBlack() is true.
            String key_str = "" + keyCode;
            if (PortConstant.INSTANCE.isBlack()) {
                key_str = "wk_" + key_str;
            }
            String json = prefs.getString(key_str, null);
            // TextUtils.isEmpty is true for both null and "", so elements with no stored value
            // keep the placement from the layout build.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    element.loadConfiguration(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A string that does not parse is deleted, so the same bad entry is not
                    // retried on every load. Other elements still load, since the catch is inside
                    // the loop.
                    prefs.edit().remove(key_str).apply();
                }
            }

        }
    }

    /**
     * Writes getConfiguration(true) of every current element as a JSON string, replacing any
     * earlier value under the same key. Keys are never removed here, so entries for elements
     * absent from the current layout stay in the file.
     */
    public static void saveProfile(VirtualController controller, Context context) {
        String pre_name = OSC_PREFERENCE;
        if (PortConstant.INSTANCE.isBlack()) {
            pre_name = "wk_OSC";
        }
        SharedPreferences.Editor prefs = context.getSharedPreferences(pre_name, Context.MODE_PRIVATE).edit();

        for (VirtualControllerElement element : controller.getElements()) {
            int keyCode = element.elementId;
            String key_str = "" + keyCode;
            if (PortConstant.INSTANCE.isBlack()) {
                key_str = "wk_" + key_str;
            }
            prefs.putString(key_str, element.getConfiguration(true).toString());
        }
        // All puts go through one editor and one apply, so they are committed together, and apply
        // writes to disk asynchronously.
        prefs.apply();
    }
}
