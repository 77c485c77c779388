package com.lanretra.application.add_card.photo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Image uris grouped by bucket name. Buckets keep the order in which they were first put, and
 * each bucket keeps its uris in the order they were put.
 */
public class ImageListMap {

    private final LinkedHashMap<String, ArrayList<Uri>> mBuckets = new LinkedHashMap<String, ArrayList<Uri>>();

    public void clear() {
        mBuckets.clear();
    }

    /**
     * @return the bucket's uris, or null when no image was put in it.
     */
    public ArrayList<Uri> get(String bucketName) {
        return mBuckets.get(bucketName);
    }

    /**
     * @return a copy of the bucket names, in order.
     */
    public List<String> getBucketNames() {
        return new ArrayList<String>(mBuckets.keySet());
    }

    public void put(String bucketName, Uri uri) {
        ArrayList<Uri> uris = mBuckets.get(bucketName);
        if (uris == null) {
            uris = new ArrayList<Uri>();
            mBuckets.put(bucketName, uris);
        }
        uris.add(uri);
    }
}
