package com.lanretra.application.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource picked for a new card: a photo from a bucket, or an image or video found at a link.
 * The thumbnail is what the grids show; the source is the resource itself.
 */
public class Resource implements Parcelable {

    public enum Type {
        IMAGE,
        VIDEO
    }

    private final Type mType;
    private final Uri mThumbnailUri;
    private final Uri mSourceUri;
    private final String mBucketName;
    private final int mWidth;
    private final int mHeight;

    /**
     * A photo of the device: the uri is both thumbnail and source. The size is not known.
     */
    public Resource(Type type, Uri uri, String bucketName) {
        this(type, uri, uri, bucketName, 0, 0);
    }

    /**
     * A resource found at a link, with its size in pixels.
     */
    public Resource(Type type, Uri thumbnailUri, Uri sourceUri, int width, int height) {
        this(type, thumbnailUri, sourceUri, null, width, height);
    }

    private Resource(Type type, Uri thumbnailUri, Uri sourceUri, String bucketName, int width, int height) {
        mType = type;
        mThumbnailUri = thumbnailUri;
        mSourceUri = sourceUri;
        mBucketName = bucketName;
        mWidth = width;
        mHeight = height;
    }

    public Type getType() {
        return mType;
    }

    public Uri getThumbnailUri() {
        return mThumbnailUri;
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType.name());
        dest.writeParcelable(mThumbnailUri, flags);
        dest.writeParcelable(mSourceUri, flags);
        dest.writeString(mBucketName);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            Type type = Type.valueOf(in.readString());
            Uri thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
            Uri sourceUri = in.readParcelable(Uri.class.getClassLoader());
            String bucketName = in.readString();
            int width = in.readInt();
            int height = in.readInt();
            return new Resource(type, thumbnailUri, sourceUri, bucketName, width, height);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
