package com.lanretra.application.events.add_card;

import com.lanretra.application.json.CardJson;

import java.util.List;

/**
 * The interests chosen for a new card, in order.
 */
public class PublishInterestSelectEvent {
    public final List<CardJson.SimpleInterest> interests;

    public PublishInterestSelectEvent(List<CardJson.SimpleInterest> interests) {
        this.interests = interests;
    }
}
