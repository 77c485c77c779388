package com.lanretra.application.sign.up.process.follow_collections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.BitmapHelper;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

/**
 * Cells of the sign-up follow grid over a provider collection list, whose column 0 holds the
 * collection ids. Each cell is a frame tagged with its collection id; its first child shows the
 * cover, the title and the followed state, and is what updateView redraws. The first row leaves
 * the header height free above it, and cells of the first section (the first page fed) carry a
 * "top pick" badge.
 */
public class FollowingCollectionGridAdapter extends CursorAdapter {

    private final Context mContext;
    private final int mHeaderHeight;
    private int mFirstSectionChildNumber = 0;

    private FollowingCollectionGridAdapter(Context context, Cursor cursor, int headerHeight) {
        super(context, cursor, false);
        mContext = context;
        mHeaderHeight = headerHeight;
    }

    public static FollowingCollectionGridAdapter create(Context context, String providerFilter, int headerHeight) {
        Uri uri = LanretraProvider.getCollectionListUri(providerFilter);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return new FollowingCollectionGridAdapter(context, cursor, headerHeight);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int COLLECTION_ID_COLUMN = 0;
        int collectionId = cursor.getInt(COLLECTION_ID_COLUMN);
        LanretraViewTager.setCollectionIdTag(view, collectionId);

        View badge = LanretraViewTager.findViewByIdInTag(view, R.id.following_collection_top_pick);
        badge.setVisibility(cursor.getPosition() < mFirstSectionChildNumber ? View.VISIBLE : View.GONE);

        updateView(LanretraProvider.getCollection(collectionId), ((ViewGroup) view).getChildAt(0));
    }

    /**
     * Adds the header height above the cells of the grid's first row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int topPadding = position < ((GridView) parent).getNumColumns() ? mHeaderHeight : 0;
        view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.following_collection_grid_item, parent, false);
    }

    /**
     * Takes the size of the first section and redraws, so its cells get the badge.
     */
    public void setFirstSectionChildNumber(int count) {
        mFirstSectionChildNumber = count;
        notifyDataSetChanged();
    }

    /**
     * Shows the collection in a cell's first child. A processing collection gets a cover drawn
     * from its title; a followed one is shown selected (tinted, with the following mark).
     */
    public void updateView(CollectionJson collection, View view) {
        ImageView cover = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.following_collection_cover);
        if (collection.isProcessing()) {
            LanretraPicasso.with(mContext).cancelRequest(cover);
            cover.setImageDrawable(BitmapHelper.getFakeCollectionDrawable(mContext, collection.title));
        } else {
            LanretraPicasso.with(mContext).load(collection.cover_page_url, R.drawable.grey_hex_f0_drawable).into(cover);
        }

        TextView title = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.following_collection_title);
        title.setText(collection.title);

        view.setSelected(collection.followed);
    }
}
