package com.lanretra.application.add_card.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretra.application.json.CardJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the data the add-card screens pass to each other as JSON strings.
 */
public class AddCardDataConverter {

    /**
     * Reads a JSON array of interests ({"id":..,"title":..}) in order. A null or empty string
     * means no interests and gives an empty list.
     */
    public static List<CardJson.SimpleInterest> getSimpleInterestsFromJson(String json) {
        if (json == null || json.length() == 0) {
            return new ArrayList<CardJson.SimpleInterest>();
        }
        return new Gson().fromJson(json, new TypeToken<List<CardJson.SimpleInterest>>() {
        }.getType());
    }
}
