/*
 * Shows the collections list for one interest through the shared collections list base class,
 * keyed by the interest id and language from the fragment arguments. It forwards header height
 * changes to the interest header helper. It refreshes the adapter when it becomes visible and
 * clears its images when hidden. It listens on the event bus only between onStart and onStop, and
 * it offers a scroll-to-top action.
 */
package com.lanretra.application.interest.collection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lanretra.android.R;
import com.lanretra.application.common.IScrollable;
import com.lanretra.application.common.InterestHeaderScrollHelper;
import com.lanretra.application.common.collection.AbsCollectionGridFeederRequestBuilder;
import com.lanretra.application.common.collection.AbstractCollectionsListFragment;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.framework.LanretraEventBus;

public class InterestCollectionsFragment extends AbstractCollectionsListFragment implements View.OnClickListener
        ,IScrollable
        ,InterestHeaderScrollHelper.OnHeaderHeightChangeListener {


    private int mInterestId;
    private String mLanguageCode;

    @Override
    protected Object getFeedKey() {
        return mInterestId;
    }

    @Override
    protected AbsCollectionGridFeederRequestBuilder getFeedRequestBuilder() {
        return new InterestCollectionsRequest.Builder(getActivity());
    }

    @Override
    protected String getLanguageCode() {
        return mLanguageCode;
    }

    @Override
    protected boolean shouldHaveOptionsMenu() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final Bundle args = getArguments();
        // Arguments must be set, since getArguments returns null otherwise and this line throws. A
        // missing party_id reads as 0 from the Bundle.
        mInterestId = args.getInt("party_id");
        mLanguageCode = args.getString("language_code");
        // Falls back to the stored default language when the caller passes none.
        if(mLanguageCode == null) {
            mLanguageCode = LanretraPreference.getDefaultLanguageCode(activity);
        }

    }

    @Override
    public void onHeaderHeightChanged(int oldHeight, int height) {
        // The helper may not exist yet, in which case the height change is dropped rather than
        // forwarded.
        if (mInterestHeaderHelper != null) {
            mInterestHeaderHelper.onHeaderHeightChanged(oldHeight, height);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(mAdapter != null) {
            mAdapter.clearAllImages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the fragment receives bus events only while
        // started.
        LanretraEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LanretraEventBus.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNoContentsText(getStringWithoutException(R.string.interest_collection_list_empty));
    }


    @Override
    protected void onVisible() {
        super.onVisible();

        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
        // A smooth scroll alone may stop short of the top, so after 400 ms the list jumps to
        // position 0. The isAdded check skips the jump if the fragment was detached in the
        // meantime.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    mListView.setSelection(0);
                }
            }
        }, 400);

    }

}
