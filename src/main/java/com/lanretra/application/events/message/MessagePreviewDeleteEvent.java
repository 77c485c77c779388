package com.lanretra.application.events.message;

/**
 * The user asked to delete (or leave) the conversation with this preview id.
 */
public class MessagePreviewDeleteEvent {
    public final int messagePreviewId;

    public MessagePreviewDeleteEvent(int messagePreviewId) {
        this.messagePreviewId = messagePreviewId;
    }
}
