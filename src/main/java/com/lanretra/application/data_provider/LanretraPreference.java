package com.lanretra.application.data_provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's settings, kept in the SharedPreferences file "lanretra_pref".
 */
public class LanretraPreference {

    public static final int MODE_BALMBEES = 0;
    public static final int MODE_LANRETRA = 1;
    public static final int MODE_FANTAGRAM = 2;
    public static final int MODE_LOCAL = 3;

    static final String PREF_NAME = "lanretra_pref";

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_MODE = "mode";
    private static final String KEY_LOCAL_SERVER_URL = "local_server_url";
    private static final String KEY_ANALYTICS_TOAST = "analytics_toast";
    private static final String KEY_IS_SIGN_UP_PROCESSING = "is_sign_up_processing";
    private static final String KEY_SIGN_UP_PROCESSING = "sign_up_processing";
    private static final String KEY_SIGNED_DATE = "signed_date";

    private static final String DEFAULT_LOCAL_SERVER_URL = "http://localhost:8080/";
    private static final String FALLBACK_LANGUAGE_CODE = "en";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs out: forgets the auth token and the current user.
     */
    public static void clearAuth(Context context) {
        setAuthToken(context, null);
        LanretraInstanceData.setCurrentUser(context, null);
    }

    /**
     * @return the token the server gave at sign-in or sign-up, or null when signed out.
     */
    public static String getAuthToken(Context context) {
        return getPreferences(context).getString(KEY_AUTH_TOKEN, null);
    }

    public static void setAuthToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_AUTH_TOKEN, token).commit();
    }

    /**
     * The device language when cards can be written in it, otherwise English.
     */
    public static String getDefaultLanguageCode(Context context) {
        String code = Locale.getDefault().getLanguage();
        if (LanguageProvider.getInstance().getLanguage(code) == null) {
            return FALLBACK_LANGUAGE_CODE;
        }
        return code;
    }

    /**
     * The server the app talks to: MODE_BALMBEES, MODE_LANRETRA (the default), MODE_FANTAGRAM or
     * MODE_LOCAL.
     */
    public static int getMode(Context context) {
        return getPreferences(context).getInt(KEY_MODE, MODE_LANRETRA);
    }

    public static void setMode(Context context, int mode) {
        getPreferences(context).edit().putInt(KEY_MODE, mode).commit();
    }

    /**
     * Base URL of the server used in MODE_LOCAL.
     */
    public static String getLocalServerUrl(Context context) {
        return getPreferences(context).getString(KEY_LOCAL_SERVER_URL, DEFAULT_LOCAL_SERVER_URL);
    }

    public static void setLocalServerUrl(Context context, String url) {
        getPreferences(context).edit().putString(KEY_LOCAL_SERVER_URL, url).commit();
    }

    /**
     * Whether each analytics view and event is also shown as a toast (test mode).
     */
    public static boolean isAnalyticsToastOn(Context context) {
        return getPreferences(context).getBoolean(KEY_ANALYTICS_TOAST, false);
    }

    /**
     * Flips the analytics toast setting and returns the new value.
     */
    public static boolean toggleAnalyticsToast(Context context) {
        boolean on = !isAnalyticsToastOn(context);
        getPreferences(context).edit().putBoolean(KEY_ANALYTICS_TOAST, on).commit();
        return on;
    }

    /**
     * Whether the user is between starting sign-up and finishing it.
     */
    public static boolean isSignUpProcessing(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_SIGN_UP_PROCESSING, false);
    }

    public static void setIsSignUpProcessing(Context context, boolean processing) {
        getPreferences(context).edit().putBoolean(KEY_IS_SIGN_UP_PROCESSING, processing).commit();
    }

    /**
     * Records the sign-up step reached, e.g. "done".
     */
    public static void setSignUpProcessing(Context context, String step) {
        getPreferences(context).edit().putString(KEY_SIGN_UP_PROCESSING, step).commit();
    }

    /**
     * @return when the user first signed in on this device, in milliseconds, or 0 if never.
     */
    public static long getSignedDate(Context context) {
        return getPreferences(context).getLong(KEY_SIGNED_DATE, 0L);
    }

    public static void setSignedDate(Context context, long date) {
        getPreferences(context).edit().putLong(KEY_SIGNED_DATE, date).commit();
    }
}
