package com.lanretra.framework;

import android.content.Context;
import android.util.TypedValue;

import com.lanretra.android.R;

/**
 * Screen sizes in pixels.
 */
public class ScreenHelper {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The whole screen height.
     */
    public static int getFullHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height left for content: the screen less the status bar and the action bar.
     */
    public static int getHeight(Context context) {
        return getFullHeight(context) - getStatusBarHeight(context) - getABHeight(context);
    }

    /**
     * The action bar height of the context's theme, 0 when the theme sets none.
     */
    public static int getABHeight(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            return 0;
        }
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
