/*
 * Fragment with three social sign-in buttons, one each for Facebook, Google+ and Twitter. Each
 * button has a helper built from the host activity. A click records a motion, starts that helper's
 * sign-in with the listener given to setSnsConnectListener, and sends an analytics event. Activity
 * results go first to the static Facebook handler, then to the Google+ helper, and otherwise to
 * super.
 */
package com.lanretra.application.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.helper.sns.LanretraFacebookHelper;
import com.lanretra.application.helper.sns.LanretraGooglePlusHelper;
import com.lanretra.application.helper.sns.LanretraTwitterHelper;
import com.lanretra.framework.SnsConnectListener;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class SNSButtonsFragment extends LanretraFragment {

    /**
     * The helpers are created in initSNSSignInViews from onCreateView, so they stay null until the
     * view exists.
     */
    private LanretraFacebookHelper mFacebookHelper = null;
    private LanretraGooglePlusHelper mGooglePlusHelper = null;
    private LanretraTwitterHelper mTwitterHelper = null;
    /**
     * Read at click time, so a listener set after the view is created still takes effect; it stays
     * null if never set.
     */
    private SnsConnectListener mListener;

    private void initSNSSignInViews(View parent) {
        // Needs the fragment attached, since the helpers take getActivity(); onCreateView runs
        // only while attached.
        mGooglePlusHelper = new LanretraGooglePlusHelper(getActivity());
        mTwitterHelper = new LanretraTwitterHelper(getActivity());
        mFacebookHelper = new LanretraFacebookHelper(getActivity());

        // These ids must exist in sns_sign_buttons, or setting the click listeners below fails.
        Button btnFacebook = (Button) parent.findViewById(R.id.signin_fb);
        Button btnGooglePlus = (Button) parent.findViewById(R.id.signin_gp);
        Button btnTwitter = (Button) parent.findViewById(R.id.signin_twt);


        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {System.out.println("d");
                // Same recording as on the start screen. If the resource name lookup throws, a
                // TextView's label is recorded instead.
                try{MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())); MotionCollector.getInstance().putMotion(motion);}catch(Exception e){if (v instanceof TextView) {MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""); MotionCollector.getInstance().putMotion(motion);}}
                System.out.println("d");{
                // If the helper is missing, both sign-in and the analytics event are skipped.
                if (mFacebookHelper != null) {
                    mFacebookHelper.signIn(mListener);
                    sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidSignUp
                            , LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime
                            , LanretraGoogleAnalyticsHelper.EventName.SignUpFacebookButton);
                }
            }}

        });

        btnGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {System.out.println("d");
                try{MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())); MotionCollector.getInstance().putMotion(motion);}catch(Exception e){if (v instanceof TextView) {MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""); MotionCollector.getInstance().putMotion(motion);}}
                System.out.println("d");{
                if (mGooglePlusHelper != null) {
                    mGooglePlusHelper.signIn(mListener);
                    sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidSignUp
                            , LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime
                            , LanretraGoogleAnalyticsHelper.EventName.SignUpGoogleButton);
                }
            }}

        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {System.out.println("d");
                try{MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())); MotionCollector.getInstance().putMotion(motion);}catch(Exception e){if (v instanceof TextView) {MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""); MotionCollector.getInstance().putMotion(motion);}}
                System.out.println("d");{
                if (mTwitterHelper != null) {
                    mTwitterHelper.signIn(mListener);
                    sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidSignUp
                            , LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime
                            , LanretraGoogleAnalyticsHelper.EventName.SignUpTwitterButton);
                }
            }}

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Short-circuits: if the Facebook handler claims the result, Google+ is not asked. The
        // Google+ helper is asked only once it exists, and the Twitter helper is never given
        // results here.
        if (LanretraFacebookHelper.onActivityResult(getActivity(), requestCode,resultCode, data) ||
            (mGooglePlusHelper != null && mGooglePlusHelper.onActivityResult(requestCode, resultCode, data))) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout_ attributes from XML are not applied
        // against a container.
        View view = inflater.inflate(R.layout.sns_sign_buttons, null);
        initSNSSignInViews(view);
        return view;
    }

    /**
     * Can be called before or after the view is created, as long as it comes before a button
     * click.
     */
    public void setSnsConnectListener(SnsConnectListener listener) {
        mListener = listener;
    }
}
