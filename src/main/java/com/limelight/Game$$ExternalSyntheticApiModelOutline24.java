/*
 * Returns a freshly constructed PictureInPictureParams.Builder on each call, with none of its
 * parameters set yet.
 */
package com.limelight;

import android.app.PictureInPictureParams;

public final class Game$$ExternalSyntheticApiModelOutline24 {
    public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
