package com.lanretra.application.events.collection;

/**
 * The collection with this id changed in LanretraProvider (e.g. its follow state).
 */
public class UpdateCollectionEvent {
    public final int collectionId;

    public UpdateCollectionEvent(int collectionId) {
        this.collectionId = collectionId;
    }
}
