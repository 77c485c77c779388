/*
 * Supplies the share dialog's grid of share targets from a list of ResolveInfo, which is kept
 * without copying. getCount caps the grid at PREVIEW_COUNT until seeAllItems sets a flag and
 * redraws. getView loads each target's icon and label through the PackageManager.
 * hasEnoughPreviewCount tells the caller whether offering "see all" would add anything.
 */
package com.lanretra.application.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.framework.LanretraViewTager;

import java.util.List;

/**
 * Share targets of the share dialog, each as its app icon and label. Only the first
 * PREVIEW_COUNT show until seeAllItems is called.
 */
public class CardResourceExpandingShareAdapter extends BaseAdapter {

    /**
     * Two rows of four.
     */
    private static final int PREVIEW_COUNT = 8;

    private final Context mContext;
    /**
     * Fetched once and reused for every icon and label load.
     */
    private final PackageManager mPackageManager;
    private final List<ResolveInfo> mItems;
    /**
     * Only ever changes from false to true; nothing returns the grid to the preview.
     */
    private boolean mShowAll = false;

    public CardResourceExpandingShareAdapter(Context context, List<ResolveInfo> items) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mItems = items;
    }

    @Override
    public int getCount() {
        if (mShowAll) {
            return mItems.size();
        }
        // With 12 items this gives 8, and with 5 items it gives 5.
        return Math.min(mItems.size(), PREVIEW_COUNT);
    }

    @Override
    public Object getItem(int position) {
        // The preview is the list's first items, so any position below getCount indexes the list
        // directly.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_share_item, parent, false);
        }
        ResolveInfo info = mItems.get(position);

        ImageView iconView = (ImageView) LanretraViewTager.findViewByIdInTag(convertView, R.id.share_item_icon);
        // The icon and label are loaded again on every bind, including when a recycled view is
        // reused.
        iconView.setImageDrawable(info.loadIcon(mPackageManager));

        TextView labelView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.share_item_label);
        labelView.setText(info.loadLabel(mPackageManager));

        return convertView;
    }

    /**
     * @return true when there are more items than the preview shows, so "see all" has
     * something to add.
     */
    public boolean hasEnoughPreviewCount() {
        // With exactly 8 items this is false, and with 9 it is true.
        return mItems.size() > PREVIEW_COUNT;
    }

    public void seeAllItems() {
        mShowAll = true;
        notifyDataSetChanged();
    }
}
