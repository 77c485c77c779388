package com.lanretra.application.home.interest;

import android.content.Context;

import com.lanretra.android.R;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.HomeInterestHeaderJson;
import com.lanretra.application.json.InterestJson;

import java.util.ArrayList;
import java.util.List;

/**
 * What one home interest header page shows, worked out once from its HomeInterestHeaderJson: the
 * interest, its image blurred, the updated-card count text and the titles of its cards.
 */
public class HomeInterestHeaderPageData {

    private static final String CLOUDINARY_UPLOAD_PATH = "/upload/";
    private static final String BLUR_TRANSFORMATION = "e_blur:400/";

    public final InterestJson party;
    public final String blurredImageUrl;
    public final String updatedCardsCount;
    /**
     * In the order of the json's cards.
     */
    public final List<String> cardTitles;

    public HomeInterestHeaderPageData(Context context, HomeInterestHeaderJson json) {
        party = json.party;
        blurredImageUrl = getBlurredImageUrl(json.image_url);
        updatedCardsCount = context.getString(R.string.home_interest_updated_cards, json.updated_cards_count);
        cardTitles = new ArrayList<String>(json.cards.length);
        for (CardJson card : json.cards) {
            cardTitles.add(card.title);
        }
    }

    /**
     * Asks Cloudinary for a blurred image by putting a blur step right after the upload path,
     * e.g. ".../upload/v1/a.jpg" becomes ".../upload/e_blur:400/v1/a.jpg". Other urls and null
     * are kept as they are.
     */
    private static String getBlurredImageUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf(CLOUDINARY_UPLOAD_PATH);
        if (index < 0) {
            return url;
        }
        index += CLOUDINARY_UPLOAD_PATH.length();
        return url.substring(0, index) + BLUR_TRANSFORMATION + url.substring(index);
    }
}
