package com.lanretra.application.common;

import android.content.Intent;
import android.net.Uri;

import com.lanretra.application.main.LanretraMainActivity;

import java.util.List;

/**
 * Address of an interest, collection or card, both as an app URI (lanretra://card/278900) and as a
 * web URL (http://www.lanretra.example/card/278900). parse also takes any other link, whose only
 * use is its source id.
 */
public class LanretraUrl {

    public enum Type {
        INTEREST("interest"), COLLECTION("collection"), CARD("card");

        private final String mPath;

        Type(String path) {
            mPath = path;
        }

        private static Type fromPath(String path) {
            for (Type type : values()) {
                if (type.mPath.equals(path)) {
                    return type;
                }
            }
            return null;
        }
    }

    private static final String APP_SCHEME = "lanretra";
    private static final String WEB_HOST = "www.lanretra.example";

    private final Type mType;
    private final int mId;
    private final Uri mUri;

    public LanretraUrl(Type type, int id) {
        mType = type;
        mId = id;
        mUri = getWebUrl();
    }

    private LanretraUrl(Type type, int id, Uri uri) {
        mType = type;
        mId = id;
        mUri = uri;
    }

    public static LanretraUrl parse(String url) {
        return parse(Uri.parse(url));
    }

    /**
     * An app URI gives its type and id from host and path, a web URL of this app from its path.
     * Any other link has no type and id 0.
     */
    public static LanretraUrl parse(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String typePath = null;
        String idPath = null;
        if (APP_SCHEME.equals(uri.getScheme())) {
            typePath = uri.getHost();
            idPath = segments.isEmpty() ? null : segments.get(0);
        } else if (WEB_HOST.equals(uri.getHost()) && segments.size() >= 2) {
            typePath = segments.get(0);
            idPath = segments.get(1);
        }
        Type type = Type.fromPath(typePath);
        int id = 0;
        if (type != null) {
            try {
                id = Integer.parseInt(idPath);
            } catch (NumberFormatException e) {
                type = null;
            }
        }
        return new LanretraUrl(type, id, uri);
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public Uri getAppUri() {
        return new Uri.Builder().scheme(APP_SCHEME).authority(mType.mPath).appendPath(String.valueOf(mId)).build();
    }

    public Uri getWebUrl() {
        return new Uri.Builder().scheme("http").authority(WEB_HOST)
                .appendPath(mType.mPath).appendPath(String.valueOf(mId)).build();
    }

    /**
     * Opens the main screen of the app with the app URI of this item as its data.
     */
    public Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, getAppUri());
        intent.setClassName(BuildHelper.PACKAGE_NAME, LanretraMainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The site the link points to, without a leading "www.", e.g. "youtube.com" for
     * "http://www.youtube.com/watch?v=1". A link without a host is returned as it is.
     */
    public String getSourceId() {
        String host = mUri.getHost();
        if (host == null) {
            return mUri.toString();
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
