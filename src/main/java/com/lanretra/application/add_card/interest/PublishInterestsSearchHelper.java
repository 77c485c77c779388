package com.lanretra.application.add_card.interest;

import com.android.volley.Request;
import com.lanretra.application.common.SearchFormHelper;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.InterestJson;
import com.lanretra.framework.network.APIResponseHandler;

import java.util.Arrays;
import java.util.List;

/**
 * Interest search of the publish screen: asks the server for interests matching the input in the
 * card's language. Every search request carries the same tag, so the Requester can cancel the
 * previous one.
 */
public class PublishInterestsSearchHelper extends SearchFormHelper<InterestJson> {

    private static final String REQUEST_TAG = PublishInterestsSearchHelper.class.getSimpleName();

    private String mLanguageCode;

    /**
     * Selects the given interests as bubbles, in order.
     */
    public void addSelectedList(List<CardJson.SimpleInterest> interests) {
        for (CardJson.SimpleInterest simpleInterest : interests) {
            InterestJson interest = new InterestJson();
            interest.id = simpleInterest.id;
            interest.title = simpleInterest.title;
            addBubble(interest);
        }
    }

    @Override
    protected Request createRequest(String query) {
        Request<InterestJson[]> request = SearchInterestsRequest.newRequest(mContext, query, mLanguageCode,
                new APIResponseHandler<InterestJson[]>() {
                    @Override
                    public void onResponse(InterestJson[] response) {
                        setResults(Arrays.asList(response));
                    }
                });
        request.setTag(REQUEST_TAG);
        return request;
    }

    @Override
    protected String getItemTitle(InterestJson item) {
        return item.getTitle();
    }

    /**
     * The language the interests are searched in; null leaves it to the server.
     */
    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }
}
