package com.lanretra.application.helper.sns;

import android.app.Activity;
import android.content.Intent;

import com.lanretra.framework.SnsConnectListener;
import com.lanretra.stub.sns.SnsAccount;

/**
 * Google+ sign-in for the screens.
 */
public class LanretraGooglePlusHelper {

    private static final String SNS_TYPE = "googleplus";

    public LanretraGooglePlusHelper(Activity activity) {
    }

    /**
     * Returns true when the result belongs to a Google+ sign-in screen. The SDK in use signs in
     * without opening one, so no result is Google+'s.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void signIn(SnsConnectListener listener) {
        SnsSignIn.signIn(SnsAccount.GOOGLE_PLUS, SNS_TYPE, listener);
    }
}
