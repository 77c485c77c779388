package com.lanretra.application.helper;

import android.content.Context;

import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraLog;

/**
 * Records screen views and events for analytics. Each one is logged and, while the analytics toast
 * is switched on in the test panel, also shown as a toast.
 */
public class LanretraGoogleAnalyticsHelper {

    private static final String TAG = "Analytics";

    public enum EventCategory {
        AndroidSignUp, AndroidUserAction, AndroidWriteNewCard
    }

    public enum EventAction {
        ButtonPressOneTime, CountNumber
    }

    public enum EventName {
        StartLanretra, SignUpFacebookButton, SignUpGoogleButton, SignUpTwitterButton, SPFollowedCollections,
        PictureDoneButton, CardClip, CardUnClip, CardShareFacebook, CardShareKakaoTalk, CardShareTwitter,
        InviteFacebookFriends, InviteKakaoTalkFriends
    }

    /** Events carry no context; the one of the last view shows their toasts. */
    private static Context sContext;

    /**
     * Sends the view named by prefix and names joined with "/", e.g. "Add/Add_Pictures/Camera".
     * names may be null.
     */
    public static void sendView(Context context, String prefix, String[] names) {
        sContext = context.getApplicationContext();
        StringBuilder view = new StringBuilder(prefix == null ? "" : prefix);
        if (names != null) {
            for (String name : names) {
                view.append('/').append(name);
            }
        }
        report("View: " + view);
    }

    public static void sendEvent(EventCategory category, EventAction action, EventName name) {
        report("Event: " + category + " / " + action + " / " + name);
    }

    public static void sendEvent(EventCategory category, EventAction action, EventName name, long value) {
        report("Event: " + category + " / " + action + " / " + name + " = " + value);
    }

    private static void report(String message) {
        LanretraLog.LogDebug(TAG, message);
        if (sContext != null && LanretraPreference.isAnalyticsToastOn(sContext)) {
            LanretraToast.show(sContext, message);
        }
    }
}
