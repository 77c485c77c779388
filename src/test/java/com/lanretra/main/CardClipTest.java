/*
 * Runs CardClipFragment inside a Robolectric-built LanretraMainActivity against a local ApiServer,
 * signed in with token-1001. Each test adds the fragment with a card id and a show_load flag. It
 * then lets the main looper deliver server answers, taps GridView cells, and checks both the
 * grid's checked state and what the server reports through a separate CardCollectionRequest. setUp
 * starts the server and signs in before building the activity, so the activity's first requests
 * already reach that server as user 1001. The polling, server and sign-in helpers are shared from
 * MainCollectionsTest.
 */
package com.lanretra.main;

import static com.lanretra.main.MainCollectionsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.clip.AddNewCollectionEvent;
import com.lanretra.application.clip.CardClipFragment;
import com.lanretra.application.common.collection.CardCollectionRequest;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.home.discover.DiscoverCollectionsFragment;
import com.lanretra.application.json.CardCollectionJson;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.main.LanretraMainActivity;
import com.lanretra.application.service.LanretraService;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.stub.ApiServer;
import com.squareup.otto.Subscribe;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CardClipFragment in LanretraMainActivity, signed in as user 1001, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardClipTest {
    private ApiServer mServer;
    private ActivityController<LanretraMainActivity> mController;
    private CardClipFragment mFragment;
    private GridView mGrid;
    private TextView mCoverToggle;
    /**
     * Collects every AddNewCollectionEvent that mListener hears while it is registered; only
     * clipsTheCardIntoCheckedCollections reads it, taking the first entry after tapping the add
     * cell.
     */
    private final List<AddNewCollectionEvent> mAdded = new ArrayList<AddNewCollectionEvent>();
    private final Object mListener = new Object() {
        @Subscribe public void on(AddNewCollectionEvent e) { mAdded.add(e); }
    };

    @Before
    public void setUp() throws Exception {
        mServer = MainCollectionsTest.startServer();
        MainCollectionsTest.signIn("token-1001");
        // Registered before the activity is built, so events posted while the screens are created
        // are also heard.
        LanretraEventBus.getInstance().register(mListener);
        mController = Robolectric.buildActivity(LanretraMainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The event bus is a shared singleton, so the listener is unregistered first; otherwise it
        // would keep collecting into a list from a finished test.
        LanretraEventBus.getInstance().unregister(mListener);
        mController.close();
        mServer.stop();
    }

    private Context ctx() {
        return mController.get();
    }

    /** Shows the clip screen over discover with its arguments. */
    private void show(int cardId, boolean showLoad) {
        add(cardId, showLoad);
        // Running the queued main-looper tasks lets the fragment finish starting and applies any
        // server answers already posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds it, and with it sends its requests, with no answer heard yet. */
    private void add(int cardId, boolean showLoad) {
        Bundle args = new Bundle();
        args.putInt("card_id", cardId);
        args.putBoolean("show_load", showLoad);
        mFragment = new CardClipFragment();
        mFragment.setArguments(args);
        // The fragment is added over the Discover screen in content_frame and put on the back
        // stack, so popping it shows DiscoverCollectionsFragment again, which two tests assert.
        mController.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, mFragment).addToBackStack(null).commit();
        // Makes the commit happen now, so getView() is non-null on return, but it does not idle
        // the looper; answers are not yet applied, which tapBeforeTheServersClipsAreKnownIsUndone
        // relies on.
        mController.get().getSupportFragmentManager().executePendingTransactions();
    }

    private void findViews() {
        mGrid = (GridView) mFragment.getView().findViewById(R.id.collection_grid);
        mCoverToggle = (TextView) mFragment.getView().findViewById(R.id.show_on_cover_page);
    }

    /** Shows it and waits until the server's clips are checked: the add cell and user 1001's 9 collections. */
    private void showLoaded(int cardId, final int clipped) throws InterruptedException {
        show(cardId, true);
        findViews();
        // A count of 10 alone only proves the collection list arrived; also waiting for the
        // checked count proves the card's clips were applied as well.
        await(() -> mGrid.getCount() == 10 && mGrid.getCheckedItemCount() == clipped);
    }

    private void tap(int position) {
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted; with nothing scrolled, position 2 is child 2.
        mGrid.performItemClick(mGrid.getChildAt(position - mGrid.getFirstVisiblePosition()), position,
                mGrid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Which of the user's collections hold the card, asked after the requests sent before. */
    private CardCollectionJson onServer(int cardId) throws InterruptedException {
        // A one-element array lets the anonymous handler store the answer, because captured locals
        // must be effectively final.
        final CardCollectionJson[] answer = new CardCollectionJson[1];
        LanretraService.getLanretraService().request(CardCollectionRequest.newRequest(ctx(), cardId,
                new APIResponseHandler<CardCollectionJson>() {
                    @Override
                    public void onResponse(CardCollectionJson json) {
                        answer[0] = json;
                    }
                }));
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static boolean holds(CardCollectionJson json, int... ids) {
        // The comparison is order-sensitive and length-sensitive: held {393966, 393973} matches
        // holds(json, 393966, 393973) but not holds(json, 393973, 393966) or holds(json, 393966).
        int[] held = new int[json.collections.length];
        for (int i = 0; i < held.length; i++) {
            held[i] = json.collections[i].id;
        }
        return Arrays.equals(ids, held);
    }

    @Test
    public void clipsTheCardIntoCheckedCollections() throws Exception {
        show(278900, true);
        findViews();
        // Because show_load is true, the latest dialog is the loading ProgressDialog shown while
        // the lists are fetched.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx().getString(R.string.loading_collection_list), shadowOf(loading).getMessage().toString());
        await(() -> mGrid.getCount() == 10 && mGrid.getCheckedItemCount() == 1);
        assertFalse(loading.isShowing());
        // Position 0 is the add cell, so position 1 is the user's first collection.
        assertTrue(mGrid.isItemChecked(1)); // Street Photography holds it
        assertEquals(ctx().getString(R.string.shown_on_cover_page_too), mCoverToggle.getText().toString());

        tap(2);
        assertTrue(holds(onServer(278900), 393966, 393973));
        // Tapping the add cell posts an AddNewCollectionEvent carrying the card id, which
        // mListener records.
        tap(0);
        assertEquals(278900, mAdded.get(0).cardId);
    }

    @Test
    public void tapBeforeTheServersClipsAreKnownIsUndone() throws Exception {
        add(278900, true);
        findViews();
        // Each round waits 20 ms and then runs main-looper tasks one at a time until the grid has
        // its 10 cells, for at most 100 rounds, so the collection list is shown while the clips
        // answer may still be queued.
        for (int i = 0; i < 100 && mGrid.getCount() < 10; i++) { // the user's collections, not yet their clips
            Thread.sleep(20);
            while (mGrid.getCount() < 10 && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        tap(2);
        // Once the clips answer lands it overrides the early tap: only position 1 stays checked
        // and the server still holds just 393966.
        await(() -> mGrid.isItemChecked(1));
        assertEquals(1, mGrid.getCheckedItemCount());
        assertTrue(holds(onServer(278900), 393966));
    }

    @Test
    public void ownCardKeepsItsLastCollection() throws Exception {
        showLoaded(278900, 1); // posted by user 1001
        // Clipping into the second collection and then unclipping the first leaves the card in
        // 393973 alone.
        tap(2);
        tap(1);
        assertTrue(holds(onServer(278900), 393973));

        // Unchecking the card's only remaining collection is refused: the cell stays checked, a
        // toast explains why, and the server is unchanged.
        tap(2);
        assertTrue(mGrid.isItemChecked(2));
        assertEquals(ctx().getString(R.string.clip_cards_posted_by_you_must_belong_to_at_least_one_of_your_collections),
                ShadowToast.getTextOfLatestToast());
        assertTrue(holds(onServer(278900), 393973));
    }

    @Test
    public void stopSendsTheCoverChoiceAndCleansUpUnclippedLists() throws Exception {
        // Caches collection 393973's card list with both cards, so after done the test can see
        // that only the unclipped card was removed.
        String filter = LanretraProvider.getCollectionFilter(393973);
        CardJson card = new CardJson();
        card.id = 278901;
        CardJson other = new CardJson();
        other.id = 278900;
        LanretraProvider.putCardList(ctx(), filter, Arrays.asList(card, other), false);
        showLoaded(278901, 2); // in Street Photography and Film Cameras, not on the cover page
        assertEquals(ctx().getString(R.string.tap_to_show_on_cover_page_too), mCoverToggle.getText().toString());
        mCoverToggle.performClick();
        assertEquals(ctx().getString(R.string.shown_on_cover_page_too), mCoverToggle.getText().toString());

        // Position 2 is 393973; unclipping it leaves the card only in 393966 on the server.
        tap(2);
        assertTrue(holds(onServer(278901), 393966));
        mController.get().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mController.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DiscoverCollectionsFragment);

        // One row remains, and column 0 holds card 278900: the cached copy of 278901 was dropped
        // from 393973's list because it was unclipped there.
        Cursor cursor = ctx().getContentResolver().query(LanretraProvider.getCardListUri(filter), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(278900, cursor.getInt(0));
        cursor.close();
        assertTrue(onServer(278901).cover_page);
    }

    @Test
    public void failedCheckToastsAndGoesBackLeavingTheCoverPage() throws Exception {
        // A loopback socket with a backlog of 50 accepts connections but never reads or replies,
        // so requests sent to it hang until it closes.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // answers nothing
        point("http://localhost:" + silent.getLocalPort() + "/");
        // Added without idling, so the fragment's requests are already queued against the silent
        // URL before the setting is pointed back for onServer.
        add(278900, true); // on the cover page; its requests go to the silent server
        point(mServer.url());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Closing the socket ends the hanging connections, so the fragment's requests fail and it
        // takes its failure path.
        silent.close();
        await(() -> !loading.isShowing());
        assertEquals(ctx().getString(R.string.fail_to_connect_a_server), ShadowToast.getTextOfLatestToast());
        assertTrue(mController.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DiscoverCollectionsFragment);
        // The card is still on the cover page, so leaving after a failure does not send the cover
        // choice.
        assertTrue(onServer(278900).cover_page);
    }

    private void point(String url) {
        // The reload is needed for requests built afterwards to use the new URL.
        LanretraPreference.setLocalServerUrl(ctx(), url);
        LanretraInstanceData.loadCurrentConnectedServerPreference(ctx());
    }
}
