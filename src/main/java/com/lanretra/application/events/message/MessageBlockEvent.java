package com.lanretra.application.events.message;

/**
 * The user asked to block the user with this id.
 */
public class MessageBlockEvent {
    public final int userId;

    public MessageBlockEvent(int userId) {
        this.userId = userId;
    }
}
