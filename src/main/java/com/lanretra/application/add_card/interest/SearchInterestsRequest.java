package com.lanretra.application.add_card.interest;

import android.content.Context;
import android.net.Uri;

import com.lanretra.application.json.InterestJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

/**
 * Asks for the interests in a language whose title contains the query.
 */
public class SearchInterestsRequest extends LanretraRequest<InterestJson[]> {

    private SearchInterestsRequest(Context context, String path, APIResponseHandler<InterestJson[]> handler) {
        super(context, Method.GET, path, null, InterestJson[].class, handler);
    }

    public static SearchInterestsRequest newRequest(Context context, String query, String languageCode,
                                                    APIResponseHandler<InterestJson[]> handler) {
        // Without a language the server searches every language.
        return new SearchInterestsRequest(context, "interests/search/?q=" + Uri.encode(query)
                + (languageCode == null ? "" : "&language=" + Uri.encode(languageCode)), handler);
    }
}
