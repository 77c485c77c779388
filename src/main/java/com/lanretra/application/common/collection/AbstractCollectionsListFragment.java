package com.lanretra.application.common.collection;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanretra.android.R;
import com.lanretra.application.common.InterestHeaderScrollHelper;
import com.lanretra.application.common.LanretraCursorLoader;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.common.adapters.CollectionListAdapter;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.activity_events.ShowCollectionEvent;
import com.lanretra.application.events.activity_events.ShowFragmentEvent;
import com.lanretra.application.events.activity_events.ShowUserEvent;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.network.APIResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of collections fed page by page from the server. The subclass names the feed (request
 * builder, feed key, language); its pages go into LanretraProvider, and the list shows the
 * provider's list through a loader, so it follows every change of that list. The next page is
 * asked for when the list is scrolled within a screen of its end, until a short page comes.
 *
 * With hideFollowedCollections(true), set before the view is created, the list leaves out the
 * collections the user followed when their page came.
 */
public abstract class AbstractCollectionsListFragment extends LanretraFragment
        implements View.OnClickListener, AbsListView.OnScrollListener {

    protected ListView mListView;
    protected CollectionListAdapter mAdapter;
    protected InterestHeaderScrollHelper mInterestHeaderHelper;

    private View mLoadingView;
    private TextView mNoContentsView;
    private boolean mHideFollowedCollections = false;

    private AbsCollectionGridFeederRequestBuilder mRequestBuilder;
    private String mListKey;
    private int mReceivedCount = 0;
    private boolean mLoading = false;
    private boolean mFeedEnded = false;

    protected abstract Object getFeedKey();

    protected abstract AbsCollectionGridFeederRequestBuilder getFeedRequestBuilder();

    protected abstract String getLanguageCode();

    protected void hideFollowedCollections(boolean hide) {
        mHideFollowedCollections = hide;
    }

    /** Shown in place of the list once the whole feed came and the list is empty. */
    protected void setNoContentsText(String text) {
        mNoContentsView.setText(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collections_list, container, false);
        mListView = (ListView) view.findViewById(R.id.collections_list);
        mLoadingView = view.findViewById(R.id.loading);
        mNoContentsView = (TextView) view.findViewById(R.id.no_contents);

        mRequestBuilder = getFeedRequestBuilder().setFeedKey(getFeedKey()).setLanguageCode(getLanguageCode());
        // The feed's own list holds every collection; the unfollowed ones get a list of their own.
        mListKey = mRequestBuilder.getProviderFilter();
        if (mHideFollowedCollections) {
            mListKey += "_unfollowed";
        }

        mInterestHeaderHelper = new InterestHeaderScrollHelper(mListView);
        mAdapter = CollectionListAdapter.create(getActivity(), mListKey, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
        requestNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page that comes after the view is gone is not wanted.
        getLanretraService().cancelRequest(this);
        mLoading = false;
    }

    private void requestNextPage() {
        if (mLoading || mFeedEnded) {
            return;
        }
        mLoading = true;
        AbsCollectionGridFeederRequestBuilder.FeedRequest request = mRequestBuilder
                .setOffset(mReceivedCount)
                .setHandler(mPageHandler)
                .build();
        request.setTag(this);
        getLanretraService().request(request);
    }

    private final APIResponseHandler<CollectionJson[]> mPageHandler = new APIResponseHandler<CollectionJson[]>() {
        @Override
        public void onResponse(CollectionJson[] page) {
            boolean append = mReceivedCount > 0;
            mReceivedCount += page.length;
            mFeedEnded = page.length < AbsCollectionGridFeederRequestBuilder.PAGE_SIZE;
            mLoading = false;
            mLoadingView.setVisibility(View.GONE);

            if (mHideFollowedCollections) {
                List<CollectionJson> unfollowed = new ArrayList<CollectionJson>();
                for (CollectionJson collection : page) {
                    if (!collection.followed) {
                        unfollowed.add(collection);
                    }
                }
                LanretraProvider.putCollectionList(getActivity(), mListKey, unfollowed, append);
            }
            // The changed list comes back through the loader, which updates the no-contents text.
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Scrolling asks for the page again.
            mLoading = false;
            mLoadingView.setVisibility(View.GONE);
        }
    };

    private void updateNoContents() {
        boolean empty = mFeedEnded && mAdapter.getCount() == 0;
        mNoContentsView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new LanretraCursorLoader(getActivity(), LanretraProvider.getCollectionListUri(mListKey));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            mAdapter.changeCursor(cursor);
            updateNoContents();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mAdapter.changeCursor(null);
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also called after each layout, so a list shorter than the screen asks for more.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * A collection row opens the collection, its curator's name opens the curator.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_item:
                int collectionId = LanretraViewTager.getCollectionIdTag(v);
                CollectionJson collection = LanretraProvider.getCollection(collectionId);
                LanretraEventBus.getInstance().post(
                        new ShowCollectionEvent(collectionId, collection.title, ShowFragmentEvent.Type.ADD));
                break;
            case R.id.username:
                String username = (String) v.getTag(R.id.username);
                LanretraEventBus.getInstance().post(new ShowUserEvent(username, ShowFragmentEvent.Type.ADD));
                break;
        }
    }
}
