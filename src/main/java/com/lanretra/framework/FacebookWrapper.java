package com.lanretra.framework;

import com.lanretra.stub.sns.FacebookRequests;
import com.lanretra.stub.sns.SnsAccount;

/**
 * Talks to the Facebook SDK: opens a session when there is none, then sends app requests
 * (notifications) and reports how they went.
 */
public class FacebookWrapper {

    public interface OnNotificationSendListener {

        public void onSendSuccess();

        public void onSendError(String error, String errorCode);

        public void onSendCancelled();
    }

    /**
     * Sends message to the friend with the Facebook id to; a null id lets the user pick the friends
     * in the request dialog. Without a session a login comes first; a failed login cancels the send.
     */
    public static void sendNotification(final String to, final String message,
                                        final OnNotificationSendListener listener) {
        if (SnsAccount.FACEBOOK.getToken() != null) {
            FacebookRequests.send(to, message);
            listener.onSendSuccess();
            return;
        }
        SnsAccount.FACEBOOK.login(new SnsAccount.Callback() {
            @Override
            public void onLogin(String token) {
                sendNotification(to, message, listener);
            }

            @Override
            public void onError(String error) {
                listener.onSendCancelled();
            }
        });
    }
}
