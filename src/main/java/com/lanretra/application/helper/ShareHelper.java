package com.lanretra.application.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanretra.android.R;
import com.lanretra.framework.KakaoLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares text with other apps: the apps that take a text share, and the way Facebook, Twitter and
 * KakaoTalk each want their share.
 */
public class ShareHelper {

    private static final String TEXT_PLAIN = "text/plain";
    private static final int MAX_SUMMARY_CONTENT_LENGTH = 100;
    /** KakaoTalk shows no image smaller than this on either side. */
    private static final int KAKAO_MIN_IMAGE_SIZE = 80;
    private static final String KAKAO_SEND_URI = "kakaolink://send";

    /** The apps that take a plain text share. */
    public static List<ResolveInfo> getResolveInfoList(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_PLAIN);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** A text share aimed at the app of resolveInfo; the caller adds the text. */
    public static Intent makeShareIntentFromResolveInfo(ResolveInfo resolveInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TEXT_PLAIN);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        return intent;
    }

    /**
     * The title, then the content on the next line, cut to 100 characters with "...", e.g.
     * "Foo\nBar". Either may be empty.
     */
    public static String buildSummarizedContentText(String title, String content) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            if (content.length() > MAX_SUMMARY_CONTENT_LENGTH) {
                text.append(content, 0, MAX_SUMMARY_CONTENT_LENGTH).append("...");
            } else {
                text.append(content);
            }
        }
        return text.toString();
    }

    /** Facebook takes a link only, so url is all it gets. */
    public static boolean handleFacebookShare(Activity activity, Intent intent, String url) {
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(intent);
        return true;
    }

    public static boolean handleTwitterShare(Activity activity, Intent intent, String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Sends summary with the web url, the app link appUri and the image (left out when it is
     * smaller than KakaoTalk shows). Returns false when no installed KakaoTalk takes this kind of
     * link; the old kind may still work then.
     */
    public static boolean handleKakaoShare(Activity activity, String imageUrl, int imageWidth, int imageHeight,
                                           String url, String appUri, String summary) {
        Uri.Builder uri = Uri.parse(KAKAO_SEND_URI).buildUpon()
                .appendQueryParameter("appid", activity.getPackageName())
                .appendQueryParameter("text", summary)
                .appendQueryParameter("url", url)
                .appendQueryParameter("execurl", appUri);
        if (imageUrl != null && imageWidth >= KAKAO_MIN_IMAGE_SIZE && imageHeight >= KAKAO_MIN_IMAGE_SIZE) {
            uri.appendQueryParameter("imageurl", imageUrl)
                    .appendQueryParameter("imagewidth", String.valueOf(imageWidth))
                    .appendQueryParameter("imageheight", String.valueOf(imageHeight));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Sends title with the web url as an old style KakaoLink. False when KakaoTalk can't take it. */
    public static boolean handleKakaoShareOld(Activity activity, String url, String appName, String title) {
        KakaoLink link = KakaoLink.getLink(activity);
        if (!link.isAvailableIntent()) {
            return false;
        }
        try {
            link.openKakaoLink(activity, url, title, activity.getPackageName(), getAppVersion(activity), appName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Invites through an old style KakaoLink to the app: a phone without the app installs it from
     * uri, which carries the install referrer. Old style links show no image, so imageUrl is not
     * sent.
     */
    public static void handleKakaoShareOldWithReferrer(Activity activity, String imageUrl, String title,
                                                       String description, String uri)
            throws PackageManager.NameNotFoundException {
        Map<String, String> phone = new HashMap<String, String>();
        phone.put("os", "android");
        phone.put("devicetype", "phone");
        phone.put("installurl", uri);
        List<Map<String, String>> metaInfo = new ArrayList<Map<String, String>>();
        metaInfo.add(phone);
        KakaoLink.getLink(activity).openKakaoAppLink(activity, uri, title + "\n" + description,
                activity.getPackageName(), getAppVersion(activity), activity.getString(R.string.app_name), metaInfo);
    }

    private static String getAppVersion(Activity activity) throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    }
}
