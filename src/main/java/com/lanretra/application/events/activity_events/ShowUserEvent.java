package com.lanretra.application.events.activity_events;

/**
 * Asks to show a user's screen. userId is 0 when only the username is known.
 */
public class ShowUserEvent extends ShowFragmentEvent {
    public final int userId;
    public final String username;

    public ShowUserEvent(int userId, String username, Type type) {
        super(type);
        this.userId = userId;
        this.username = username;
    }

    public ShowUserEvent(String username, Type type) {
        this(0, username, type);
    }
}
