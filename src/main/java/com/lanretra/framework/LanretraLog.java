package com.lanretra.framework;

import android.util.Log;

/**
 * Debug logging that is silent unless DEBUG is on.
 */
public class LanretraLog {

    public static boolean DEBUG = false;

    public static void LogDebug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
