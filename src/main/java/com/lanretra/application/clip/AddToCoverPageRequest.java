/*
 * Builds a POST for one card's cover-page flag: newRequest packs the flag into the body and the
 * private constructor adds the card's path. Unlike ClipCardRequest, nothing here stores the answer
 * in LanretraProvider.
 */
package com.lanretra.application.clip;

import android.content.Context;

import com.lanretra.application.json.CardCollectionJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets whether a card shows on the current user's cover page. The answer is the card's clip state.
 */
public class AddToCoverPageRequest extends LanretraRequest<CardCollectionJson> {

    private AddToCoverPageRequest(Context context, int cardId, Map<String, Object> body, APIResponseHandler<CardCollectionJson> handler) {
        // The card id goes into the relative path, so card 42 posts to "cards/42/cover_page/".
        super(context, Method.POST, "cards/" + cardId + "/cover_page/", body, CardCollectionJson.class, handler);
    }

    public static AddToCoverPageRequest newRequest(Context context, int cardId, boolean showOnCoverPage,
                                                   APIResponseHandler<CardCollectionJson> handler) {
        Map<String, Object> body = new HashMap<String, Object>();
        // The flag is sent as a Boolean, so false turns the card's cover-page state off rather
        // than leaving it as it is.
        body.put("cover_page", showOnCoverPage);
        return new AddToCoverPageRequest(context, cardId, body, handler);
    }
}
