package com.lanretra.framework;

import android.content.Context;
import android.util.TypedValue;

public class DipPixelHelper {

    /**
     * Pixels for the given dp on this device's screen, rounded to the nearest pixel.
     */
    public static int getPixel(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
