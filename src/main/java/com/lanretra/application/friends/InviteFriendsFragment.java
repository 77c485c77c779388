/*
 * Shows a screen with buttons that invite friends through Facebook and KakaoTalk. onAttach creates
 * the Facebook helper and registers the screen for analytics before any view exists. onCreateView
 * wires both buttons, and each logs the click to MotionCollector before acting. The Facebook
 * button sends a notification and reports an analytics event on success, while the Kakao button
 * shares a referrer link and reports its event right after. The Kakao button is made visible only
 * when KakaoLink reports an available intent.
 */
package com.lanretra.application.friends;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.BuildHelper;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.helper.ShareHelper;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.helper.sns.LanretraFacebookHelper;
import com.lanretra.framework.FacebookWrapper;
import com.lanretra.framework.KakaoLink;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class InviteFriendsFragment extends LanretraFragment {

	private LanretraFacebookHelper mFacebookHelper;
	private Button mInviteFb;
	private Button mInviteKa;
	private KakaoLink mKakaoLink;

	/**
	 * Appends a referrer query parameter to the build's share URI, then hands the result, a fixed
	 * image URL and two localized strings to the older Kakao share call.
	 */
	public void inviteKa() throws PackageManager.NameNotFoundException {
		Uri uri = Uri.parse(BuildHelper.getInstance().getShareUri()).buildUpon().appendQueryParameter("referrer", "utm_source%3Dkakao%26utm_medium%3Dinvite").build();
		String shareImageUrl = "http://www.share.example";
		String title = getStringWithoutException(R.string.lanretra_with_me);
		String description = getStringWithoutException(R.string.do_you_want_to_know_what_i_like_find_out_on_lanretra);
		ShareHelper.handleKakaoShareOldWithReferrer(getActivity(), shareImageUrl, title, description, uri.toString());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created at attach time so that it already exists when the button listeners set up in
		// onCreateView are clicked.
		mFacebookHelper = new LanretraFacebookHelper(activity);
		registerPendingGA("Invite_Friends");
		notifyGAReady();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_friend_frame, container, false);
		TextView description = (TextView) view.findViewById(R.id.description);
		description.setText(getStringWithoutException(R.string.lanretra_is_more_fun_with_friends_invite_your_friends_and_talk_about_the_things_you_like_more_fun_more_friendship));

		mInviteFb = (Button) view.findViewById(R.id.invite_fb);
		mInviteKa = (Button) view.findViewById(R.id.invite_ka);
		mInviteFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");
				// Uses the overload that takes no user id; the analytics event is sent only from
				// onSendSuccess, so errors and cancellations are not reported.
				mFacebookHelper.sendNoti(getString(R.string.facebook_invite_friend_message), new FacebookWrapper.OnNotificationSendListener() {
					
					@Override
					public void onSendSuccess() {
						sendGAEvent(LanretraGoogleAnalyticsHelper.EventName.InviteFacebookFriends);
					}
					
					@Override
					public void onSendError(String error, String errorCode) {
					}
					
					@Override
					public void onSendCancelled() {
					}
				});
			}});
		        
		mInviteKa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// record the click for the motion collector
				System.out.println("d");
				try {
					MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
							getClass().getName(), "Click", "",
							v.getResources().getResourceEntryName(v.getId())));
				} catch (Exception e) {
					if (v instanceof TextView) {
						MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
								getClass().getName(), "TextClick",
								((TextView) v).getText().toString(), ""));
					}
				}
				System.out.println("d");
				// The analytics event is sent only when inviteKa returns without
				// NameNotFoundException; on that exception the stack trace is printed and nothing
				// is reported.
				try {
					inviteKa();
					sendGAEvent(LanretraGoogleAnalyticsHelper.EventName.InviteKakaoTalkFriends);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} 
			}
		});
		
		mKakaoLink = KakaoLink.getLink(getActivity());
		// The button's starting visibility comes from the layout; this code only ever sets it to
		// VISIBLE.
		if (mKakaoLink.isAvailableIntent()) {
			mInviteKa.setVisibility(View.VISIBLE);
		}
		
	    return view;
	}

	
}
