/*
 * Writes the given mode id into the preferredDisplayModeId field of the passed window layout
 * parameters.
 */
package com.limelight;

import android.view.WindowManager;

public final class Game$$ExternalSyntheticApiModelOutline16 {
    public static void setPreferredDisplayModeId(WindowManager.LayoutParams layoutParams, int modeId) {
        layoutParams.preferredDisplayModeId = modeId;
    }
}
