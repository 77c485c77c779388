package com.lanretra.application.json;

/**
 * A member of a conversation.
 */
public class MessageUserJson {
    public int id;
    public String username;
    public String profile_image_url;
}
