/*
 * Gives the client a stable id: the constructor reads it from private preferences or, when it is
 * absent, creates and stores one, and getUniqueId returns the copy held in memory.
 */
package com.limelight.computers;

import android.content.Context;
import android.content.SharedPreferences;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * The client's unique id: sixteen random hex digits, made once and kept in preferences.
 */
public class IdentityManager {
    private static final String PREFS = "identity";
    private static final String UNIQUE_ID = "uniqueid";
    private final String uniqueId;

    public IdentityManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(UNIQUE_ID, null);
        if (id == null) {
            // %016x prints the long's two's-complement bits padded with zeros, so even a negative
            // value gives sixteen hex digits; e.g. 255 becomes 00000000000000ff.
            id = String.format(Locale.ROOT, "%016x", new SecureRandom().nextLong());
            prefs.edit().putString(UNIQUE_ID, id).apply();
        }
        uniqueId = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
