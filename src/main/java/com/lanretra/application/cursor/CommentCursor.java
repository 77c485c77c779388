package com.lanretra.application.cursor;

import android.database.MatrixCursor;

import com.lanretra.application.data_provider.LanretraProvider;

/**
 * Rows of a card's comment list: one row per comment, its id in column 0 ("_id"). The comments
 * themselves are read from LanretraProvider.
 */
public class CommentCursor extends MatrixCursor {

    private static final String[] COLUMNS = {"_id"};

    /**
     * An empty list.
     */
    public CommentCursor() {
        super(COLUMNS);
    }

    /**
     * The comments LanretraProvider holds for the card, in the order they were put.
     */
    public CommentCursor(int cardId) {
        super(COLUMNS);
        for (Integer commentId : LanretraProvider.getCommentIds(cardId)) {
            addRow(new Object[]{commentId});
        }
    }
}
