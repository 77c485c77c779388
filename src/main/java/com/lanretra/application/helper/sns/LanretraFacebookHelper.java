package com.lanretra.application.helper.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanretra.framework.FacebookWrapper;
import com.lanretra.framework.SnsConnectListener;
import com.lanretra.stub.sns.FacebookRequests;
import com.lanretra.stub.sns.SnsAccount;

/**
 * Facebook sign-in and friend invitations for the screens.
 */
public class LanretraFacebookHelper {

    private static final String SNS_TYPE = "facebook";

    public LanretraFacebookHelper(Activity activity) {
    }

    /**
     * Tells Facebook that the app was installed; Facebook counts each install once.
     */
    public static void publishInstallAsync(Context context) {
        FacebookRequests.publishInstall(context.getPackageName());
    }

    /**
     * Returns true when the result belongs to a Facebook login screen. The SDK in use signs in
     * without opening one, so no result is Facebook's.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void signIn(SnsConnectListener listener) {
        SnsSignIn.signIn(SnsAccount.FACEBOOK, SNS_TYPE, listener);
    }

    /** Invites the friends the user picks in the request dialog. */
    public void sendNoti(String message, FacebookWrapper.OnNotificationSendListener listener) {
        FacebookWrapper.sendNotification(null, message, listener);
    }

    /** Invites the friend with the Facebook id userId. */
    public void sendNoti(String userId, String message, FacebookWrapper.OnNotificationSendListener listener) {
        FacebookWrapper.sendNotification(userId, message, listener);
    }
}
