package com.lanretra.application.interest.collection;

import android.content.Context;

import com.lanretra.application.common.collection.AbsCollectionGridFeederRequestBuilder;

/**
 * One page of an interest's collections in a language; the feed key is the interest id.
 */
public class InterestCollectionsRequest extends AbsCollectionGridFeederRequestBuilder.FeedRequest {

    private InterestCollectionsRequest(Builder builder, Object interestId) {
        super(builder, "interests/" + interestId + "/collections/");
    }

    public static class Builder extends AbsCollectionGridFeederRequestBuilder {

        public Builder(Context context) {
            super(context, "interest");
        }

        @Override
        public InterestCollectionsRequest build() {
            return new InterestCollectionsRequest(this, mFeedKey);
        }
    }
}
