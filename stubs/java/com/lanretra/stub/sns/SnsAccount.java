package com.lanretra.stub.sns;

/**
 * Stand-in for the sign-in part of the Facebook, Google+ and Twitter SDKs. No account is built in:
 * a login answers with the token a test (or whoever runs the app) gave beforehand through
 * setNextLogin, and fails when none was given. Each given token answers one login.
 */
public class SnsAccount {

    public interface Callback {
        void onLogin(String token);

        void onError(String message);
    }

    public static final SnsAccount FACEBOOK = new SnsAccount();
    public static final SnsAccount GOOGLE_PLUS = new SnsAccount();
    public static final SnsAccount TWITTER = new SnsAccount();

    private String mNextToken;
    private String mToken;

    public void setNextLogin(String token) {
        mNextToken = token;
    }

    /** Token of the last successful login, or null before one. */
    public String getToken() {
        return mToken;
    }

    public void login(Callback callback) {
        String token = mNextToken;
        mNextToken = null;
        if (token == null) {
            callback.onError("No account to sign in with");
            return;
        }
        mToken = token;
        callback.onLogin(token);
    }
}
