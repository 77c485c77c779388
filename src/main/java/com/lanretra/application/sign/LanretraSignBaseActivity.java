/*
 * Base activity for the sign-up and sign-in screens. It wraps each subclass layout in a shared
 * frame with a title view, sends network requests to the shared service, and registers an event
 * dispatcher with the event bus between onStart and onStop. A screen can register for the login
 * broadcast. When showDashboard finishes sign-in, it opens the main activity and sends that
 * broadcast, and each screen that registered then closes itself. Back handling pops fragments
 * first and otherwise asks for a second press, and key presses are recorded as motions before
 * default handling.
 */
package com.lanretra.application.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.Request;
import com.lanretra.android.R;
import com.lanretra.application.activity_helper.ActivityEventDispatcher;
import com.lanretra.application.common.SPPendingJob;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.helper.sns.LanretraFacebookHelper;
import com.lanretra.application.main.LanretraMainActivity;
import com.lanretra.application.service.LanretraService;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraEventBus;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.index.CerberusAPI;
import org.cerberus.scenario.MotionVO;
import org.cerberus.scenario.RuntimeMotionInjector;

/**
 * Sign up/in 관련 기본 activity
 */
public abstract class LanretraSignBaseActivity extends SherlockFragmentActivity {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Shared by the sender in showDashboard and the receiver in registerFinishReceiver, so both
	 * sides must use the same string.
	 */
	public static final String COM_LANRETRA_ACTION_LOGIN = "com.lanretra.ACTION_LOGIN";

	/**
	 * Static and bound to the main looper, so the runnable posted by tryToFinish runs on the UI
	 * thread.
	 */
	private static Handler sUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * True for 3000 ms after a back press that found no fragments on the back stack. A further
	 * press in that window finishes the activity.
	 */
	private boolean mFinishApplication = false;
	/**
	 * Non-null only from registerFinishReceiver until unregisterFinishReceiver; onDestroy checks
	 * it so screens that never registered skip unregistering.
	 */
	private BroadcastReceiver mReceiver = null;

	/**
	 * Set by setContentView; until then setTitle does nothing.
	 */
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onStart, which registers it with the event bus.
		mEventDispatcher = new ActivityEventDispatcher(this);
		RuntimeMotionInjector.injectEvent((FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content).getRootView() , this );
		new CerberusAPI(getApplicationContext(), "1", false).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Because super is not called, the framework also saves no view or fragment state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is intentionally not saved.
	}

	/**
	 * The receiver also catches the broadcast this same activity sends from showDashboard, so
	 * every registered sign screen finishes.
	 */
	protected void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(COM_LANRETRA_ACTION_LOGIN);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mReceiver, filter);

	}

	protected void showDashboard(String username) {
		SPPendingJob.destroy();

		LanretraPreference.setIsSignUpProcessing(this, false);
		LanretraPreference.setSignUpProcessing(this, "done");

		// A stored value of 0 means no date was saved yet, so the first completed sign-in keeps
		// its timestamp and later ones leave it unchanged.
		if (LanretraPreference.getSignedDate(this) == 0L) {
			LanretraPreference.setSignedDate(this, System.currentTimeMillis());
		}

		Intent intent = new Intent(this, LanretraMainActivity.class);
		// CLEAR_TOP reuses an existing main activity and removes any activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("username", username);
		startActivity(intent);

		// Sent after starting the main activity, so registered sign screens close and Back from
		// the main screen does not return to them.
		Intent i = new Intent();
		i.setAction(COM_LANRETRA_ACTION_LOGIN);
		sendBroadcast(i);

		finish();
	}

	/**
	 * Passes mReceiver straight through, so it expects registerFinishReceiver to have run first.
	 */
	protected void unregisterFinishReceiver() {
		unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Always sets sign_base as the root and inflates the requested layout into its
		// sign_content frame, so every sign screen shares the base frame and title view.
		super.setContentView(R.layout.sign_base);
		FrameLayout content = (FrameLayout) findViewById(R.id.sign_content);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(layoutResID, content, true);

		mTitleView = (TextView) findViewById(R.id.title);
	}

	/**
	 * Does not call super, so the window title stays unchanged; only the base layout's title view
	 * is updated and made visible.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With two fragments on the back stack, the first call pops one. With none, the first call
	 * shows a toast and sets the flag, and a second call within 3000 ms finishes. After that
	 * window the toast shows again.
	 */
	protected void tryToFinish() {
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackCount > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}

		if (mFinishApplication) {
			finish();
			return;
		}

		LanretraToast.show(this,
				getString(R.string.please_press_back_button_again_to_exit_));

		mFinishApplication = true;
		sUIHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mFinishApplication = false;
			}
		}, 3000);
	}

	private ActivityEventDispatcher mEventDispatcher = null;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so bus events reach the dispatcher only while the
		// activity is started.
		LanretraEventBus.getInstance().register(mEventDispatcher);
		LanretraFacebookHelper.publishInstallAsync(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LanretraEventBus.getInstance().unregister(mEventDispatcher);
	}

	/**
	 * Subclasses hand requests to the shared service singleton instead of queueing them
	 * themselves.
	 */
	protected void request(Request request) {
		LanretraService.getLanretraService().request(request);
	}

	/**
	 * On ACTION_DOWN, records back, menu and volume keys as motions, then always returns the super
	 * result, so recording never consumes a key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){            
			if(keyCode == KeyEvent.KEYCODE_BACK)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "BackButton", "", ""); MotionCollector.getInstance().putMotion(motion); }else if(keyCode == KeyEvent.KEYCODE_MENU)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "MenuButton", "", ""); MotionCollector.getInstance().putMotion(motion); } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "VolumeUp", "", ""); MotionCollector.getInstance().putMotion(motion); }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)  { MotionVO motion = new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "VolumeDown", "", ""); MotionCollector.getInstance().putMotion(motion); }                
		} return super.onKeyDown(keyCode, event); 
	} 
}
