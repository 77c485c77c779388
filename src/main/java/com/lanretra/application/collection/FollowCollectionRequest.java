package com.lanretra.application.collection;

import android.content.Context;

import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.collection.UpdateCollectionEvent;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

/**
 * Toggles the current user's follow of a collection. The answer, the collection with its new
 * follow state, replaces the one in LanretraProvider, the lists holding it are notified, and an
 * UpdateCollectionEvent is posted.
 */
public class FollowCollectionRequest extends LanretraRequest<CollectionJson> {

    private FollowCollectionRequest(Context context, int collectionId, APIResponseHandler<CollectionJson> handler) {
        super(context, Method.POST, "collections/" + collectionId + "/follow/", null, CollectionJson.class, handler);
    }

    public static FollowCollectionRequest newRequest(Context context, int collectionId, APIResponseHandler<CollectionJson> handler) {
        return new FollowCollectionRequest(context, collectionId, handler);
    }

    @Override
    protected void onParsedResponse(CollectionJson json) {
        LanretraProvider.putCollection(json);
        LanretraProvider.notifyCollectionChanged(mContext, json.id);
        LanretraEventBus.getInstance().post(new UpdateCollectionEvent(json.id));
    }
}
