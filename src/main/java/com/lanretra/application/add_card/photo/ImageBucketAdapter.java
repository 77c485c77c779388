package com.lanretra.application.add_card.photo;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data.Resource;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of image buckets: the newest image as thumbnail, the bucket name, its image count and how
 * many of its images are selected. The bucket names are taken from the map on update(); the
 * selection list is read on every bind, so notifyDataSetChanged refreshes the marks.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Context mContext;
    private final ImageListMap mImageListMap;
    private final List<Resource> mSelectedResources;
    private List<String> mBucketNames = new ArrayList<String>();

    public ImageBucketAdapter(Context context, ImageListMap imageListMap, List<Resource> selectedResources) {
        mContext = context;
        mImageListMap = imageListMap;
        mSelectedResources = selectedResources;
    }

    /**
     * Counts the selected resources whose thumbnail or source uri is one of the bucket's images.
     */
    private int getSelectedCount(List<Uri> uris) {
        int count = 0;
        for (Resource r : mSelectedResources) {
            if (uris.contains(r.getThumbnailUri()) || uris.contains(r.getSourceUri())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return mBucketNames.size();
    }

    /**
     * @return the bucket name at the position.
     */
    @Override
    public Object getItem(int position) {
        return mBucketNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_directory_item, parent, false);
        }
        String bucketName = mBucketNames.get(position);
        ArrayList<Uri> uris = mImageListMap.get(bucketName);

        ImageView thumbnail = (ImageView) LanretraViewTager.findViewByIdInTag(convertView, R.id.image_bucket_thumbnail);
        LanretraPicasso.with(mContext).load(uris.get(0)).fit().centerCrop().into(thumbnail);

        TextView nameView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.image_bucket_name);
        nameView.setText(bucketName);

        TextView countView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.image_bucket_count);
        countView.setText(String.valueOf(uris.size()));

        // The mark shows only while some image of the bucket is selected.
        TextView selectedView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.image_bucket_selected_count);
        int selectedCount = getSelectedCount(uris);
        selectedView.setText(String.valueOf(selectedCount));
        selectedView.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        LanretraViewTager.findViewByIdInTag(convertView, R.id.image_bucket_row).setSelected(selectedCount > 0);

        return convertView;
    }

    /**
     * Takes the current bucket names from the map and redraws.
     */
    public void update() {
        mBucketNames = mImageListMap.getBucketNames();
        notifyDataSetChanged();
    }
}
