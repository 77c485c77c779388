package com.lanretra.framework.picasso;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * The app's image loader: the shared Picasso (Picasso.with, so its cancelRequest reaches these
 * loads too), plus loading with a fallback image.
 */
public class LanretraPicasso {

    private static LanretraPicasso sInstance;

    private final Picasso mPicasso;

    private LanretraPicasso(Context context) {
        mPicasso = Picasso.with(context.getApplicationContext());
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

    /** Cancels the view's pending load, so that it does not land over what the view shows now. */
    public void cancelRequest(ImageView view) {
        mPicasso.cancelRequest(view);
    }

    /**
     * Loads the url, showing the fallback image when the url is null or empty or fails to load.
     * Picasso decodes no colour drawable, so a missing url shows the fallback as the placeholder of
     * a request for nothing.
     */
    public RequestCreator load(String url, int fallbackResId) {
        if (TextUtils.isEmpty(url)) {
            return mPicasso.load((Uri) null).placeholder(fallbackResId);
        }
        return mPicasso.load(url).error(fallbackResId);
    }
}
