package com.lanretra.application.json;

/**
 * One page of the home interest header: the interest (party), its header image, how many of its
 * cards were updated, and its latest cards.
 */
public class HomeInterestHeaderJson {
    public InterestJson party;
    public String image_url;
    public int updated_cards_count;
    public CardJson[] cards = new CardJson[0];
}
