package com.actionbarsherlock.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Share history of the share dialog. Remembers when each package was last shared with, so the
 * dialog can put the most recently used apps first. Kept in SharedPreferences, keyed by package
 * name.
 */
public class VingleActivitySortHelper {

    private static final String PREFERENCE_NAME = "share_history";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records now as the last share time of the package.
     */
    public static void share(Context context, String packageName) {
        getPreferences(context).edit().putLong(packageName, System.currentTimeMillis()).apply();
    }

    /**
     * @return the time of the last share with the package in milliseconds, or 0 when it was never
     * used, so unused apps sort after used ones.
     */
    public static long whenShared(Context context, String packageName) {
        return getPreferences(context).getLong(packageName, 0L);
    }
}
