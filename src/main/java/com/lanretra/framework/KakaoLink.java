package com.lanretra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Sends links through KakaoTalk, another app: a link is an intent on a "kakaolink://sendurl" URI
 * that KakaoTalk takes when it is installed.
 */
public class KakaoLink {

    private static final String KAKAO_LINK_URI = "kakaolink://sendurl";
    private static final String API_VERSION = "2.0";
    private static final String ENCODING = "UTF-8";

    private final Context mContext;

    private KakaoLink(Context context) {
        mContext = context;
    }

    public static KakaoLink getLink(Context context) {
        return new KakaoLink(context);
    }

    /**
     * True when an installed app (KakaoTalk) takes kakaolink intents.
     */
    public boolean isAvailableIntent() {
        return !mContext.getPackageManager()
                .queryIntentActivities(createIntent(KAKAO_LINK_URI), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Sends a message with a web link.
     */
    public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer,
            String appName) {
        activity.startActivity(createIntent(buildUri(url, message, appId, appVer, appName, "link")));
    }

    /**
     * Sends a message with a link into the app: each meta info entry (keys such as "os",
     * "devicetype", "installurl", "executeurl") says how one kind of device opens or installs it.
     */
    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
            String appName, List<Map<String, String>> metaInfo) {
        JSONArray infos = new JSONArray();
        for (Map<String, String> info : metaInfo) {
            infos.put(new JSONObject(info));
        }
        activity.startActivity(createIntent(buildUri(url, message, appId, appVer, appName, "app")
                + "&metainfo=" + encode("{\"metainfo\":" + infos + "}")));
    }

    private static String buildUri(String url, String message, String appId, String appVer, String appName,
            String type) {
        return KAKAO_LINK_URI + "?msg=" + encode(message) + "&url=" + encode(url) + "&appid=" + encode(appId)
                + "&appver=" + encode(appVer) + "&appname=" + encode(appName) + "&apiver=" + API_VERSION
                + "&type=" + type;
    }

    private static Intent createIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
