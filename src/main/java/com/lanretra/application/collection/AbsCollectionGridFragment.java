package com.lanretra.application.collection;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.AbstractGridFragment;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.json.CardJson;
import com.lanretra.framework.BitmapHelper;
import com.lanretra.framework.picasso.LanretraPicasso;

/**
 * Base of the screens where the user checks some of their collections, e.g. to clip a card into
 * them. Grid position 0 is a cell for a new collection; the others are the user's collections,
 * with the collection ids as item ids. Above the grid, a toggle says whether the choice also
 * shows on the cover page; it can be tapped only while a collection is checked.
 */
public abstract class AbsCollectionGridFragment extends AbstractGridFragment implements AdapterView.OnItemClickListener {

    protected CollectionGridAdapter mAdapter;
    protected TextView mShowOnCoverPage;
    private boolean mIsShowOnCoverPage = false;

    /** Ids of the collections checked when the grid is filled. */
    protected abstract long[] getPreSelectedCollectionIdArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_select_grid, container, false);
        mGrid = (GridView) view.findViewById(R.id.collection_grid);
        mLoadingView = view.findViewById(R.id.loading);
        mShowOnCoverPage = (TextView) view.findViewById(R.id.show_on_cover_page);

        mAdapter = new CollectionGridAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mShowOnCoverPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsShowOnCoverPage(!mIsShowOnCoverPage);
                updateShowOnCoverPage();
            }
        });
        return view;
    }

    /**
     * Fills the grid with the signed-in user's collections and checks the preselected ones.
     */
    protected void fillAdapter(CollectionGridAdapter adapter) {
        adapter.setCollections(LanretraInstanceData.getCurrentUser(getActivity()).collections);
        mLoadingView.setVisibility(View.GONE);

        long[] preSelected = getPreSelectedCollectionIdArray();
        for (int position = 1; position < adapter.getCount(); position++) {
            for (long id : preSelected) {
                if (adapter.getItemId(position) == id) {
                    mGrid.setItemChecked(position, true);
                }
            }
        }
        updateCheckedState();
        updateShowOnCoverPage();
    }

    /** Number of checked collections; the new-collection cell does not count. */
    protected int getClippedCount() {
        SparseBooleanArray checked = mGrid.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.keyAt(i) > 0 && checked.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    protected boolean isShowOnCoverPage() {
        return mIsShowOnCoverPage;
    }

    protected void setIsShowOnCoverPage(boolean showOnCoverPage) {
        mIsShowOnCoverPage = showOnCoverPage;
    }

    /** Shows the check marks of the visible cells as the grid's checked state says. */
    protected void updateCheckedState() {
        int first = mGrid.getFirstVisiblePosition();
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            updateCheckMark(mGrid.getChildAt(i), first + i);
        }
    }

    /**
     * The toggle is enabled while a collection is checked, and shows on (blue) only then.
     */
    protected void updateShowOnCoverPage() {
        boolean clipped = getClippedCount() > 0;
        mShowOnCoverPage.setEnabled(clipped);
        if (clipped && mIsShowOnCoverPage) {
            mShowOnCoverPage.setText(R.string.shown_on_cover_page_too);
            mShowOnCoverPage.setBackgroundColor(getResources().getColor(R.color.lanretra_blue_blur));
        } else {
            mShowOnCoverPage.setText(R.string.tap_to_show_on_cover_page_too);
            mShowOnCoverPage.setBackgroundColor(getResources().getColor(R.color.grey_hex_f0));
        }
    }

    private void updateCheckMark(View cell, int position) {
        boolean checked = position > 0 && mGrid.isItemChecked(position);
        cell.findViewById(R.id.check).setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * The new-collection cell, then the collections. Ids are stable, so the grid's checked ids are
     * collection ids.
     */
    protected class CollectionGridAdapter extends BaseAdapter {
        private CardJson.SimpleCollection[] mCollections = new CardJson.SimpleCollection[0];

        void setCollections(CardJson.SimpleCollection[] collections) {
            mCollections = collections;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCollections.length + 1;
        }

        @Override
        public CardJson.SimpleCollection getItem(int position) {
            return position == 0 ? null : mCollections[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? 0 : mCollections[position - 1].id;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.collection_select_grid_item, parent, false);
            }
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            TextView title = (TextView) convertView.findViewById(R.id.title);

            CardJson.SimpleCollection collection = getItem(position);
            if (collection == null) {
                thumbnail.setImageResource(R.drawable.grey_hex_cc_drawable);
                title.setText(R.string.new_collection);
            } else {
                title.setText(collection.title);
                if (collection.isProcessing()) {
                    LanretraPicasso.with(getActivity()).cancelRequest(thumbnail);
                    thumbnail.setImageDrawable(BitmapHelper.getFakeCollectionDrawable(getActivity(), collection.title));
                } else {
                    LanretraPicasso.with(getActivity())
                            .load(collection.image_url, R.drawable.grey_hex_f0_drawable)
                            .placeholder(R.drawable.grey_hex_f0_drawable)
                            .into(thumbnail);
                }
            }
            updateCheckMark(convertView, position);
            return convertView;
        }
    }
}
