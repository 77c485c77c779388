package com.lanretra.application.events.message;

/**
 * The user asked to unblock the user with this id.
 */
public class MessageUnblockEvent {
    public final int userId;

    public MessageUnblockEvent(int userId) {
        this.userId = userId;
    }
}
