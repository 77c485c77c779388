package com.lanretra.application.events.activity_events;

/**
 * Asks the activity to show its loading dialog with the message.
 */
public class ShowLoadingEvent {
    public final String message;

    public ShowLoadingEvent(String message) {
        this.message = message;
    }
}
