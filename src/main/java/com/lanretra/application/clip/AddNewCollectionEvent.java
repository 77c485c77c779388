package com.lanretra.application.clip;

/**
 * The user asked, while clipping the card, to create a new collection for it.
 */
public class AddNewCollectionEvent {
    public final int cardId;

    public AddNewCollectionEvent(int cardId) {
        this.cardId = cardId;
    }
}
