package com.limelight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The on-screen controller's settings, read from the default preferences.
 */
public class PreferenceConfiguration {
    public boolean enableKeyboardVibrate;
    public boolean onlyL3R3;
    public boolean flipFaceButtons;
    public boolean enableNewAnalogStick;
    public boolean enableNewAnalogStickOpacityFixed;
    public int oscOpacity;
    public int touchSensitivityX;
    public int touchSensitivityY;

    public static PreferenceConfiguration readPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceConfiguration config = new PreferenceConfiguration();
        config.enableKeyboardVibrate = prefs.getBoolean("checkbox_vibrate_osc", false);
        config.onlyL3R3 = prefs.getBoolean("checkbox_only_show_L3R3", false);
        config.flipFaceButtons = prefs.getBoolean("checkbox_flip_face_buttons", false);
        config.enableNewAnalogStick = prefs.getBoolean("checkbox_new_analog_stick", false);
        config.enableNewAnalogStickOpacityFixed = prefs.getBoolean("checkbox_new_analog_stick_opacity_fixed", false);
        config.oscOpacity = prefs.getInt("seekbar_osc_opacity", 90);
        config.touchSensitivityX = prefs.getInt("seekbar_touch_sensitivity_opacity_x", 100);
        config.touchSensitivityY = prefs.getInt("seekbar_touch_sensitivity_opacity_y", 100);
        return config;
    }
}
