/*
 * Marks sign-up as in progress in LanretraPreference and shows FollowCollectionFragment; when that
 * reports continue, SNSButtonsFragment replaces it on the back stack. A connected SNS token goes
 * out as a sign-up AuthRequest, and on success the SPPendingJob follows are sent through the
 * shared LanretraService before the dashboard opens. Back presses go to the base activity's
 * tryToFinish instead of the default handling.
 */
package com.lanretra.application.sign.up.process;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.lanretra.android.R;
import com.lanretra.application.common.SPPendingJob;
import com.lanretra.application.common.network.AuthRequest;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.json.AuthJson;
import com.lanretra.application.service.LanretraService;
import com.lanretra.application.sign.LanretraSignBaseActivity;
import com.lanretra.application.sign.SNSButtonsFragment;
import com.lanretra.application.sign.up.process.follow_collections.FollowCollectionFragment;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.SnsConnectListener;
import com.lanretra.framework.network.APIResponseHandler;

/**
 * Sign-up in two steps: follow the collections you like (kept pending, there is no account yet),
 * then create the account with an SNS account. The pending follows are sent once it exists.
 */
public class LanretraSignUpProcessActivity extends LanretraSignBaseActivity
        implements FollowCollectionFragment.OnContinueCollectionProcessListener, SnsConnectListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every create, recreations included.
        LanretraPreference.setIsSignUpProcessing(this, true);
        // Without the extra, as on a recreated activity, the pending follows are kept.
        if (getIntent().getBooleanExtra("just_started", false)) {
            // A new sign-up from the start screen drops the follows of one left unfinished.
            SPPendingJob.destroy();
        }
        setContentView(R.layout.lanretra_main);
        registerFinishReceiver();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, new FollowCollectionFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method itself does not pop the buttons screen
        // off the back stack.
        tryToFinish();
    }

    @Override
    public void onContinueJoinCollectionProcess() {
        SNSButtonsFragment buttons = new SNSButtonsFragment();
        buttons.setSnsConnectListener(this);
        // addToBackStack keeps the follow screen's fragment in the manager, so it comes back when
        // this entry is popped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, buttons).addToBackStack(null).commit();
    }

    @Override
    public void onSnsConnected(String snsType, String accessToken) {
        request(AuthRequest.newSignUpRequest(this, snsType, accessToken, new APIResponseHandler<AuthJson>() {
            @Override
            public void onResponse(AuthJson json) {
                // The follows are sent only after a successful answer confirms the account exists,
                // and before showDashboard.
                SPPendingJob.getInstance().sendPendingJobs(LanretraSignUpProcessActivity.this,
                        LanretraService.getLanretraService());
                showDashboard(json.user.username);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors get the same toast, and the pending follows are left
                // in place for another try.
                LanretraToast.show(LanretraSignUpProcessActivity.this, getString(R.string.sign_up_failed));
            }
        }));
    }

    @Override
    public void onSnsConnectFailed(String snsType, String message) {
        LanretraToast.show(this, getString(R.string.sns_sign_in_failed));
    }
}
