/*
 * Shows a horizontal strip of collection covers from an in-memory list of simple collections.
 * Items with an id of zero or less use a loading layout; all others use a cover layout.
 * getItemViewType makes this split, and getView dispatches on it, so the two layouts are recycled
 * separately. Cover images either come from a generated drawable (while a collection is
 * processing) or are loaded from a URL. Each cover's image view is collected for clearAllImages.
 */
package com.lanretra.application.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.json.CardJson;
import com.lanretra.framework.BitmapHelper;
import com.lanretra.framework.CloudinaryUrl;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import org.cerberus.evnetlistener.ListItemOnClickFactory;

public class CollectionCoverAdapter extends ArrayAdapter<CardJson.SimpleCollection> {

    private Context mContext = null;
    private View.OnClickListener mListener = null;
    private AdapterImageViewList mAdapterImageViewList;

    public CollectionCoverAdapter(Context context, View.OnClickListener listener) {
        super(context, android.R.id.empty);
        mAdapterImageViewList = new AdapterImageViewList();
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * A new view is inflated only when there is nothing to recycle; its image view is registered
     * once at that point.
     */
    private View getCollectionCover(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cover_xxx, parent, false);

            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageView = (ImageView) LanretraViewTager
                    .findViewByIdInTag(convertView, R.id.cover_image);
            mAdapterImageViewList.addImageView(imageView);
        }

        CardJson.SimpleCollection collection = getItem(position);

        // A null item returns the view without binding, so a recycled view keeps its previous
        // content.
        if (collection == null) return convertView;

        int padding_left = getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding);
        int padding_right= getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding);

        // Padding is reset on every bind because views are recycled. The first cover gets padding
        // on both sides and later covers only on the right, so every gap is one padding wide. A
        // single-item list takes the first branch.
        if (position == 0) {
            convertView.setPadding(padding_left, 0, padding_right, 0);
        } else if (position == getCount()-1) {
            convertView.setPadding(0, 0, padding_left, 0);
        } else {
            convertView.setPadding(0, 0, padding_right, 0);
        }

        // The collection id is tagged on the view so the shared click listener can tell which
        // cover was tapped.
        convertView.setTag(R.id.collection_id, collection.id);
        convertView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mListener));

        ImageView imageView = (ImageView) LanretraViewTager.findViewByIdInTag(convertView, R.id.cover_image);

        if (collection.isProcessing()) {
            // Any pending load for this view is cancelled first. Otherwise a late result for an
            // earlier item could replace the generated drawable.
            LanretraPicasso.with(getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(BitmapHelper.getFakeCollectionDrawable(getContext(), collection.title));

        } else {
            int width = imageView.getLayoutParams().width;
            String imageUrl = collection.image_url;
            CloudinaryUrl cUrl = new CloudinaryUrl(imageUrl);

            // For Cloudinary URLs, a square image is requested at the view's layout width; other
            // URLs are loaded as given.
            if (cUrl.isCloudinaryUrl()) {
                imageUrl = cUrl.buildUpon()
                        .square(width)
                        .build()
                        .toString();
            }

            LanretraPicasso.with(getContext())
                    .load(imageUrl, R.drawable.grey_hex_99_drawable)
                    .placeholder(R.drawable.grey_hex_99_drawable)
                    .into(imageView);
        }

        TextView textView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.cover_unread_count);
        textView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * The loading cover has fixed padding on both sides. It is set only when the view is created,
     * because this layout has no per-item content.
     */
    private View getLoadingCollectionCover(View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cover_loading, parent, false);

            convertView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            convertView.setPadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding),
                    0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding),
                    0);
        }

        return convertView;
    }



    public void clearAllImages(){
        mAdapterImageViewList.clearAllImages(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        CardJson.SimpleCollection collection = getItem(position);
        // An id of zero or less marks a placeholder entry and selects the loading layout. This
        // line needs a non-null item at every position.
        if (collection.id <= 0) return 0;
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {

            case 0:
                return getLoadingCollectionCover(convertView, parent);

            case 1:
            default:
                return getCollectionCover(position, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions.
        return false;
    }

    /**
     * Replaces all items with the given ones. A null array leaves the current items in place,
     * while an empty array clears them.
     */
    public void setItems(CardJson.SimpleCollection... collections) {
        if (collections == null) return;
        clear();
        for (CardJson.SimpleCollection collection : collections) {
            add(collection);
        }
    }
}
