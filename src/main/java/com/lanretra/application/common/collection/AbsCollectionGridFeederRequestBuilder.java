package com.lanretra.application.common.collection;

import android.content.Context;
import android.net.Uri;

import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

import java.util.Arrays;

/**
 * Builds the request for one page of a collection feed (feed key, language, offset, handler). The
 * page's collections go into LanretraProvider's collection list getProviderFilter(): the page at
 * offset 0 replaces the list, later pages are added to its end. Then the handler hears the page; a
 * page shorter than PAGE_SIZE is the last.
 */
public abstract class AbsCollectionGridFeederRequestBuilder {
    public static final int PAGE_SIZE = 10;

    protected final Context mContext;
    private final String mFeedName;
    protected Object mFeedKey;
    private String mLanguageCode;
    private int mOffset = 0;
    private APIResponseHandler<CollectionJson[]> mHandler;

    protected AbsCollectionGridFeederRequestBuilder(Context context, String feedName) {
        mContext = context;
        mFeedName = feedName;
    }

    public AbsCollectionGridFeederRequestBuilder setFeedKey(Object feedKey) {
        mFeedKey = feedKey;
        return this;
    }

    public AbsCollectionGridFeederRequestBuilder setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
        return this;
    }

    public AbsCollectionGridFeederRequestBuilder setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public AbsCollectionGridFeederRequestBuilder setHandler(APIResponseHandler<CollectionJson[]> handler) {
        mHandler = handler;
        return this;
    }

    /** Key of the provider's collection list this feed fills. */
    public String getProviderFilter() {
        return mFeedName + "_" + mFeedKey;
    }

    public abstract FeedRequest build();

    /**
     * A page request of the feed; path is the feed's path, to which the language and paging are
     * added.
     */
    public static class FeedRequest extends LanretraRequest<CollectionJson[]> {
        private final String mProviderFilter;
        private final boolean mAppend;

        protected FeedRequest(AbsCollectionGridFeederRequestBuilder builder, String path) {
            super(builder.mContext, Method.GET, path + "?language=" + Uri.encode(builder.mLanguageCode)
                    + "&offset=" + builder.mOffset + "&limit=" + PAGE_SIZE, null, CollectionJson[].class, builder.mHandler);
            mProviderFilter = builder.getProviderFilter();
            mAppend = builder.mOffset > 0;
        }

        @Override
        protected void onParsedResponse(CollectionJson[] page) {
            LanretraProvider.putCollectionList(mContext, mProviderFilter, Arrays.asList(page), mAppend);
        }
    }
}
