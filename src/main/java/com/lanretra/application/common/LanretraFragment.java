package com.lanretra.application.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanretra.application.events.activity_events.BackPressedWithPropagationToFragmentEvent;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.service.ILanretraService;
import com.lanretra.application.service.LanretraService;
import com.lanretra.framework.LanretraEventBus;

/**
 * Base of the app's screens. It sets up the action bar each time the screen shows, reports
 * onVisible/onInvisible, lets the screen handle back first, and sends the screen's analytics view.
 */
public class LanretraFragment extends SherlockFragment {

    /** A main-thread handler shared by all screens. */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());

    protected final String TAG = getClass().getSimpleName();

    private String mPendingGAView = null;
    private boolean mGAReady = false;

    /**
     * Whether the screen is shown under the drawer of the main screen.
     */
    public boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Called by the activity on back before its own handling. Returns true when the screen
     * handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(shouldHaveOptionsMenu());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) {
            return;
        }
        if (hidden) {
            onInvisible();
        } else {
            onShow();
        }
    }

    private void onShow() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // The sign screens have no action bar.
        if (actionBar != null) {
            onInitActionBar(actionBar);
        }
        onVisible();
    }

    /**
     * Sets the action bar up for this screen each time it shows. The base undoes what a previous
     * screen may have set: no custom view, no up icon, title and home icon shown.
     */
    protected void onInitActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    protected void showActionbarUpIcon() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /** The screen became visible: resumed and not hidden. The base sends the analytics view. */
    protected void onVisible() {
        sendGAView();
    }

    /** The screen stopped being visible: paused or hidden. */
    protected void onInvisible() {
    }

    protected boolean shouldHaveOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A screen's menu replaces the items that were there before it.
        menu.clear();
        if (!onCreateOptionsMenuImpl(menu, inflater)) {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Puts the screen's items into the emptied menu. Returns true when the screen set its menu up.
     */
    protected boolean onCreateOptionsMenuImpl(Menu menu, MenuInflater inflater) {
        return false;
    }

    /**
     * Home/up goes back the way the back key does, through the screen's onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isHomeMenuItem(item)) {
            LanretraEventBus.getInstance().post(new BackPressedWithPropagationToFragmentEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isHomeMenuItem(MenuItem item) {
        return item.getItemId() == android.R.id.home;
    }

    public ILanretraService getLanretraService() {
        return LanretraService.getLanretraService();
    }

    /**
     * Returns "" instead of throwing, e.g. when the screen is no longer attached.
     */
    public String getStringWithoutException(int resId) {
        try {
            return getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the screen's analytics view; called each time it becomes visible. The base sends the
     * view given to registerPendingGA once notifyGAReady was called. Returns true when a view was
     * sent, so screens that send their own return true.
     */
    public boolean sendGAView() {
        if (mPendingGAView == null || !mGAReady) {
            return false;
        }
        sendGAView(mPendingGAView);
        return true;
    }

    protected void sendGAView(String prefix, String... names) {
        LanretraGoogleAnalyticsHelper.sendView(getActivity(), prefix, names);
    }

    /**
     * Names the view to send once notifyGAReady is called, for a screen whose view is known
     * before it can be sent.
     */
    protected void registerPendingGA(String viewName) {
        mPendingGAView = viewName;
        mGAReady = false;
    }

    protected void notifyGAReady() {
        mGAReady = true;
        if (isResumed() && !isHidden()) {
            sendGAView();
        }
    }

    protected void sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory category,
                               LanretraGoogleAnalyticsHelper.EventAction action,
                               LanretraGoogleAnalyticsHelper.EventName name) {
        LanretraGoogleAnalyticsHelper.sendEvent(category, action, name);
    }

    /** A one-time button press of the user. */
    protected void sendGAEvent(LanretraGoogleAnalyticsHelper.EventName name) {
        sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidUserAction,
                LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime, name);
    }
}
