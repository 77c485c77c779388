/*
 * Shows the text briefly in a plain system toast with no custom view.
 */
package com.lanretra.custom_view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short message toast.
 */
public class LanretraToast {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
