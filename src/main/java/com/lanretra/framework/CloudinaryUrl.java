package com.lanretra.framework;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A Cloudinary delivery URL, ".../image/upload/<transformation>/<public id>", where the optional
 * transformation is a comma list of parameters such as "w_640,h_480,c_fill,q_80". Example:
 * "http://res.cloudinary.com/demo/image/upload/w_640,h_480,c_fill/v1/cards/a.jpg" is 640 wide and
 * 480 high. Other URLs are kept as they are.
 */
public class CloudinaryUrl {

    private static final String UPLOAD = "/image/upload/";
    private static final Pattern TRANSFORMATION = Pattern.compile("[a-z]{1,3}_[^,]+(,[a-z]{1,3}_[^,]+)*");
    private static final int MID_QUALITY = 70;
    private static final int HIGH_QUALITY = 90;

    private final String mUrl;
    /** Up to and including "/image/upload/"; null when this is not a Cloudinary URL. */
    private String mBase;
    /** The parameters of the transformation part, in their order. */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    /** What follows the transformation part: the version and public id. */
    private String mPath;

    public CloudinaryUrl(String url) {
        mUrl = url;
        int upload = url == null ? -1 : url.indexOf(UPLOAD);
        if (upload < 0) {
            return;
        }
        mBase = url.substring(0, upload + UPLOAD.length());
        mPath = url.substring(mBase.length());
        int slash = mPath.indexOf('/');
        if (slash > 0 && TRANSFORMATION.matcher(mPath.substring(0, slash)).matches()) {
            for (String param : mPath.substring(0, slash).split(",")) {
                int underscore = param.indexOf('_');
                mParams.put(param.substring(0, underscore), param.substring(underscore + 1));
            }
            mPath = mPath.substring(slash + 1);
        }
    }

    /**
     * The URL sized to width x height (a side of 0 or less is left to the aspect ratio) at mid
     * quality; a URL that is not Cloudinary's comes back unchanged.
     */
    public static String getMidQualityUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height, MID_QUALITY);
    }

    /**
     * As getMidQualityUrl, at high quality.
     */
    public static String getHighQualityUrl(String url, int width, int height) {
        return getSizedUrl(url, width, height, HIGH_QUALITY);
    }

    private static String getSizedUrl(String url, int width, int height, int quality) {
        CloudinaryUrl cloudinaryUrl = new CloudinaryUrl(url);
        if (!cloudinaryUrl.isCloudinaryUrl()) {
            return url;
        }
        return cloudinaryUrl.buildUpon().size(width, height).quality(quality).build().toString();
    }

    public boolean isCloudinaryUrl() {
        return mBase != null;
    }

    /**
     * The w_ parameter in pixels, 0 when the URL has none (or a relative one).
     */
    public int getWidth() {
        return getIntParam("w");
    }

    /**
     * The h_ parameter in pixels, 0 when the URL has none (or a relative one).
     */
    public int getHeight() {
        return getIntParam("h");
    }

    private int getIntParam(String name) {
        String value = mParams.get(name);
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return mUrl;
    }

    /**
     * Changes parameters of a Cloudinary URL's transformation; the others stay.
     */
    public static class Builder {
        private final String mBase;
        private final String mPath;
        private final Map<String, String> mParams;

        private Builder(CloudinaryUrl url) {
            mBase = url.mBase;
            mPath = url.mPath;
            mParams = new LinkedHashMap<String, String>(url.mParams);
        }

        /**
         * A square of the given side, cropped to fill it.
         */
        public Builder square(int side) {
            return size(side, side);
        }

        private Builder size(int width, int height) {
            setOrRemove("w", width);
            setOrRemove("h", height);
            mParams.put("c", "fill");
            return this;
        }

        private Builder quality(int quality) {
            mParams.put("q", String.valueOf(quality));
            return this;
        }

        private void setOrRemove(String name, int value) {
            if (value > 0) {
                mParams.put(name, String.valueOf(value));
            } else {
                mParams.remove(name);
            }
        }

        public CloudinaryUrl build() {
            StringBuilder url = new StringBuilder(mBase);
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                if (url.length() > mBase.length()) {
                    url.append(',');
                }
                url.append(param.getKey()).append('_').append(param.getValue());
            }
            if (!mParams.isEmpty()) {
                url.append('/');
            }
            return new CloudinaryUrl(url.append(mPath).toString());
        }
    }
}
