/*
 * Grid adapter for the images of one bucket, built on AbsGridResourceAdapter, which holds the
 * selection list and the toggle logic. Each cell loads its URI as a fitted, center-cropped
 * thumbnail and tags its zoom button with the cell position. Tapping a thumbnail toggles that
 * image's selection and then shows the zoom button only while the image is unselected. Tapping
 * zoom forwards the position to an optional listener. An image counts as selected when a selected
 * Resource's thumbnail or source URI equals it, and new selections are stamped with this adapter's
 * bucket name.
 */
package com.lanretra.application.add_card.photo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.lanretra.android.R;
import com.lanretra.application.add_card.common.AbsGridResourceAdapter;
import com.lanretra.application.data.Resource;
import com.lanretra.custom_view.AddCardResourceView;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.util.ArrayList;
import java.util.List;

import org.cerberus.evnetlistener.ListItemOnClickFactory;

public class ImageSelectAdapter extends AbsGridResourceAdapter<Uri> implements View.OnClickListener {

    /**
     * Stored on every Resource created by getResourceToAdd.
     */
    private String mBucketName;
    private OnZoomClickListener mOnZoomClickListener;

    public ImageSelectAdapter(Context context, int columnCount,
                              String bucketName, ArrayList<Uri> imageUris, final List<Resource> selectedResources) {
        super(context, columnCount, imageUris, selectedResources);
        mBucketName = bucketName;
    }

    private boolean onThumbnailClicked(View v) {
        // The thumbnail's parent is the cell container, whose tag updateZoomButtonVisibility reads
        // as the item's Uri.
        View container = (View) v.getParent();
        boolean selectionChanged = toggleSelection(container);
        updateZoomButtonVisibility(container);
        return selectionChanged;
    }

    private void onZoomButtonClicked(View v) {
        if (mOnZoomClickListener != null) {
            // The position comes from the tag set in updateView; with no listener set the click is
            // ignored.
            int position = (Integer) v.getTag();
            mOnZoomClickListener.onZoomClicked(position);
        }
    }

    private void updateZoomButtonVisibility(View container) {
        Uri imageUri = (Uri) container.getTag();
        View zoomButton = LanretraViewTager.findViewByIdInTag(container, R.id.zoom_button);

        // A selected image hides its zoom button and an unselected one shows it.
        if (isSelected(imageUri)) {
            zoomButton.setVisibility(View.GONE);
        } else {
            zoomButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Resource findSelectedResourceFromItem(Uri itemKey) {
        for (Resource r : mSelectedResources) {
            // Either URI may match, so a selected resource is found whether it stores the grid URI
            // as thumbnail or as source; the first match wins, and null means not selected.
            if (r.getThumbnailUri().equals(itemKey) || r.getSourceUri().equals(itemKey)) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.image_select_item;
    }

    @Override
    protected Resource getResourceToAdd(Uri imageUri) {
        return new Resource(Resource.Type.IMAGE, imageUri, mBucketName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_select_thumbnail:
                onThumbnailClicked(v);
                break;
            case R.id.zoom_button:
                onZoomButtonClicked(v);
                break;
            default:
                break;
        }
    }

    /**
     * This overload toggles by position only and does not refresh the zoom button; the View
     * overload below does both.
     */
    public boolean performThumbnailClick(int position) {
        return toggleSelection(position);
    }

    public boolean performThumbnailClick(View selectedView) {
        return onThumbnailClicked(selectedView);
    }

    public void setOnZoomClickListener(OnZoomClickListener onZoomClickListener) {
        mOnZoomClickListener = onZoomClickListener;
    }

    @Override
    protected void updateView(int position, View container) {
        @SuppressWarnings("deprecation")
        AddCardResourceView thumbnailView = (AddCardResourceView) LanretraViewTager.findViewByIdInTag(container, R.id.image_select_thumbnail);
        thumbnailView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(this));
        Uri item = (Uri) getItem(position);

        LanretraPicasso.with(getContext())
                .load(item)
                .fit()
                .centerCrop()
                .into(thumbnailView);

        View zoomButton = LanretraViewTager.findViewByIdInTag(container, R.id.zoom_button);
        // Re-tagged on every bind, since recycled cells may now show a different position.
        zoomButton.setTag(Integer.valueOf(position));
        zoomButton.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(this));

        // Refreshes a recycled cell's zoom button for the item it now shows.
        updateZoomButtonVisibility(container);
    }

    public static interface OnZoomClickListener {
        public void onZoomClicked(int position);
    }
}
