/*
 * Shows a row of collection covers that the user taps to follow or unfollow, and keeps a local set
 * of followed collection ids. Each tap sends a follow request through the weakly held service,
 * flips the id in mFollowedCollections and repaints that cover's mask and mark through
 * updateCollectionMeta. The all-followed state changes in two cases: the set grows to the item
 * count, or it shrinks while mFollowAll was true. On either change the listener is told, with the
 * adapter's user id. setFollowAll and updateCollectionFollowingsInfo rebuild the set in one pass,
 * the first from every item and the second from a cached list. The listener must be set before a
 * tap can change the all-followed state, because the tap calls it directly.
 */
package com.lanretra.application.sign.up.process.follow_collections;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.collection.FollowCollectionRequest;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.application.service.ILanretraService;
import com.lanretra.framework.BitmapHelper;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.evnetlistener.ListItemOnClickFactory;
import org.cerberus.scenario.MotionVO;

public class FollowCollectionCoverAdapter extends ArrayAdapter<CardJson.SimpleCollection> {

    /**
     * Callback for changes to the all-followed state, carrying the user id given to the adapter's
     * constructor.
     */
    public static interface OnFollowCollectionChanged {

        public void onFollowAll(int userId, boolean followAll);

    }

    /**
     * Keys are collection ids, and only followed ids are stored, always as true, so size() is the
     * followed count and a missing id reads as false.
     */
    private final SparseBooleanArray mFollowedCollections = new SparseBooleanArray();
    /**
     * Kept separately rather than recomputed, and set true only when the set's size equals
     * getCount().
     */
    private boolean mFollowAll = false;
    private int mUserId = 0;
    /**
     * Held weakly so the adapter does not keep the service alive; taps are ignored once it has
     * been collected.
     */
    private WeakReference<ILanretraService> mLanretraRef = null;
    private OnFollowCollectionChanged mListener = null;

    public FollowCollectionCoverAdapter(Context context, ILanretraService lanretra, int userId) {
        // getView is overridden and inflates its own layout, so the resource id passed here is
        // never used to build rows.
        super(context, android.R.id.empty);
        mLanretraRef = new WeakReference<ILanretraService>(lanretra);
        mUserId = userId;
    }

