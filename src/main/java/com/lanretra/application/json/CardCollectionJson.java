package com.lanretra.application.json;

/**
 * The current user's collections that hold one card, and whether the card shows on their cover.
 */
public class CardCollectionJson {
    public boolean cover_page;
    public CollectionJson[] collections = new CollectionJson[0];
}
