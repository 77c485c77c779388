/*
 * Lets the user choose which collections a card is clipped into, and whether it shows on the cover
 * page. On start it sends an auth request, whose answer fills the grid. Unless show_load is false,
 * it also sends a query for the card's current clips. Whichever answer comes in, the clipped rows
 * the grid holds at that moment are checked, so the two may arrive in either order. Each grid tap
 * sends its clip or unclip request at once. mChecked blocks taps until the clip state is known. On
 * stop the fragment sends the cover-page choice, compares clip counts for analytics and, after a
 * net unclip, removes the card from the cached lists of the collections it left.
 */
package com.lanretra.application.clip;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.VolleyError;
import com.lanretra.android.R;
import com.lanretra.application.collection.AbsCollectionGridFragment;
import com.lanretra.application.common.collection.CardCollectionRequest;
import com.lanretra.application.common.network.AuthRequest;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.activity_events.BackPressedWithPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.BackPressedWithoutPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.HideLoadingEvent;
import com.lanretra.application.events.activity_events.ShowLoadingEvent;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.json.AuthJson;
import com.lanretra.application.json.CardCollectionJson;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.application.service.ILanretraService;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.network.APIResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class CardClipFragment extends AbsCollectionGridFragment {
    //////////////////////////////////////////////////////////////////////////////////
    // Fields
    private int mCardId = 0;
    /**
     * Read from the show_load argument. When false, the card is treated as clipped nowhere and no
     * clip query is sent.
     */
    private boolean mShowLoad = false;
    /**
     * Set once the clip state is known, either from the server or because there is nothing to
     * fetch. It allows grid taps and the cover-page request on stop.
     */
    private boolean mChecked = false;
    // check collection status
    private Set<Long> mFirstClippedCollections;
    /**
     * The number clipped once the server's clips are checked; onStop compares the final count with
     * it.
     */
    private int mFirstClippedCount = 0;
    /**
     * Handles the answer to the clip query. It records the ids of the card's collections, checks
     * them in the grid and sets the cover-page flag. A null answer, or one that arrives after the
     * fragment is detached, changes no state, but the loading message is hidden in every case.
     */
    private final APIResponseHandler<CardCollectionJson> mCheckClipHandler = new APIResponseHandler<CardCollectionJson>() {
        @Override
        public void onResponse(CardCollectionJson json) {
            if (json != null && isAdded()) {
                setIsShowOnCoverPage(json.cover_page);
                mFirstClippedCollections = new HashSet<Long>();
                for (CollectionJson c : json.collections) {
                    mFirstClippedCollections.add(Long.valueOf(c.id));
                }
                initFirstClippedCollections();
                mChecked = true;
                updateShowOnCoverPage();
            }
            LanretraEventBus.getInstance().post(new HideLoadingEvent());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the user gets a toast and the screen closes through a back-press event.
            LanretraEventBus.getInstance().postAsync(new HideLoadingEvent());
            LanretraToast.show(getActivity(), getStringWithoutException(R.string.fail_to_connect_a_server));
            LanretraEventBus.getInstance().post(new BackPressedWithPropagationToFragmentEvent());
        }

        @Override
        public void onReady() {
            // Shows the loading message for the collection list.
            LanretraEventBus.getInstance().post(new ShowLoadingEvent(
                    getStringWithoutException(R.string.loading_collection_list)));
        }
    };

    //////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    @Override
    protected long[] getPreSelectedCollectionIdArray() {
        // No collection is chosen in advance; the server's clips are checked later.
        return new long[]{};
    }

    /** Returns the element that was unclipped */
    private Set<Long> getUnClippedCollectionIds() {
        // Returns a copy of mFirstClippedCollections with every checked id removed; the field stays
        // as it is. For example, first {3,5,8} and checked {5,9} give {3,8}.
        long[] current = mGrid.getCheckedItemIds();
        Set<Long> unclippedIds = new HashSet<Long>(mFirstClippedCollections);
        // Removing an id that is not in the set does nothing, so newly checked collections have no
        // effect on the result.
        for (long coll : current) {
            unclippedIds.remove(coll);
        }
        return unclippedIds;
    }

    private void initFirstClippedCollections() {
        // Only items in mAdapter at this moment are matched by id and checked, so the auth handler
        // runs this again once it has filled the grid.
        int len = mAdapter.getCount();
        for (int i = 0; i < len; i++) {
            long coll = mAdapter.getItemId(i);
            if (mFirstClippedCollections.contains(coll)) {
                mGrid.setItemChecked(i, true);
            }
        }
        updateCheckedState();
        // The baseline is taken again on each run, so it counts whatever is checked at that point.
        mFirstClippedCount = getClippedCount();
    }

    /** Checks whether clipping a card without any collections.
     *
     * Considers the mShowLoad option.
     *
     * @return true if the card is not clipped in any collection.
     */
    private boolean isNoClippedCard() {
        // True when show_load is false, or when it is absent, since both the field and getBoolean
        // default to false.
        return mShowLoad == false;
    }

    private void notifyUnClippedCollections() {
        // For each collection the card left, this finds the collection's filter, drops the card
        // from that cached list and notifies observers of the list's URI.
        Set<Long> idSet = getUnClippedCollectionIds();
        CardJson card = LanretraProvider.getCard(mCardId);
        for (Long collId : idSet) {
            String filterId = LanretraProvider.getCollectionFilter(collId.intValue());
            LanretraProvider.removeFromFilteredList(filterId, card);
            Uri uri = LanretraProvider.getCardListUri(filterId);
            getActivity().getContentResolver().notifyChange(uri, null);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Protected & Public Methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the service the screen is left at once and nothing is requested.
        ILanretraService service = getLanretraService();
        if(service == null) {
            getSherlockActivity().onBackPressed(); // back to previous activity
            return;
        }
        APIResponseHandler<AuthJson> authHandler = new APIResponseHandler<AuthJson>() {
            @Override
            public void onResponse(AuthJson json) {
                // The grid is filled only after the auth request answers. Clips the server sent
                // before that are checked now.
                fillAdapter(mAdapter);
                if (mFirstClippedCollections != null) {
                    initFirstClippedCollections();
                    updateShowOnCoverPage();
                }
            }
        };
        service.request(AuthRequest.newRequest(getActivity(), authHandler));

        // With no clips to fetch, taps are allowed at once, and the cover-page option is shown
        // disabled on grey with its hint text.
        if (isNoClippedCard()) {
            mChecked = true;
            mShowOnCoverPage.setText(R.string.tap_to_show_on_cover_page_too);
            mShowOnCoverPage.setEnabled(false);
            mShowOnCoverPage.setBackgroundColor(getResources().getColor(R.color.grey_hex_f0));
        } else {
            service.request(CardCollectionRequest.newRequest(getActivity(), mCardId,
                    mCheckClipHandler));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the card id stays 0 and show_load stays false.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mCardId = bundle.getInt("card_id");
            mShowLoad = bundle
                    .getBoolean("show_load");
        }
    }

    /**
     * Adds no menu items; the done button is the action bar's custom view.
     */
    @Override
    protected boolean onCreateOptionsMenuImpl(Menu menu, MenuInflater menuInflater) {
        // No menu item!

        return true;
    }

    @Override
    protected void onInitActionBar(ActionBar actionBar) {
        super.onInitActionBar(actionBar);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(getStringWithoutException(R.string.select_collections));
        View doneView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_done, null);
        // The done view sits at the right of the bar, centred vertically.
        actionBar.setCustomView(doneView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        View doneText = doneView.findViewById(R.id.done);
        doneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("d");
                // Record the click for motion collection
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                // Done only leaves the screen. Clips were already sent on each tap, and the
                // cover-page choice is sent in onStop.
                LanretraEventBus.getInstance().post(new BackPressedWithoutPropagationToFragmentEvent());
            }
        });
        showActionbarUpIcon();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until the server's clips are applied, or when detached, the click only undoes its check.
        if (!(mChecked && isAdded())) {
            mGrid.setItemChecked(position, !mGrid.isItemChecked(position));
            return;
        }

        int clippedNum = getClippedCount();
        // Position 0 is the add-collection item. It posts an event and sends no clip request.
        if(position == 0) {
            LanretraEventBus.getInstance().post(new AddNewCollectionEvent(mCardId));
        } else if(mGrid.isItemChecked(position)) {
            getLanretraService().request(ClipCardRequest.newRequest(getActivity(), true, (int) id, mCardId, clippedNum == 1, null));
            // When this check leaves exactly one clip, the card is also set to show on the cover
            // page.
            if (clippedNum == 1) {
                setIsShowOnCoverPage(true);
            }
            updateCheckedState();
            updateShowOnCoverPage();
        } else {
            CardJson card = LanretraProvider.getCard(mCardId);
            int currentUserId = LanretraInstanceData.getCurrentUserID(getActivity());
            // The owner of a card may not remove its last clip. With none left, the row is checked
            // again, a toast explains why, and no request is sent.
            if (card != null && clippedNum == 0 && card.user_id == currentUserId) {
                mGrid.setItemChecked(position, true);
                updateCheckedState();

                LanretraToast
                        .show(
                                getActivity(),
                                getStringWithoutException(R.string.clip_cards_posted_by_you_must_belong_to_at_least_one_of_your_collections));
                return;
            }
            // The flag passed is true when no clip remains after this unclip.
            getLanretraService().request(ClipCardRequest.newRequest(getActivity(), false, (int) id, mCardId, clippedNum == 0, null));
            mGrid.setItemChecked(position, false);
            updateCheckedState();
            updateShowOnCoverPage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cover-page choice is sent on every stop once the clip state is known, whether or not
        // it changed.
        if (mChecked)
            getLanretraService().request(AddToCoverPageRequest.newRequest(getActivity(), mCardId, isShowOnCoverPage(), null));
        // A final count above the baseline logs a clip event, one below logs an unclip event, and
        // an equal count logs nothing. For example, a baseline of 2 and a final count of 3 logs
        // CardClip.
        int finalCount = getClippedCount();
        if (finalCount > mFirstClippedCount) {
            LanretraGoogleAnalyticsHelper.sendEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidUserAction,
                    LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime,
                    LanretraGoogleAnalyticsHelper.EventName.CardClip);
        }

        if (finalCount < mFirstClippedCount) {
            LanretraGoogleAnalyticsHelper.sendEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidUserAction,
                    LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime,
                    LanretraGoogleAnalyticsHelper.EventName.CardUnClip);

            // Cached lists change only on a net drop. Unclipping one collection and clipping
            // another keeps the count the same, so this step is skipped.
            notifyUnClippedCollections();
        }
    }

    @Override
    public boolean sendGAView() {
        // Sends the screen view under the Clip and Select_Collection names, then returns true.
        sendGAView("Clip", "Select_Collection");
        return true;
    }
}
