package com.lanretra.application.common.collection;

import android.content.Context;

import com.lanretra.application.json.CardCollectionJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

/**
 * Asks which of the current user's collections hold a card, and whether it shows on their cover.
 */
public class CardCollectionRequest extends LanretraRequest<CardCollectionJson> {

    private CardCollectionRequest(Context context, int cardId, APIResponseHandler<CardCollectionJson> handler) {
        super(context, Method.GET, "cards/" + cardId + "/collections/", null, CardCollectionJson.class, handler);
    }

    public static CardCollectionRequest newRequest(Context context, int cardId, APIResponseHandler<CardCollectionJson> handler) {
        return new CardCollectionRequest(context, cardId, handler);
    }
}
