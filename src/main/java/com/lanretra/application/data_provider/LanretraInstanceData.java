package com.lanretra.application.data_provider;

import android.content.Context;

import com.google.gson.Gson;
import com.lanretra.application.json.MessageJson;
import com.lanretra.application.json.UserJson;

/**
 * Data the running app keeps at hand: the base URL of the server in use and the signed-in user.
 * The user is also stored in the preferences, so it outlives the process.
 */
public class LanretraInstanceData {

    private static final String KEY_CURRENT_USER = "current_user";

    /**
     * Base URLs of the remote servers, by LanretraPreference mode.
     */
    private static final String[] SERVER_URLS = {
            "https://staging.lanretra.example/",
            "https://api.lanretra.example/",
            "https://fantagram.lanretra.example/"
    };

    private static String sServerUrl;
    private static UserJson sCurrentUser;

    /**
     * Loads the base URL of the server chosen by LanretraPreference.getMode; MODE_LOCAL uses
     * LanretraPreference.getLocalServerUrl.
     */
    public static synchronized void loadCurrentConnectedServerPreference(Context context) {
        int mode = LanretraPreference.getMode(context);
        String url;
        if (mode == LanretraPreference.MODE_LOCAL) {
            url = LanretraPreference.getLocalServerUrl(context);
        } else {
            url = SERVER_URLS[mode];
        }
        sServerUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The base URL of the server in use, ending with "/". Loaded on the first call.
     */
    public static synchronized String getServerUrl(Context context) {
        if (sServerUrl == null) {
            loadCurrentConnectedServerPreference(context);
        }
        return sServerUrl;
    }

    /**
     * Stores the signed-in user; null forgets it.
     */
    public static synchronized void setCurrentUser(Context context, UserJson user) {
        sCurrentUser = user;
        String json = user == null ? null : new Gson().toJson(user);
        LanretraPreference.getPreferences(context).edit().putString(KEY_CURRENT_USER, json).commit();
    }

    /**
     * @return the signed-in user, or null when signed out.
     */
    public static synchronized UserJson getCurrentUser(Context context) {
        if (sCurrentUser == null) {
            String json = LanretraPreference.getPreferences(context).getString(KEY_CURRENT_USER, null);
            if (json != null) {
                sCurrentUser = new Gson().fromJson(json, UserJson.class);
            }
        }
        return sCurrentUser;
    }

    /**
     * @return the signed-in user's id, or 0 when signed out.
     */
    public static int getCurrentUserID(Context context) {
        UserJson user = getCurrentUser(context);
        return user == null ? 0 : user.id;
    }

    /**
     * @return the signed-in user's username, or null when signed out.
     */
    public static String getCurrentUsername(Context context) {
        UserJson user = getCurrentUser(context);
        return user == null ? null : user.username;
    }

    /**
     * The other member of a one-to-one conversation: the sender of its first message, held in
     * LanretraProvider, that is not the signed-in user.
     *
     * @return that user's id, or -1 when none is known.
     */
    public static int getUserIdWithMessageId(int messagePreviewId) {
        int myId;
        synchronized (LanretraInstanceData.class) {
            myId = sCurrentUser == null ? 0 : sCurrentUser.id;
        }
        for (MessageJson message : LanretraProvider.getMessages(messagePreviewId)) {
            if (message.user_id != myId) {
                return message.user_id;
            }
        }
        return -1;
    }
}
