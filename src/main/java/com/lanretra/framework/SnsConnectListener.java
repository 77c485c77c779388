package com.lanretra.framework;

/**
 * Hears the answer of an SNS (Facebook, Google+, Twitter) sign-in. snsType is "facebook",
 * "googleplus" or "twitter", as the server's sign requests take it.
 */
public interface SnsConnectListener {

    public void onSnsConnected(String snsType, String accessToken);

    public void onSnsConnectFailed(String snsType, String message);
}
