package com.lanretra.application.events.activity_events;

/**
 * Asks to show an interest's collections. A null languageCode means the user's default language.
 */
public class ShowInterestEvent {
    public final int partyId;
    public final String languageCode;

    public ShowInterestEvent(int partyId, String languageCode) {
        this.partyId = partyId;
        this.languageCode = languageCode;
    }
}
