package com.lanretra.application.json;

/**
 * A comment on a card. created_at is the server's time text, read by FormatHelper.
 */
public class CommentJson {

    /**
     * A comment shown at once while it is still being sent; the list marks it with a progress bar.
     */
    public static class FakeCommentJson extends CommentJson {
    }

    public int id;
    public int card_id;
    public String username;
    public String profile_image_url;
    public String content;
    public String created_at;
    public int likes_count;
    public boolean liked;
    public boolean is_top;
}
