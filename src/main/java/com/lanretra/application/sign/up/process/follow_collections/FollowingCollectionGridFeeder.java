package com.lanretra.application.sign.up.process.follow_collections;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.application.service.ILanretraService;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

import java.util.Arrays;

/**
 * Feeds the sign-up grid with the recommended collections, page by page, into LanretraProvider's
 * collection list getProviderFilter(). The first page is the first section: it replaces the list,
 * and the listener hears onRefreshComplete and its size. Each later startFeed asks for the next page
 * (onFeedComplete when it is in), unless a page is on its way or a short page ended the feed.
 */
public class FollowingCollectionGridFeeder {

    public interface OnSectionedFeedCompletedListener {
        void onRefreshComplete();

        void onFirstSectionFeedCompleted(int feedCount);

        void onFeedComplete();
    }

    private static final int PAGE_SIZE = 10;

    private final Context mContext;
    private final String mUsername;
    private OnSectionedFeedCompletedListener mListener;
    private ILanretraService mService;
    private int mOffset = 0;
    private boolean mLoading = false;
    private boolean mFinished = false;

    public FollowingCollectionGridFeeder(Context context, String username) {
        mContext = context.getApplicationContext();
        mUsername = username;
    }

    public String getProviderFilter() {
        return "following_collections_" + mUsername;
    }

    public void setOnFeedCompletedListener(OnSectionedFeedCompletedListener listener) {
        mListener = listener;
    }

    public void startFeed(ILanretraService service) {
        if (mLoading || mFinished) {
            return;
        }
        mLoading = true;
        mService = service;
        final boolean first = mOffset == 0;
        Request<CollectionJson[]> request = new LanretraRequest<CollectionJson[]>(mContext, Request.Method.GET,
                "collections/recommended/?offset=" + mOffset + "&limit=" + PAGE_SIZE, null, CollectionJson[].class,
                new APIResponseHandler<CollectionJson[]>() {
                    @Override
                    public void onResponse(CollectionJson[] page) {
                        mLoading = false;
                        mOffset += page.length;
                        mFinished = page.length < PAGE_SIZE;
                        LanretraProvider.putCollectionList(mContext, getProviderFilter(), Arrays.asList(page), !first);
                        if (first) {
                            mListener.onRefreshComplete();
                            mListener.onFirstSectionFeedCompleted(page.length);
                        } else {
                            mListener.onFeedComplete();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                    }
                });
        request.setTag(this);
        service.request(request);
    }

    /** Cancels the page on its way; its answer is dropped. */
    public void stopFeed() {
        if (mService != null) {
            mService.cancelRequest(this);
        }
        mLoading = false;
    }
}
