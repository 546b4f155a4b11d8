/*
 * Reads the system brightness setting and returns it as a float, for callers that need one; no
 * state is kept.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import android.app.Activity;
import android.provider.Settings;

public final class ScreenUtils {
    /**
     * The system brightness setting, 0..255; 255 when the setting cannot be read.
     */
    public static float getScreenBrightness(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
