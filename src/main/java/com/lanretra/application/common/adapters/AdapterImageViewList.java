package com.lanretra.application.common.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the image views an adapter inflated, so their images can be dropped together while the
 * list is hidden. Adapters add a view once, when they inflate it.
 */
public class AdapterImageViewList {

    private final List<ImageView> mImageViews = new ArrayList<ImageView>();

    public void addImageView(ImageView imageView) {
        mImageViews.add(imageView);
    }

    /**
     * Cancels pending loads and clears every image. The next bind loads them again.
     */
    public void clearAllImages(Context context) {
        Picasso picasso = Picasso.with(context);
        for (ImageView imageView : mImageViews) {
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
