package com.lanretra.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Below this many dp of the window hidden from view, the difference is taken to be system bars
     * and not a keyboard.
     */
    private static final float KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * True while the soft keyboard covers part of the activity's window.
     */
    public static boolean isKeyboardOn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int hidden = root.getRootView().getHeight() - visible.height();
        return hidden > DipPixelHelper.getPixel(activity, KEYBOARD_MIN_HEIGHT_DP);
    }

    public static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
