/*
 * Tests LanretraMainActivity's Discover list, its interest list and the activity events its
 * dispatcher handles, against an ApiServer on a free local port. The static helpers await,
 * startServer and signIn are also used by CardClipTest. setUp starts the server and signs in as
 * token-1001 before each test. The activity is built only when a test calls start(), so a test can
 * sign in as another user first. mListener records the chosen bus events in mHeard in arrival
 * order, and assertions index into that order.
 */
package com.lanretra.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.add_card.photo.ImageSelectFragment;
import com.lanretra.application.common.network.AuthRequest;
import com.lanretra.application.data.Resource;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.events.activity_events.*;
import com.lanretra.application.events.add_card.BackToImageBucketEvent;
import com.lanretra.application.events.add_card.ImageSelectFinishEvent;
import com.lanretra.application.home.discover.DiscoverCollectionsFragment;
import com.lanretra.application.interest.collection.InterestCollectionsFragment;
import com.lanretra.application.json.AuthJson;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** LanretraMainActivity, its collection lists and its activity events, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainCollectionsTest {
    private ApiServer mServer;
    private ActivityController<LanretraMainActivity> mController;
    private final List<Object> mHeard = new ArrayList<Object>();
    private final Object mListener = new Object() {
        @Subscribe public void on(ShowCollectionEvent e) { mHeard.add(e); }
        @Subscribe public void on(ShowUserEvent e) { mHeard.add(e); }
        @Subscribe public void on(ImageSelectFinishEvent e) { mHeard.add(e); }
        @Subscribe public void on(BackToImageBucketEvent e) { mHeard.add(e); }
    };

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each time so
     * answers posted from network threads get delivered. The final assertTrue fails the test on
     * timeout, and a condition that is already true returns without any sleep.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the server stand-in and points the Local server setting at it. */
    static ApiServer startServer() {
        // Port 0 lets the server take any free port; url() reports the address actually bound.
        ApiServer server = ApiServer.start(0);
        Context ctx = RuntimeEnvironment.getApplication();
        LanretraPreference.setLocalServerUrl(ctx, server.url());
        // Mode 3 is the entry that uses the Local server URL; in SignFlowTest, the fourth server
        // button, test_local, sets mode 3.
        LanretraPreference.setMode(ctx, 3);
        // Reloads the connected-server data so requests built after this call use the new URL and
        // mode.
        LanretraInstanceData.loadCurrentConnectedServerPreference(ctx);
        return server;
    }

    /** Signs in as the app does: the stored token, then AuthRequest stores the user. */
    static void signIn(String token) throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        LanretraPreference.setAuthToken(ctx, token);
        final AuthJson[] answer = new AuthJson[1];
        LanretraService.getLanretraService().request(AuthRequest.newRequest(ctx, new APIResponseHandler<AuthJson>() {
            @Override
            public void onResponse(AuthJson json) {
                answer[0] = json;
            }
        }));
        // Waiting for the answer ensures the user is stored before any activity starts and reads
        // it.
        await(() -> answer[0] != null);
    }

    @Before
    public void setUp() throws Exception {
        mServer = startServer();
        signIn("token-1001");
        LanretraEventBus.getInstance().register(mListener);
    }

    @After
    public void tearDown() {
        LanretraEventBus.getInstance().unregister(mListener);
        // mController stays null in tests that never call start().
        if (mController != null) {
            mController.close();
        }
        mServer.stop();
    }

    private LanretraMainActivity start() {
        mController = Robolectric.buildActivity(LanretraMainActivity.class).setup();
        return mController.get();
    }

    private Fragment top() {
        return mController.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView list() {
        return (ListView) top().getView().findViewById(R.id.collections_list);
    }

    /** Collection rows, without the interest header's spacer. */
    private int rows() {
        // getCount() includes header views, so they are subtracted; for example 17 items with one
        // header gives 16 rows.
        return list().getCount() - list().getHeaderViewsCount();
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<Long>();
        // Starts after the headers, so ids() returns only collection item ids such as 393966.
        for (int i = list().getHeaderViewsCount(); i < list().getCount(); i++) {
            ids.add(list().getItemIdAtPosition(i));
        }
        return ids;
    }

    private static void post(Object event) {
        LanretraEventBus.getInstance().post(event);
        // Subscribers may post follow-up work to the main looper, so it is idled before callers
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discoverShowsTheFeedRowsAndTheirClicks() throws Exception {
        start();
        assertTrue(top() instanceof DiscoverCollectionsFragment);
        // 16 English collections: page 1 (10) ends within a screen, so the short page 2 follows.
        await(() -> rows() == 16);
        assertEquals(View.GONE, top().getView().findViewById(R.id.loading).getVisibility());
        // Asking the adapter with a null convertView builds a fresh row for the first collection.
        View row = list().getAdapter().getView(list().getHeaderViewsCount(), null, list());
        assertEquals("Street Photography", text(row, R.id.title));
        assertEquals(mController.get().getString(R.string.curated_by) + " ", text(row, R.id.curated_by));
        assertEquals("lanretra_team", text(row, R.id.username));

        row.findViewById(R.id.collection_item).performClick();
        row.findViewById(R.id.username).performClick();
        // The item click was made first, so index 0 is the ShowCollectionEvent and index 1 the
        // ShowUserEvent.
        assertEquals(393966, ((ShowCollectionEvent) mHeard.get(0)).collectionId);
        assertEquals("lanretra_team", ((ShowUserEvent) mHeard.get(1)).username);
    }

    @Test
    public void interestEventOpensItsCollectionsWhileDiscoverHidesFollowed() throws Exception {
        // Signing in again replaces the stored user before the activity is built.
        signIn("token-1002"); // follows Street Photography
        LanretraMainActivity activity = start();
        // 15 is the 16 English collections minus the one user 1002 follows.
        await(() -> rows() == 15);
        assertFalse(ids().contains(393966L));

        // No language: the default one (English). This list keeps the followed collection.
        post(new ShowInterestEvent(545, null));
        assertTrue(top() instanceof InterestCollectionsFragment);
        await(() -> rows() == 7);
        assertTrue(ids().contains(393966L));

        // Back asks the interest screen, which leaves it to the activity: discover again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof DiscoverCollectionsFragment);

        // With "ko" the interest list has no collections, so its empty view becomes visible with
        // the interest message.
        post(new ShowInterestEvent(545, "ko"));
        final TextView empty = (TextView) top().getView().findViewById(R.id.no_contents);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.interest_collection_list_empty), empty.getText().toString());
    }

    @Test
    public void dispatcherShowsLoadingAndOpensWebLinks() {
        LanretraMainActivity activity = start();
        post(new ShowLoadingEvent("Wait"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Wait", shadowOf(dialog).getMessage().toString());
        post(new HideLoadingEvent());
        assertFalse(dialog.isShowing());

        post(new ShowWebViewEvent("http://example.com/a", "1_A"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/a", web.getDataString());

        // Stopped, the activity no longer hears the events.
        mController.pause().stop();
        post(new BackPressedWithoutPropagationToFragmentEvent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithPropagationAsksTheScreenAndWithoutDoesNot() {
        LanretraMainActivity activity = start();
        ShowImageSelectEvent show = new ShowImageSelectEvent("Add_Card", "Camera", new ArrayList<Resource>(), new ArrayList<Uri>());
        post(show);
        assertTrue(top() instanceof ImageSelectFragment);
        // The image-select screen hears back and posts its selection, not finished; then the stack pops.
        post(new BackPressedWithPropagationToFragmentEvent());
        // Only one event was heard: the screen posted BackToImageBucketEvent and no
        // ImageSelectFinishEvent.
        assertEquals(1, mHeard.size());
        assertTrue(mHeard.get(0) instanceof BackToImageBucketEvent);
        assertTrue(top() instanceof DiscoverCollectionsFragment);

        post(show);
        // Without propagation the image-select screen is not asked, so mHeard stays at one entry
        // while the stack still pops.
        post(new BackPressedWithoutPropagationToFragmentEvent());
        assertEquals(1, mHeard.size());
        assertTrue(top() instanceof DiscoverCollectionsFragment);
        assertFalse(activity.isFinishing());
        // Nothing left to pop: the activity finishes.
        post(new BackPressedWithoutPropagationToFragmentEvent());
        assertTrue(activity.isFinishing());
    }
}
