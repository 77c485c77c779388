package com.lanretra.application.clip;

import android.content.Context;

import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CardJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Clips a card into one of the current user's collections, or unclips it. With changeCoverPage
 * (the card's first clip, or its last unclip) the card's cover-page state follows: on for a clip,
 * off for an unclip. The answer, the card with its clip state, goes into LanretraProvider.
 */
public class ClipCardRequest extends LanretraRequest<CardJson> {

    private ClipCardRequest(Context context, int cardId, Map<String, Object> body, APIResponseHandler<CardJson> handler) {
        super(context, Method.POST, "cards/" + cardId + "/clip/", body, CardJson.class, handler);
    }

    public static ClipCardRequest newRequest(Context context, boolean clip, int collectionId, int cardId,
                                             boolean changeCoverPage, APIResponseHandler<CardJson> handler) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("collection_id", collectionId);
        body.put("clip", clip);
        body.put("change_cover_page", changeCoverPage);
        return new ClipCardRequest(context, cardId, body, handler);
    }

    @Override
    protected void onParsedResponse(CardJson json) {
        LanretraProvider.putCard(json);
    }
}
