/*
 * Signing in hands the Twitter account to SnsSignIn, which passes the token or the error message
 * to the listener under the type "twitter".
 */
package com.lanretra.application.helper.sns;

import android.app.Activity;

import com.lanretra.framework.SnsConnectListener;
import com.lanretra.stub.sns.SnsAccount;

/**
 * Twitter sign-in for the screens.
 */
public class LanretraTwitterHelper {

    private static final String SNS_TYPE = "twitter";

    public LanretraTwitterHelper(Activity activity) {
    }

    public void signIn(SnsConnectListener listener) {
        SnsSignIn.signIn(SnsAccount.TWITTER, SNS_TYPE, listener);
    }
}
