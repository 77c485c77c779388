/*
 * Entry screen of the sign flow. The Start button opens the sign-up process, the sign-in link
 * opens the sign-in screen, and each click is recorded as a motion first. On creation it clears
 * stored auth and registers the base login receiver, so it closes once sign-in completes
 * elsewhere. It shows the test layout in debug builds or when launched as admin. Back uses its own
 * double-press exit with a 3-second window.
 */
package com.lanretra.application.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.sign.in.LanretraSignInActivity;
import com.lanretra.application.sign.up.process.LanretraSignUpProcessActivity;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraLog;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.index.CerberusAPI;
import org.cerberus.scenario.MotionVO;
import org.cerberus.scenario.RuntimeMotionInjector;

public class LanretraSignStartActivity extends LanretraSignBaseActivity {
	
	/**
	 * Separate from the base class's private flag; only onBackPressed reads it.
	 */
	private boolean mFinishApplication = false;
	private static final Handler sUIHandler = new Handler();
	
	private void showSignIn() {
		Intent intent = new Intent(this, LanretraSignInActivity.class);
		startActivity(intent);

	}

	/**
	 * The first press shows a toast and sets the flag. A second press within 3 * 1000 ms finishes;
	 * otherwise the posted runnable clears the flag.
	 */
	@Override
	public void onBackPressed() {

		if(mFinishApplication) {
			finish();
			return;
		}

		LanretraToast.show(this, getString(R.string.please_press_back_button_again_to_exit_));
		mFinishApplication = true;

		sUIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mFinishApplication = false;
				
			}
		}, 3 * 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through the base setContentView, so sign_start sits inside the base frame.
		setContentView(R.layout.sign_start);
		boolean isAdmin = false;
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extra defaults to false; the value only decides whether the test layout is
			// shown.
			isAdmin = intent.getBooleanExtra("is_admin", false);

		}

		((Button) findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {System.out.println("d");
				// Records the click under the view's resource entry name. If that lookup throws,
				// for example for a view with no id, it records a TextView's text instead. Inside
				// the anonymous listener, getClass() names the listener class, not the activity.
				try{MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())); MotionCollector.getInstance().putMotion(motion);}catch(Exception e){if (v instanceof TextView) {MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""); MotionCollector.getInstance().putMotion(motion);}}
				System.out.println("d");{
				// Opens the sign-up process, then reports the analytics event.
				showSignUpProcess();
				LanretraGoogleAnalyticsHelper.sendEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidSignUp,
						LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime,
						LanretraGoogleAnalyticsHelper.EventName.StartLanretra);

			}}
		});

		((TextView) findViewById(R.id.sign_in)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {System.out.println("d");
				try{MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())); MotionCollector.getInstance().putMotion(motion);}catch(Exception e){if (v instanceof TextView) {MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""); MotionCollector.getInstance().putMotion(motion);}}
				System.out.println("d");{
				showSignIn();

			}}
		});

		// Lets a later screen's showDashboard broadcast close this start screen; the base
		// onDestroy unregisters it.
		registerFinishReceiver();

		// The test layout appears when debug logging is on or the launching intent set is_admin.
		if (LanretraLog.DEBUG || isAdmin) {
			LanretraTestModeWrapper.initTestLayout(findViewById(R.id.test));
		}

		// 클라이언트 단의 auth 제거
		LanretraPreference.clearAuth(this);

		// Repeats the injection the base onCreate did, now that sign_start is in place.
		RuntimeMotionInjector.injectEvent((FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content).getRootView() , this );
		new CerberusAPI(getApplicationContext(), "1", false).start();
	}	
	
	@Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including returns from the sign-in and sign-up screens.
        LanretraGoogleAnalyticsHelper.sendView(this, "Sign-Main", null);
	}

	protected void showSignUpProcess() {
        Intent intent = new Intent(this, LanretraSignUpProcessActivity.class);
        // Sets just_started to true for the process screen; CLEAR_TOP reuses an existing instance
        // of it.
        intent.putExtra("just_started", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(intent);
			
	}
	
	/**
	 * Records the same keys as the base, then calls the base onKeyDown, which runs its own
	 * recording before default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){            
			if(keyCode == KeyEvent.KEYCODE_BACK)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "BackButton", "", ""); MotionCollector.getInstance().putMotion(motion); }else if(keyCode == KeyEvent.KEYCODE_MENU)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "MenuButton", "", ""); MotionCollector.getInstance().putMotion(motion); } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "VolumeUp", "", ""); MotionCollector.getInstance().putMotion(motion); }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "VolumeDown", "", ""); MotionCollector.getInstance().putMotion(motion); }                
		} return super.onKeyDown(keyCode, event); 
	} 
}
