/*
 * Drives the sign start, sign-in and sign-up screens, the admin test panel and its notification
 * links into the main screen, and FollowCollectionCoverAdapter, all against an ApiServer on a free
 * local port. Every activity built through build() is recorded in started and closed in tearDown.
 * setUp points the app at the server, clears the pending-follow job and clears each SNS account's
 * next login, so no test inherits another's state. follows() reads the followed flags straight
 * from the server over HTTP and is the ground truth for the follow tests. await polls the main
 * looper for at most about 5 s.
 */
package com.lanretra.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lanretra.android.R;
import com.lanretra.application.collection.FollowCollectionRequest;
import com.lanretra.application.common.SPPendingJob;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.events.activity_events.ShowCollectionEvent;
import com.lanretra.application.interest.collection.InterestCollectionsFragment;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.application.main.LanretraMainActivity;
import com.lanretra.application.service.ILanretraService;
import com.lanretra.application.service.LanretraService;
import com.lanretra.application.sign.LanretraSignBaseActivity;
import com.lanretra.application.sign.LanretraSignStartActivity;
import com.lanretra.application.sign.in.LanretraSignInActivity;
import com.lanretra.application.sign.up.process.LanretraSignUpProcessActivity;
import com.lanretra.application.sign.up.process.follow_collections.FollowCollectionCoverAdapter;
import com.lanretra.custom_view.HorizontalListView;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.stub.ApiServer;
import com.lanretra.stub.sns.SnsAccount;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The sign screens driven from the start screen, and the follow strip, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignFlowTest {
    /**
     * The application context: preferences written here are the ones the built screens read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private FollowCollectionCoverAdapter adapter;
    /**
     * Receives "userId:all" strings from the follow-all listener and "collection id" strings from
     * the ShowCollectionEvent subscriber.
     */
    private final List<String> heard = new ArrayList<String>();
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        LanretraPreference.setLocalServerUrl(ctx, server.url());
        LanretraPreference.setMode(ctx, 3);
        LanretraInstanceData.loadCurrentConnectedServerPreference(ctx);
        // Clears any follows queued by an earlier sign-up, so a new sign-up starts with an empty
        // queue.
        SPPendingJob.destroy();
        for (SnsAccount account : new SnsAccount[] {SnsAccount.FACEBOOK, SnsAccount.GOOGLE_PLUS, SnsAccount.TWITTER}) {
            // With no next login set, an SNS button press fails;
            // failedSnsSignInOrUnknownAccountStaysWithAToast relies on this for Facebook.
            account.setNextLogin(null);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.close(); // a screen left open would keep its dispatcher on the shared bus
        }
        server.stop();
    }

    @Test
    public void startScreenOpensSignUpAndSignInAndClearsAuth() throws Exception {
        LanretraPreference.setAuthToken(ctx, "token-1001");
        LanretraSignStartActivity start = start(false);
        // Opening the start screen clears the stored token.
        assertNull(LanretraPreference.getAuthToken(ctx));
        assertNull(start.findViewById(R.id.test_layout));
        // The start button's grandparent is sign_content, with no test layout in between when
        // is_admin is false.
        assertEquals(R.id.sign_content, ((View) start.findViewById(R.id.start).getParent().getParent()).getId());

        start.findViewById(R.id.start).performClick();
        Intent signUp = shadowOf(start).getNextStartedActivity();
        assertEquals(LanretraSignUpProcessActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("just_started", false));

        Activity signIn = next(start, R.id.sign_in, LanretraSignInActivity.class);
        assertEquals(ctx.getString(R.string.sign_in), ((TextView) signIn.findViewById(R.id.title)).getText().toString());

        Method unregister = LanretraSignBaseActivity.class.getDeclaredMethod("unregisterFinishReceiver");
        unregister.setAccessible(true);
        unregister.invoke(start);
        // start(false) built the start screen first, so index 0 is its controller; it is removed
        // so tearDown does not close it a second time.
        started.remove(0).pause().stop().destroy(); // its receiver is not unregistered twice
    }

    @Test
    public void backTwiceExitsOnlyWithinThreeSeconds() {
        LanretraSignStartActivity start = start(false);
        start.onBackPressed();
        assertEquals(ctx.getString(R.string.please_press_back_button_again_to_exit_), ShadowToast.getTextOfLatestToast());
        // Idling 3 s lets the first press expire, so the next press only restarts the window and
        // does not exit.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        start.onBackPressed();
        assertFalse(start.isFinishing());
        // 2.9 s later is still inside the window opened by the second press, so the third press
        // finishes the screen.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        start.onBackPressed();
        assertTrue(start.isFinishing());

        // The sign-up screen first goes back from the SNS step to the follow step.
        Activity signUp = next(start(false), R.id.start, LanretraSignUpProcessActivity.class);
        // Continue moves from the follow step to the SNS step.
        signUp.findViewById(R.id.continue_bt).performClick();
        idle();
        signUp.onBackPressed();
        idle();
        // The Facebook button is gone, so back returned to the follow step rather than closing the
        // screen.
        assertNull(signUp.findViewById(R.id.signin_fb));
        signUp.onBackPressed();
        // From the follow step, two presses are needed before the sign-up screen finishes.
        signUp.onBackPressed();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void testPanelTogglesAnalyticsSwitchesServerAndPostsNotifications() {
        // is_admin true makes the start screen show its test panel.
        LanretraSignStartActivity start = start(true);
        start.findViewById(R.id.test_analytics_toast).performClick();
        // The first click turns the analytics toast on, so the start click that follows shows its
        // event text as a toast.
        assertEquals("Show Analytics Toast : true", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.start).performClick();
        assertEquals("Event: AndroidSignUp / ButtonPressOneTime / StartLanretra", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.test_analytics_toast).performClick();
        assertFalse(LanretraPreference.isAnalyticsToastOn(ctx));

        // Each button's array index equals the mode it sets. Each mode gives a different follow
        // URL, and one of the four is this server's.
        int[] servers = {R.id.test_balmbees, R.id.test_lanretra, R.id.test_fantagram, R.id.test_local};
        Set<String> urls = new HashSet<String>();
        for (int mode = 0; mode < servers.length; mode++) {
            start.findViewById(servers[mode]).performClick();
            assertEquals(mode, LanretraPreference.getMode(ctx));
            // The request is only built to read its URL and is never sent, so a null handler is
            // enough here.
            urls.add(FollowCollectionRequest.newRequest(ctx, 7, null).getUrl());
        }
        assertEquals(4, urls.size());
        assertTrue(urls.contains(server.url() + "collections/7/follow/"));

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int[] buttons = {R.id.test_card_notification, R.id.test_collection_notification, R.id.test_interest_notification};
        String[] links = {"lanretra://card/278900", "lanretra://collection/393966", "lanretra://interest/545"};
        Intent[] open = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            // Each button reposts under the same id R.id.notification, so reading that id gets the
            // latest one; its content intent carries the link.
            Notification n = shadowOf(nm).getNotification(R.id.notification);
            open[i] = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(links[i], open[i].getDataString());
        }
        Object collections = new Object() {
            @Subscribe public void on(ShowCollectionEvent e) { heard.add("collection " + e.collectionId); }
        };
        // Registered only while the main screen is built, to catch any ShowCollectionEvent posted
        // during creation.
        LanretraEventBus.getInstance().register(collections);
        build(LanretraMainActivity.class, open[1]);
        LanretraEventBus.getInstance().unregister(collections);
        assertEquals(Arrays.asList(), heard); // a collection link opens the main screen only
        LanretraMainActivity main = build(LanretraMainActivity.class, open[2]);
        idle();
        InterestCollectionsFragment shown = (InterestCollectionsFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(545, shown.getArguments().getInt("party_id"));
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
        // Child 0 is the Discover view, hidden while the interest screen sits above it.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility()); // Discover, hidden beneath
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());
        // After back, the interest screen's view is removed and Discover is shown again.
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void signUpQueuesFollowsAndSendsThemWithTheNewAccount() {
        LanretraSignStartActivity start = start(false);
        Activity abandoned = next(start, R.id.start, LanretraSignUpProcessActivity.class);
        final GridView first = (GridView) abandoned.findViewById(R.id.home_collection_grid);
        // Waits until the recommended collections grid has drawn its cells.
        await(() -> first.getChildCount() > 0);
        tap(first, 2); // kept pending, then left: the next sign-up must not send it
        abandoned.onBackPressed();
        abandoned.onBackPressed();
        assertTrue(abandoned.isFinishing());
        Activity signUp = next(start, R.id.start, LanretraSignUpProcessActivity.class);
        final GridView grid = (GridView) signUp.findViewById(R.id.home_collection_grid);
        await(() -> grid.getChildCount() > 0);
        assertEquals(View.GONE, signUp.findViewById(R.id.loading).getVisibility());
        // The first recommended cell shows the top-pick badge.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.following_collection_top_pick).getVisibility());
        // Tapping 0, then 1, then 0 again leaves only collection 1 selected; during sign-up these
        // taps are queued, not sent.
        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 0);
        assertTrue(((ViewGroup) grid.getChildAt(1)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) grid.getChildAt(0)).getChildAt(0).isSelected());

        // Scrolling to position 9 makes the grid load its next page, reaching 15 collections.
        grid.setSelection(9);
        await(() -> grid.getCount() == 15);

        // The analytics toast is off by default (test 607's first click reports true), so one
        // toggle turns it on and the continue event is shown.
        LanretraPreference.toggleAnalyticsToast(ctx);
        signUp.findViewById(R.id.continue_bt).performClick();
        // The count of 1 shows that only this sign-up's selection is queued, not the abandoned
        // screen's tap on position 2.
        assertEquals("Event: AndroidSignUp / CountNumber / SPFollowedCollections = 1", ShadowToast.getTextOfLatestToast());
        idle();
        // The next Facebook login returns a token for a new account, so the queued follows go out
        // with it.
        SnsAccount.FACEBOOK.setNextLogin("fb-new");
        signUp.findViewById(R.id.signin_fb).performClick();
        Intent main = awaitStarted(signUp);
        assertEquals(LanretraMainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(LanretraPreference.getAuthToken(ctx));
        assertEquals(LanretraInstanceData.getCurrentUsername(ctx), main.getStringExtra("username"));
        assertTrue(start.isFinishing());
        assertTrue(signUp.isFinishing());
        // Only the second collection ends up followed on the server: the queued follow was sent
        // with the new account, and the abandoned one was not.
        await(() -> Arrays.equals(follows(), new boolean[] {false, true, false}));
    }

    @Test
    public void outsideSignUpATapFollowsOnTheServerRightAway() {
        Activity signUp = next(start(false), R.id.start, LanretraSignUpProcessActivity.class);
        final GridView grid = (GridView) signUp.findViewById(R.id.home_collection_grid);
        await(() -> grid.getChildCount() > 0);
        // Turning sign-up processing off and storing a token makes a tap send its follow request
        // at once instead of queuing it.
        LanretraPreference.setIsSignUpProcessing(ctx, false);
        LanretraPreference.setAuthToken(ctx, "token-1001");
        final View cell = ((ViewGroup) grid.getChildAt(2)).getChildAt(0);
        tap(grid, 2);
        // The cell is not selected right after the tap; it becomes selected only once the server's
        // answer is delivered.
        assertFalse(cell.isSelected());
        await(cell::isSelected);
        assertArrayEquals(new boolean[] {false, false, true}, follows());
    }

    @Test
    public void signInWithEachSnsOpensTheDashboard() {
        int[] buttons = {R.id.signin_fb, R.id.signin_gp, R.id.signin_twt};
        SnsAccount[] accounts = {SnsAccount.FACEBOOK, SnsAccount.GOOGLE_PLUS, SnsAccount.TWITTER};
        String[] tokens = {"fb-1001", "gp-1002", "tw-1003"};
        String[] users = {"lanretra_team", "mina", "jake"};
        // Each round builds a fresh start and sign-in screen; tokens[i] signs in as users[i], for
        // example "gp-1002" as "mina".
        for (int i = 0; i < buttons.length; i++) {
            LanretraSignStartActivity start = start(false);
            Activity signIn = next(start, R.id.sign_in, LanretraSignInActivity.class);
            accounts[i].setNextLogin(tokens[i]);
            signIn.findViewById(buttons[i]).performClick();
            Intent main = awaitStarted(signIn);
            assertEquals(users[i], main.getStringExtra("username"));
            assertEquals(users[i], LanretraInstanceData.getCurrentUsername(ctx));
            assertTrue(start.isFinishing());
        }
    }

    @Test
    public void failedSnsSignInOrUnknownAccountStaysWithAToast() {
        Activity signIn = next(start(false), R.id.sign_in, LanretraSignInActivity.class);
        signIn.findViewById(R.id.signin_fb).performClick();
        assertEquals(ctx.getString(R.string.sns_sign_in_failed), ShadowToast.getTextOfLatestToast());

        // An SNS token the server does not know gives the no-account toast instead of signing in.
        SnsAccount.TWITTER.setNextLogin("tw-unknown");
        signIn.findViewById(R.id.signin_twt).performClick();
        await(() -> ctx.getString(R.string.no_account_for_this_sign_in).equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, the next sign-in request cannot connect and shows the
        // connection-failure toast.
        server.stop();
        SnsAccount.TWITTER.setNextLogin("tw-1003");
        signIn.findViewById(R.id.signin_twt).performClick();
        await(() -> ctx.getString(R.string.fail_to_connect_a_server).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // No token is stored, because no sign-in completed.
        assertNull(LanretraPreference.getAuthToken(ctx));
    }

    @Test
    public void followStripTapsFollowAndUnfollowOnTheServer() {
        LanretraPreference.setAuthToken(ctx, "token-1001");
        // The strip uses the real service, so its taps reach the server as user 1001.
        HorizontalListView strip = strip(LanretraService.getLanretraService());
        // Taps follow 0, 1 and 2, at which point all are followed and "1001:true" is heard; the
        // last tap unfollows 0, so "1001:false" is heard. The server ends as false, true, true.
        for (int position : new int[] {0, 1, 2, 0}) {
            strip.getChildAt(position).performClick();
        }
        assertFalse(mark(strip, 0).isSelected());
        assertTrue(mark(strip, 1).isSelected());
        assertEquals(Arrays.asList("1001:true", "1001:false"), heard);
        await(() -> Arrays.equals(follows(), new boolean[] {false, true, true}));
    }

    @Test
    public void followAllIsHeardOnlyOnChangesAndSetFollowAllAndCacheSendNothing() {
        final List<Request<?>> sent = new ArrayList<Request<?>>();
        // This service only records requests and never sends them, so the adapter's state changes
        // locally only.
        HorizontalListView strip = strip(new ILanretraService() {
            public void request(Request<?> request) {
                sent.add(request);
            }

            public void cancelRequest(Object tag) {
            }
        });
        // Six taps give six recorded requests. The listener fires only when the all-followed state
        // changes: true after the third tap and false after the fourth, with no change after the
        // fifth and sixth.
        for (int position : new int[] {0, 1, 2, 1, 0, 1}) {
            strip.getChildAt(position).performClick();
        }
        adapter.setFollowAll(true);
        idle();
        // setFollowAll(true) marks every cell followed and selects its mark.
        assertTrue(adapter.isAllCollectionFollowed() && mark(strip, 0).isSelected());
        adapter.setFollowAll(false);
        idle();
        assertEquals(0, adapter.getFollowedCollectionsCount());
        assertFalse(mark(strip, 1).isSelected());

        // A cache listing all three ids marks every collection followed.
        adapter.updateCollectionFollowingsInfo(cache(393966, 393973, 393980));
        assertTrue(adapter.isAllCollectionFollowed());
        adapter.updateCollectionFollowingsInfo(null);
        adapter.updateCollectionFollowingsInfo(cache());
        // A null cache and an empty cache both leave the earlier count of 3 unchanged.
        assertEquals(3, adapter.getFollowedCollectionsCount());
        // A cache with one id leaves only that collection followed.
        adapter.updateCollectionFollowingsInfo(cache(393973));
        assertFalse(adapter.isAllCollectionFollowed());
        assertEquals(1, adapter.getFollowedCollectionsCount());
        assertEquals(Arrays.asList("1001:true", "1001:false"), heard);
        assertEquals(6, sent.size());
    }

    /** A horizontal list bound to a follow strip of the first three recommended collections. */
    private HorizontalListView strip(ILanretraService service) {
        // A plain Activity hosts the strip, so the adapter is tested apart from any sign screen.
        Activity host = Robolectric.setupActivity(Activity.class);
        HorizontalListView strip = new HorizontalListView(host, null);
        host.setContentView(strip);
        // 1001 is the user id the adapter passes to its follow-all listener, as in "1001:true".
        adapter = new FollowCollectionCoverAdapter(host, service, 1001);
        for (CollectionJson c : cache(393966, 393973, 393980)) {
            CardJson.SimpleCollection item = new CardJson.SimpleCollection();
            item.id = c.id;
            adapter.add(item);
        }
        adapter.setFollowingAllListener((userId, all) -> heard.add(userId + ":" + all));
        strip.setAdapter(adapter);
        idle();
        return strip;
    }

    private static View mark(HorizontalListView strip, int position) {
        return strip.getChildAt(position).findViewById(R.id.collection_following_mark);
    }

    private static ArrayList<CollectionJson> cache(int... ids) {
        ArrayList<CollectionJson> cache = new ArrayList<CollectionJson>();
        for (int id : ids) {
            CollectionJson c = new CollectionJson();
            c.id = id;
            cache.add(c);
        }
        return cache;
    }

    private LanretraSignStartActivity start(boolean admin) {
        // The is_admin extra decides whether the start screen shows its test panel.
        Intent intent = new Intent(ctx, LanretraSignStartActivity.class).putExtra("is_admin", admin);
        return build(LanretraSignStartActivity.class, intent);
    }

    /** Clicks a view of from and builds the activity it started. */
    private <T extends Activity> T next(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = build(type, intent);
        idle();
        return activity;
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void tap(GridView grid, int position) {
        // Uses the child index as the position, which holds only while the grid is not scrolled.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private static Intent awaitStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // consumes it and a second call would return null.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        idle();
        return started[0];
    }

    /** What the server holds of the signed-in user's follows of the first three recommended collections. */
    private boolean[] follows() {
        try {
            // offset=0 and limit=3 ask for the first three recommended collections; the token
            // header makes followed reflect the signed-in user.
            URL url = new URL(server.url() + "collections/recommended/?offset=0&limit=3");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("Authorization", "Token " + LanretraPreference.getAuthToken(ctx));
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // The "\\A" delimiter makes the Scanner return the whole response body as one
                // token.
                CollectionJson[] page = new Gson().fromJson(s.useDelimiter("\\A").next(), CollectionJson[].class);
                return new boolean[] {page[0].followed, page[1].followed, page[2].followed};
            }
        } catch (IOException e) {
            // Wrapped unchecked so follows() can be called inside await's lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper deliver answers until done holds (5 s at most). */
    private static void await(BooleanSupplier done) {
        // Unlike MainCollectionsTest.await, the limit is asserted inside the loop and interruption
        // becomes an AssertionError, so callers need no throws clause; the 101st failed check
        // fails the test.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
