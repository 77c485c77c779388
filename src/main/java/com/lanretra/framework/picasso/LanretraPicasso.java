package com.lanretra.framework.picasso;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The app's image loader: one shared Picasso, plus loading with a fallback image.
 */
public class LanretraPicasso {

    private static LanretraPicasso sInstance;

    private final Picasso mPicasso;

    private LanretraPicasso(Context context) {
        mPicasso = new Picasso.Builder(context.getApplicationContext()).build();
    }

    public static synchronized LanretraPicasso with(Context context) {
        if (sInstance == null) {
            sInstance = new LanretraPicasso(context);
        }
        return sInstance;
    }

    public RequestCreator load(String url) {
        return mPicasso.load(url);
    }

    public RequestCreator load(Uri uri) {
        return mPicasso.load(uri);
    }

    /**
     * Loads the url, showing the fallback image when the url is null or empty or fails to load.
     */
    public RequestCreator load(String url, int fallbackResId) {
        if (TextUtils.isEmpty(url)) {
            return mPicasso.load(fallbackResId);
        }
        return mPicasso.load(url).error(fallbackResId);
    }
}
