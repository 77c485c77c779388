/*
 * Carries out navigation, loading and screen requests that arrive as bus events for one activity.
 * Back events first let the top fragment in R.id.content_frame handle back, or skip that step, and
 * then pop the fragment back stack or finish the activity. Show events stack a new fragment over
 * the current one, so back undoes each in turn. The loading events share a single ProgressDialog
 * field, and the web view event hands its URL to whatever app views it.
 */
package com.lanretra.application.activity_helper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.lanretra.android.R;
import com.lanretra.application.add_card.photo.ImageSelectFragment;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.events.activity_events.BackPressedWithPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.BackPressedWithoutPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.HideLoadingEvent;
import com.lanretra.application.events.activity_events.ShowImageSelectEvent;
import com.lanretra.application.events.activity_events.ShowInterestEvent;
import com.lanretra.application.events.activity_events.ShowLoadingEvent;
import com.lanretra.application.events.activity_events.ShowWebViewEvent;
import com.lanretra.application.interest.collection.InterestCollectionsFragment;

/**
 * Carries out the activity events posted on LanretraEventBus for one activity. The activity
 * registers it between onStart and onStop; screens are shown in its R.id.content_frame.
 */
public class ActivityEventDispatcher {

    private final FragmentActivity mActivity;
    /**
     * Null whenever no dialog is showing; it is created on the first show and dropped on hide, so
     * the next show builds a new one.
     */
    private ProgressDialog mLoadingDialog = null;

    public ActivityEventDispatcher(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Back that skips the fragment's own handling, as when ImageSelectFragment's done has already
     * posted its selection.
     */
    @Subscribe
    public void onBackPressedWithoutPropagation(BackPressedWithoutPropagationToFragmentEvent event) {
        popBackStackOrFinish();
    }

    @Subscribe
    public void onBackPressedWithPropagation(BackPressedWithPropagationToFragmentEvent event) {
        // Only a LanretraFragment can consume back, by returning true; any other fragment, or an
        // empty frame, goes straight to popping.
        Fragment top = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (top instanceof LanretraFragment && ((LanretraFragment) top).onBackPressed()) {
            return;
        }
        popBackStackOrFinish();
    }

    @Subscribe
    public void onShowLoading(ShowLoadingEvent event) {
        // A second show before a hide reuses the same dialog and only changes its message, so one
        // hide always closes it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(mActivity);
            // Back does not dismiss it; only HideLoadingEvent does.
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(event.message);
        mLoadingDialog.show();
    }

    @Subscribe
    public void onHideLoading(HideLoadingEvent event) {
        // A hide with no dialog showing does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Subscribe
    public void onShowWebView(ShowWebViewEvent event) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.url)));
    }

    @Subscribe
    public void onShowInterest(ShowInterestEvent event) {
        Bundle args = new Bundle();
        // Passed as arguments rather than fields, so the fragment can read them again when the
        // system recreates it.
        args.putInt("party_id", event.partyId);
        args.putString("language_code", event.languageCode);
        Fragment fragment = new InterestCollectionsFragment();
        fragment.setArguments(args);
        addFragment(fragment);
    }

    @Subscribe
    public void onShowImageSelect(ShowImageSelectEvent event) {
        addFragment(ImageSelectFragment.newInstance(event));
    }

    /**
     * Puts fragment on top of the current screen, hidden meanwhile; back shows it again, which sets
     * its action bar up again (LanretraFragment.onHiddenChanged).
     */
    private void addFragment(Fragment fragment) {
        // Hides the current fragment rather than replacing it, so it keeps its state under the new
        // one.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentById(R.id.content_frame);
        if (current != null) {
            transaction.hide(current);
        }
        // Adding to the back stack lets popBackStack reverse both the hide and the add in one
        // step; commit runs asynchronously.
        transaction.add(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    private void popBackStackOrFinish() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // A count above zero means some added screen is still on top; otherwise the activity's own
        // base screen is showing and finishing closes it.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            mActivity.finish();
        }
    }
}
