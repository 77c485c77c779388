package com.lanretra.application.events.activity_events;

/**
 * Asks to show the members of a conversation.
 */
public class ShowMessageUserListEvent {
    public final int messagePreviewId;

    public ShowMessageUserListEvent(int messagePreviewId) {
        this.messagePreviewId = messagePreviewId;
    }
}