    /**
     * Linear scan by id, so updateCollectionFollowingsInfo costs items times cached entries.
     */
    private boolean containsInCollections(CardJson.SimpleCollection c, ArrayList<CollectionJson> collectList) {
        for (CollectionJson collection : collectList) {
            if (collection.id == c.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflects only the local set, which taps, setFollowAll and updateCollectionFollowingsInfo
     * maintain.
     */
    public int getFollowedCollectionsCount() {
        return mFollowedCollections.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.follow_collection_cover_item, parent, false);
        }

        final CardJson.SimpleCollection collection = getItem(position);
        // A null item returns the row with its previous binding, including its old tag and
        // listener.
        if (collection == null) {
            return convertView;
        }

        // The first cover gets padding on both sides and every other cover only on the right, so
        // covers are one coverPadding apart and the row has a margin at each end; with three items
        // that is pad, cover, gap, cover, gap, cover, pad.
        int coverPadding = getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding);
        if (position == 0) {
            convertView.setPadding(coverPadding, 0, coverPadding, 0);
        } else if (position == getCount() -1) {
            convertView.setPadding(0, 0, coverPadding, 0);
        } else {
            convertView.setPadding(0, 0, coverPadding, 0);
        }

        // The tag lets code holding only the row view recover which collection it shows.
        convertView.setTag(R.id.collection_id, collection.id);

        // A new listener is made on every bind so that it captures the collection now in this
        // recycled row.
        convertView.setOnClickListener(ListItemOnClickFactory.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record the click for motion collection.
                System.out.println("d");
                try {
                    // getResourceEntryName throws for a view with no resource name, and then a
                    // TextView is recorded by its text instead.
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""));
                    }
                }

                System.out.println("d");

                ILanretraService lanretra = mLanretraRef.get();
                if (lanretra == null) {
                    return;
                }

                // This is the new state: an id missing from the set reads false, so the tap means
                // follow.
                boolean isFollowed = !mFollowedCollections.get(collection.id);

                // The request carries only the collection id, for both follow and unfollow, and is
                // sent before the local set changes.
                FollowCollectionRequest req = FollowCollectionRequest.newRequest(getContext(), collection.id, null);
                lanretra.request(req);

                if (isFollowed) {
                    mFollowedCollections.put(collection.id, isFollowed);
                    // Example: with 5 items and 4 followed, tapping the fifth makes the size 5,
                    // equal to getCount(), so mFollowAll becomes true and the listener receives
                    // (userId, true).
                    if (mFollowedCollections.size() == getCount()) {
                        mFollowAll = true;
                        mListener.onFollowAll(mUserId, mFollowAll);
                    }
                } else {
                    mFollowedCollections.delete(collection.id);
                    // The listener fires only on the change from all followed to not, not on every
                    // unfollow.
                    if (mFollowAll == true) {
                        mFollowAll = false;
                        mListener.onFollowAll(mUserId, mFollowAll);
                    }

                }

                // Repaints just the tapped row instead of rebinding the whole list.
                updateCollectionMeta(v, isFollowed);
            }
        }, position, parent));

        ImageView coverImage = (ImageView) LanretraViewTager.findViewByIdInTag(convertView, R.id.cover_image);
        if (collection.isProcessing()) {
            // The pending load is cancelled so that an earlier load for this recycled view cannot
            // replace the generated drawable.
            LanretraPicasso.with(getContext()).cancelRequest(coverImage);
            coverImage.setImageDrawable(BitmapHelper.getFakeCollectionDrawable(getContext(), collection.title));
        } else {
            // The grey drawable shows until the cover image arrives.
            LanretraPicasso.with(getContext()).load(collection.image_url, R.drawable.grey_hex_f0_drawable).into(coverImage);
        }

        View bottomRoundMask = LanretraViewTager.findViewByIdInTag(convertView, R.id.collection_round_mask);
        View followmark = LanretraViewTager.findViewByIdInTag(convertView, R.id.collection_following_mark);

        // State is read from the set on each bind, so a recycled row shows its new collection's
        // state and not its old one.
        boolean isFollowed = mFollowedCollections.get(collection.id);
        bottomRoundMask.setSelected(isFollowed);

        // The follow mark keeps a reference to the mask in its tag, and updateCollectionMeta sets
        // the same tag.
        followmark.setTag(R.id.collection_round_mask, bottomRoundMask);
        followmark.setSelected(isFollowed);

        return convertView;
    }

    public boolean isAllCollectionFollowed() {
        return mFollowAll;
    }

    /**
     * Acts only when the value changes. False empties the set and true puts in every current
     * item's id. All rows are then rebound, and the listener is not called.
     */
    public void setFollowAll(boolean followAll) {
        if (mFollowAll != followAll) {
            mFollowAll = followAll;
            if (!mFollowAll ) {
                mFollowedCollections.clear();
            } else {
                int count = getCount();
                for (int i=0; i<count; ++i) {
                    CardJson.SimpleCollection collection = getItem(i);
                    mFollowedCollections.put(collection.id, true);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    public void setFollowingAllListener(OnFollowCollectionChanged listener) {
        mListener = listener;
    }

    /**
     * A null or empty cache leaves the set unchanged. Otherwise each shown item is followed
     * exactly when its id is in the cache. Example: 3 items with 2 in the cache leaves size 2, not
     * 3, so mFollowAll becomes false. Neither rows nor the listener are notified.
     */
    public void updateCollectionFollowingsInfo(ArrayList<CollectionJson> cachedFollowingCollections) {
        if (cachedFollowingCollections == null || cachedFollowingCollections.size() == 0) {
            return;
        }
        for (int i=0; i<getCount(); ++i) {
            CardJson.SimpleCollection collection =  getItem(i);
            if (collection == null) {
                continue;
            }

            if (containsInCollections(collection, cachedFollowingCollections)) {
                mFollowedCollections.put(collection.id, true);
            } else {
                mFollowedCollections.delete(collection.id);
            }
        }
        mFollowAll = (mFollowedCollections.size() == getCount());
    }

    /**
     * Uses the same selected states as getView's binding, so a tapped row matches how it would
     * look after a rebind.
     */
    public void updateCollectionMeta(View convertView, boolean isFollowed) {
        View bottomRoundMask = LanretraViewTager.findViewByIdInTag(convertView, R.id.collection_round_mask);
        View followmark = LanretraViewTager.findViewByIdInTag(convertView, R.id.collection_following_mark);
        bottomRoundMask.setSelected(isFollowed);
        followmark.setSelected(isFollowed);
        followmark.setTag(R.id.collection_round_mask, bottomRoundMask);

    }
}
