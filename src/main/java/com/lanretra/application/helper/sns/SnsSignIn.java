package com.lanretra.application.helper.sns;

import com.lanretra.framework.SnsConnectListener;
import com.lanretra.stub.sns.SnsAccount;

/**
 * Signs in to one SNS account and reports the answer to the listener with the SNS type.
 */
class SnsSignIn {

    static void signIn(SnsAccount account, final String snsType, final SnsConnectListener listener) {
        account.login(new SnsAccount.Callback() {
            @Override
            public void onLogin(String token) {
                listener.onSnsConnected(snsType, token);
            }

            @Override
            public void onError(String message) {
                listener.onSnsConnectFailed(snsType, message);
            }
        });
    }
}
