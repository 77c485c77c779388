package com.lanretra.application.json;

/**
 * A user as the server sends it. Language fields hold codes such as "en" or "ko".
 */
public class UserJson {
    public int id;
    public String username;
    public String facebook_username;
    public String profile_image_138;
    public int collections_count;
    public CardJson.SimpleCollection[] collections = new CardJson.SimpleCollection[0];
    public String first_language;
    public String language_preference;
}
