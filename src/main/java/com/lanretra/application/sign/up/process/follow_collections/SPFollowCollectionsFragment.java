/*
 * Shows a grid of collections for the sign-up follow step, backed by a cursor loader over the
 * provider's collection list for the feeder's filter. The feeder fetches from the service, the
 * loader delivers cursors to the adapter, and scrolling near the end asks the feeder for more. A
 * tap either sends a follow request at once or, while sign-up jobs must wait, flips the item and
 * records it in SPPendingJob. UpdateCollectionEvent from the event bus repaints the matching
 * visible cell. getProviderFilter reads from mFeeder, so the feeder is created first in
 * onActivityCreated, before the adapter and the loader use the filter.
 */
package com.lanretra.application.sign.up.process.follow_collections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.squareup.otto.Subscribe;
import com.lanretra.android.R;
import com.lanretra.application.collection.FollowCollectionRequest;
import com.lanretra.application.common.AbstractGridFragment;
import com.lanretra.application.common.SPPendingJob;
import com.lanretra.application.common.LanretraCursorLoader;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.collection.UpdateCollectionEvent;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraLog;
import com.lanretra.framework.LanretraViewTager;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;
import org.holoeverywhere.widget.GridView;

public class SPFollowCollectionsFragment extends AbstractGridFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    protected FollowingCollectionGridFeeder mFeeder = null;
    protected FollowingCollectionGridAdapter mAdapter = null;

    /**
     * Counts the rows of the filtered list URI with onlyFollowed=true, and closes the cursor in
     * finally even when getCount fails.
     */
    public int getFollowedCount() {
        Context ctx = getActivity();
        Uri uri = LanretraProvider.getCollectionListUri(getProviderFilter());
        uri = uri.buildUpon().appendQueryParameter("onlyFollowed", "true").build();
        Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public String getProviderFilter() {
        return mFeeder.getProviderFilter();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The feeder is scoped to the signed-in user's name.
        mFeeder = new FollowingCollectionGridFeeder(getActivity(), LanretraInstanceData.getCurrentUsername(getActivity()));
        mFeeder.setOnFeedCompletedListener(new FollowingCollectionGridFeeder.OnSectionedFeedCompletedListener() {

            @Override
            public void onRefreshComplete() {

            }

            @Override
            public void onFirstSectionFeedCompleted(int feedCount) {
                // The spinner is hidden only if the first section has items, but the adapter
                // always learns the section's size.
                if (getActivity() != null && feedCount > 0) {
                    mLoadingView.setVisibility(View.GONE);
                }
                mAdapter.setFirstSectionChildNumber(feedCount);
            }

            @Override
            public void onFeedComplete() {
                // The activity check avoids touching views after the fragment has detached.
                if (getActivity() != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });

        mFeeder.startFeed(getLanretraService());
        mAdapter = FollowingCollectionGridAdapter.create(getActivity(), getProviderFilter(), mHeaderHeight);

        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);

        // Loader id 0 with this fragment as callbacks; onCreateLoader runs only when no loader
        // with that id exists yet.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Called each time a loader is built, before the list URI for the same filter is made.
        LanretraProvider.clearFilteredCollections(getProviderFilter());
        Uri uri = LanretraProvider.getCollectionListUri(getProviderFilter());
        return new LanretraCursorLoader(getActivity(), uri);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.follow_collection_content, container, false);
        mGrid = (GridView) v.findViewById(R.id.home_collection_grid);
        mLoadingView = v.findViewById(R.id.loading);

        // The header is set up once, from the view found in the activity under the id passed by
        // the parent fragment.
        Bundle args = getArguments();
        if (args != null) {
            if (mHeader == null) {
                int headerId = args.getInt("header_id");
                View header = getActivity().findViewById(headerId);
                int headerHeight = args.getInt("header_height");
                initHeader(header, headerHeight);
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFeeder.stopFeed();
    }

    @Override
    protected void onInitActionBar(ActionBar actionBar) {
        super.onInitActionBar(actionBar);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Record the click for motion collection.
        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "ListClick", position + "," + id + view.getId(), adapterView.getResources().getResourceEntryName(adapterView.getId())));

        int collectionId = LanretraViewTager.getCollectionIdTag(view);

        CollectionJson item = LanretraProvider.getCollection(collectionId);

        // When not pending, only the request is sent and the item object is left as the provider
        // returned it. When pending, followed is flipped on the item and the pending set gains or
        // loses the id.
        if (!SPPendingJob.needToPending(view.getContext())) {
            FollowCollectionRequest req = FollowCollectionRequest.newRequest(getActivity(), collectionId, null);
            getLanretraService().request(req);
        } else {
            item.followed = !item.followed;
            if (item.followed) {
                SPPendingJob.getInstance().addFollowedCollection(collectionId);
            } else {
                SPPendingJob.getInstance().removeFollowedCollection(collectionId);
            }
        }

        // Each cell is a ViewGroup whose first child is the content that updateView repaints.
        ViewGroup parent = (ViewGroup) view;

        mAdapter.updateView(item, parent.getChildAt(0));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
        }

        LanretraLog.LogDebug(TAG, "Load Finished:" + cursor.getCount());

        Uri notifyUri = LanretraProvider.getCollectionListUri(getProviderFilter());
        // Registering the notification URI makes the loader reload when the provider reports
        // changes under the list URI.
        cursor.setNotificationUri(getActivity().getContentResolver(), notifyUri);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (mAdapter != null) {
            // Releases the adapter's cursor once the loader's data is no longer valid.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (mAdapter == null || totalItemCount == 0) {
            return;
        }

        // Prefetches when the last visible item is within one screen of the end. Example: with 30
        // items and 10 visible, it fires once firstVisibleItem + 10 >= 20, that is from
        // firstVisibleItem 10.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemCount) {
            mFeeder.startFeed(getLanretraService());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so update events are handled only while the fragment
        // is started.
        LanretraEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LanretraEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onUpdateCollection(UpdateCollectionEvent event) {
        // Only ids above zero are handled, and only visible cells are scanned; cells off screen
        // get fresh data when next bound.
        if (event.collectionId > 0) {
            int childCount = mGrid.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                ViewGroup parent = (ViewGroup) mGrid.getChildAt(i);
                int id = LanretraViewTager.getCollectionIdTag(parent);
                if (id == event.collectionId) {
                    CollectionJson item = LanretraProvider.getCollection(id);
                    mAdapter.updateView(item, parent.getChildAt(0));
                    break;
                }
            }

        }
    }
}
