/*
 * Builds one explore feed request: Builder hands "explore" to its base builder, and build() passes
 * that builder to the FeedRequest base together with "explore/collections/".
 */
package com.lanretra.application.explore;

import android.content.Context;

import com.lanretra.application.common.collection.AbsCollectionGridFeederRequestBuilder;

/**
 * One page of the collections to discover in a language.
 */
public class ExploreCollectionsRequest extends AbsCollectionGridFeederRequestBuilder.FeedRequest {

    /**
     * Private, so requests are created only through Builder.build().
     */
    private ExploreCollectionsRequest(Builder builder) {
        super(builder, "explore/collections/");
    }

    public static class Builder extends AbsCollectionGridFeederRequestBuilder {

        public Builder(Context context) {
            super(context, "explore");
        }

        @Override
        public ExploreCollectionsRequest build() {
            return new ExploreCollectionsRequest(this);
        }
    }
}
