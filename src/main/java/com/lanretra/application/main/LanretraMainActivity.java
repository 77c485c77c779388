package com.lanretra.application.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanretra.android.R;
import com.lanretra.application.activity_helper.ActivityEventDispatcher;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.common.LanretraUrl;
import com.lanretra.application.events.activity_events.ShowInterestEvent;
import com.lanretra.application.home.discover.DiscoverCollectionsFragment;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraEventBus;

/**
 * The signed-in app: screens are shown in R.id.content_frame, discover collections first.
 * Reached from the sign screens with the signed-in "username", or from a LanretraUrl intent whose
 * item it opens.
 */
public class LanretraMainActivity extends SherlockFragmentActivity {

    private ActivityEventDispatcher mEventDispatcher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanretra_main);
        mEventDispatcher = new ActivityEventDispatcher(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new DiscoverCollectionsFragment())
                    .commit();

            // Discover must be in place before an interest screen can go on top of it.
            getSupportFragmentManager().executePendingTransactions();
            showStartItem(getIntent().getData());
            String username = getIntent().getStringExtra("username");
            if (username != null) {
                LanretraToast.show(this, getString(R.string.signed_in_as_s, username));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LanretraEventBus.getInstance().register(mEventDispatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LanretraEventBus.getInstance().unregister(mEventDispatcher);
    }

    /**
     * Opens the interest of the LanretraUrl the activity was started with, on top of the first
     * screen. Collections and cards have no screen here.
     */
    private void showStartItem(Uri data) {
        if (data == null) {
            return;
        }
        LanretraUrl url = LanretraUrl.parse(data);
        if (url.getType() == LanretraUrl.Type.INTEREST) {
            mEventDispatcher.onShowInterest(new ShowInterestEvent(url.getId(), null));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (top instanceof LanretraFragment && ((LanretraFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
