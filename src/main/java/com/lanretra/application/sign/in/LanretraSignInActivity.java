/*
 * Holds SNSButtonsFragment with itself as listener; a connected SNS token goes out as a sign-in
 * AuthRequest, whose answer opens the dashboard with the user's name or shows a toast saying why
 * it failed. An SNS failure only shows a toast, so the buttons stay for another try.
 */
package com.lanretra.application.sign.in;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanretra.android.R;
import com.lanretra.application.common.network.AuthRequest;
import com.lanretra.application.json.AuthJson;
import com.lanretra.application.sign.LanretraSignBaseActivity;
import com.lanretra.application.sign.SNSButtonsFragment;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.SnsConnectListener;
import com.lanretra.framework.network.APIResponseHandler;

/**
 * Signs in with an SNS account the server already knows, then opens the dashboard.
 */
public class LanretraSignInActivity extends LanretraSignBaseActivity implements SnsConnectListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanretra_main);
        setTitle(getString(R.string.sign_in));
        registerFinishReceiver();

        SNSButtonsFragment buttons = new SNSButtonsFragment();
        buttons.setSnsConnectListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, buttons).commit();
    }

    @Override
    public void onSnsConnected(String snsType, String accessToken) {
        request(AuthRequest.newSignInRequest(this, snsType, accessToken, new APIResponseHandler<AuthJson>() {
            @Override
            public void onResponse(AuthJson json) {
                // json.user is read without a null check, so a successful auth answer must carry a
                // user.
                showDashboard(json.user.username);
            }

            // A null networkResponse means no HTTP answer arrived at all, such as on a timeout or
            // with no connection, so the toast blames the connection.
            @Override
            public void onErrorResponse(VolleyError error) {
                // An answer from the server means it does not know the account.
                LanretraToast.show(LanretraSignInActivity.this, getString(error.networkResponse != null
                        ? R.string.no_account_for_this_sign_in : R.string.fail_to_connect_a_server));
            }
        }));
    }

    @Override
    public void onSnsConnectFailed(String snsType, String message) {
        // snsType and message are not shown; one toast covers every SNS.
        LanretraToast.show(this, getString(R.string.sns_sign_in_failed));
    }
}
