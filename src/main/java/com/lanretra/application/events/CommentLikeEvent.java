package com.lanretra.application.events;

/**
 * The user liked (liked = true) or unliked a comment of a card.
 */
public class CommentLikeEvent {
    public final int cardId;
    public final int commentId;
    public final boolean liked;

    public CommentLikeEvent(int cardId, int commentId, boolean liked) {
        this.cardId = cardId;
        this.commentId = commentId;
        this.liked = liked;
    }
}
