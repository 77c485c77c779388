package com.lanretra.application.json;

/**
 * Answer of the sign-in, sign-up and auth requests: the auth token and the signed-in user.
 */
public class AuthJson {
    public String token;
    public UserJson user;
}
