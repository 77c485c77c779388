/*
 * Carries the collection's id and title, with the ShowFragmentEvent type that decides how the
 * activity places the screen.
 */
package com.lanretra.application.events.activity_events;

/**
 * Asks to show a collection's screen.
 */
public class ShowCollectionEvent extends ShowFragmentEvent {
    public final int collectionId;
    public final String title;

    public ShowCollectionEvent(int collectionId, String title, Type type) {
        super(type);
        this.collectionId = collectionId;
        this.title = title;
    }
}
