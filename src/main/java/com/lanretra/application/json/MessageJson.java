package com.lanretra.application.json;

/**
 * One message of a conversation (message preview). created_at is the server's time text.
 */
public class MessageJson {
    public int id;
    public int preview_id;
    public int user_id;
    public String content;
    public String created_at;
}
