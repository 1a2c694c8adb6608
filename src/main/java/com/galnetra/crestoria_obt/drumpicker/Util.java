/*
 * Reads the default display's metrics and returns scaledDensity, the density factor adjusted by
 * the user's font size setting; TimeZoneDrumPicker multiplies its fixed height by it.
 */
package com.galnetra.crestoria_obt.drumpicker;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

// Utility class
public class Util {
    /**
     * Get the display scale.
     *
     * @return Display scale
     */
    public static float getDisplayScale(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.scaledDensity;
    }
}
