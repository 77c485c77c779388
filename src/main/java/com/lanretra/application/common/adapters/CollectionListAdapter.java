/*
 * Binds a cursor of collection ids to list rows. bindView reads the id from column 0, looks the
 * collection up through LanretraProvider, and updateView fills in its thumbnail, curator and
 * title. The collection row and the curator name share one click listener; each is tagged with the
 * collection id or the curator name so the listener can tell which item was tapped. Thumbnails are
 * registered when views are created, so clearAllImages can reach them.
 */
package com.lanretra.application.common.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.BitmapHelper;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import org.cerberus.evnetlistener.ListItemOnClickFactory;

/**
 * Cursor adapter over a collection list. Column 0 of each row holds a collection id, resolved
 * through LanretraProvider.
 */
public class CollectionListAdapter extends CursorAdapter {

    final Context mContext;
    final View.OnClickListener mListener;
    private AdapterImageViewList mAdapterImageViewList = new AdapterImageViewList();

    private CollectionListAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        // Passing false turns off auto-requery, so new data shows only with a new cursor.
        super(context, cursor, false);
        mContext = context;
        mListener = listener;
    }

    /**
     * Queries the provider's collection-list URI for listKey and wraps the resulting cursor.
     */
    public static CollectionListAdapter create(Context context, String listKey, View.OnClickListener listener) {
        Uri uri = LanretraProvider.getCollectionListUri(listKey);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);

        return new CollectionListAdapter(context, cursor, listener);
    }

    private void updateView(CollectionJson collection, View view) {
        // A collection missing from the provider leaves the view as it was.
        if (collection==null) {
            return;
        }
        final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        if (collection.isProcessing()) {
            // Cancelling the pending load keeps a late network result from replacing the generated
            // drawable.
            LanretraPicasso.with(mContext).cancelRequest(thumbnail);
            Drawable fakeDrawable = BitmapHelper.getFakeCollectionDrawable(mContext, collection.title);
            thumbnail.setImageDrawable(fakeDrawable);
        } else {
            LanretraPicasso.with(mContext)
                    .load(collection.cover_page_url, R.drawable.grey_hex_f0_drawable)
                    .placeholder(R.drawable.grey_hex_f0_drawable)
                    .into(thumbnail);
        }

        TextView textView;
        textView = (TextView) view.findViewById(R.id.curated_by);
        textView.setText(mContext.getString(R.string.curated_by) + " ");

        TextView usernameView = (TextView) view.findViewById(R.id.username);
        usernameView.setText(collection.curator);

        // Turns line breaks into spaces and collapses runs of whitespace, so the title stays on
        // one line. For example, "Best\n\n of  2020" becomes "Best of 2020".
        String title = collection.title.replaceAll("\n", " ");
        title = title.replaceAll("\r", " ");
        title = title.replaceAll("\\n", " ");
        title = title.replaceAll("\\r", " ");
        title = title.replaceAll("\\s+", " ");

        textView = (TextView) view.findViewById(R.id.title);
        textView.setText(title);

        View v = view.findViewById(R.id.collection_item);
        // The listener is attached on every bind because a recycled view may now show a different
        // collection.
        v.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mListener));
        LanretraViewTager.setCollectionIdTag(v, collection.id);

        usernameView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mListener));
        LanretraViewTager.setUsernameTag(usernameView, collection.curator);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int COLLECTION_ID_COLUMN = 0;
        CollectionJson collection = LanretraProvider.getCollection(cursor.getInt(COLLECTION_ID_COLUMN));
        updateView(collection, view);
    }

    public void clearAllImages() {
        mAdapterImageViewList.clearAllImages(mContext);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each new row's thumbnail is registered once, here, rather than on every bind.
        View view = inflater.inflate(R.layout.collection_list_item, null);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        mAdapterImageViewList.addImageView(thumbnail);

        return view;
    }

}
