/*
 * Shows the discover screen's collection grid by plugging a fixed feed key, an explore-collections
 * request builder and the stored default language into the shared collections list base class. It
 * also sets up the action bar with an up icon, no home icon and a titled header.
 */
package com.lanretra.application.home.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.lanretra.android.R;
import com.lanretra.application.common.collection.AbsCollectionGridFeederRequestBuilder;
import com.lanretra.application.common.collection.AbstractCollectionsListFragment;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.explore.ExploreCollectionsRequest;

public class DiscoverCollectionsFragment extends AbstractCollectionsListFragment implements View.OnClickListener {


    private String mLanguageCode;

    @Override
    protected Object getFeedKey() {
        // The key is a constant that depends on no argument, unlike the interest collections
        // screen, which keys its feed by interest id.
        return 0;
    }

    @Override
    protected AbsCollectionGridFeederRequestBuilder getFeedRequestBuilder() {
        return new ExploreCollectionsRequest.Builder(getActivity());
    }

    @Override
    protected String getLanguageCode() {
        return mLanguageCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation from the stored default, so getLanguageCode returns null if the
        // base class asks before onCreate has run.
        mLanguageCode = LanretraPreference.getDefaultLanguageCode(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the base class builds the view, so the flag is already in place when
        // super.onCreateView runs.
        hideFollowedCollections(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void onInitActionBar(ActionBar actionBar) {
        super.onInitActionBar(actionBar);
        showActionbarUpIcon();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getStringWithoutException(R.string.discover_collections));
    }

    @Override
    public boolean sendGAView() {
        // Sends the fixed screen name and returns true to report that the view was sent.
        sendGAView("Discovery_Collections");
        return true;
    }
}
