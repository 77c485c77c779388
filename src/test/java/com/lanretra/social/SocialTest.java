/*
 * Runs Robolectric tests that start the main activity against a local ApiServer with user 1001
 * signed in, then drive friend, cover, message and interest adapters, the message options popup,
 * the invite screen and several dialogs, checking texts, visibility, padding and posted events. A
 * subscriber on the app's Otto bus collects each DeadEvent's payload into events, so a tap is
 * checked by its index in that list. setUp writes shared state (UTC default zone, server URL and
 * mode preferences, current user, cleared Facebook token) and tearDown undoes it. Helpers attach
 * an adapter to a tall ListView and read rows, view types and padding as strings, so one assertion
 * can cover several views.
 */
package com.lanretra.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.*;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.lanretra.android.R;
import com.lanretra.application.common.adapters.CollectionCoverAdapter;
import com.lanretra.application.common.dialog.*;
import com.lanretra.application.cursor.MessageCursor;
import com.lanretra.application.data_provider.*;
import com.lanretra.application.events.activity_events.*;
import com.lanretra.application.events.friends.InviteFacebookFriendEvent;
import com.lanretra.application.friends.*;
import com.lanretra.application.home.interest.*;
import com.lanretra.application.interest.collection.InterestCollectionsFragment;
import com.lanretra.application.json.*;
import com.lanretra.application.main.LanretraMainActivity;
import com.lanretra.application.message.*;
import com.lanretra.card.CardComponentsTest;
import com.lanretra.framework.*;
import com.lanretra.stub.ApiServer;
import com.lanretra.stub.sns.*;
import com.squareup.otto.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Friends, invites, messages, interest header pages and dialogs in LanretraMainActivity, with a list, pager or anchor added where no screen hosts them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test and
     * indices such as events.get(0) count only that test's events.
     */
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Otto wraps an event in DeadEvent only when no subscriber takes it, so only events that
     * nothing else registered handles are recorded here.
     */
    final Object recorder = new Object() {
        @Subscribe public void on(DeadEvent e) { events.add(e.event); }
    };
    /**
     * Read when the instance is built, before setUp changes the default, so tearDown can put back
     * the machine's own zone.
     */
    final TimeZone zone = TimeZone.getDefault();
    ApiServer server;
    ActivityController<LanretraMainActivity> controller;
    LanretraMainActivity activity;
    ListView list;

    @Before public void setUp() throws Exception {
        // Message times are stored with a Z suffix, so under UTC "14:05Z" shows as "2:05 PM"
        // regardless of where the tests run.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The address is never fixed here: everything after this line reads it back through
        // server.url().
        server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        LanretraPreference.setLocalServerUrl(app, server.url());
        LanretraPreference.setMode(app, 3);
        // Loads from the preferences written on the two lines above, so it must come after them.
        LanretraInstanceData.loadCurrentConnectedServerPreference(app);
        // Set before the activity is built so it starts signed in; the message tests treat user_id
        // 1001 as the current user's own messages.
        setUser(json("{id:1001}", UserJson.class));
        controller = Robolectric.buildActivity(LanretraMainActivity.class).setup();
        activity = controller.get();
        // Created here but attached only by bind, which adds it to the activity; each test binds
        // at most once, since a view that already has a parent cannot be added again.
        list = new ListView(activity);
        // Registered after setup(), so events posted while the activity starts are not recorded.
        LanretraEventBus.getInstance().register(recorder);
    }

    /**
     * Signs out and clears the Facebook token, closes the activity, unregisters the recorder,
     * stops the server and restores the zone saved at construction.
     */
    @After public void tearDown() throws Exception {
        setUser(null);
        controller.close();
        LanretraEventBus.getInstance().unregister(recorder);
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Static so both setUp and tearDown can use it; clearing the token keeps a Facebook login from
     * one test out of the next.
     */
    static void setUser(UserJson user) throws Exception {
        LanretraInstanceData.setCurrentUser(RuntimeEnvironment.getApplication(), user);
        // SnsAccount has no setter for mToken (setNextLogin only sets the token for the next
        // login), so the field is cleared by reflection; getToken then returns null, which reads
        // as signed out.
        java.lang.reflect.Field token = SnsAccount.class.getDeclaredField("mToken");
        token.setAccessible(true);
        token.set(SnsAccount.FACEBOOK, null); // out of Facebook
    }

    /**
     * Gson parses strings leniently, which is why the tests can write JSON with unquoted names and
     * single quotes.
     */
    static <T> T json(String json, Class<T> type) { return new Gson().fromJson(json, type); }

    /**
     * Runs all tasks queued on the main looper, so posted clicks, fragment commits and layout
     * passes finish before the next assertion.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * The 3000px height makes room for every row, so after idle() lays the list out, child i is
     * the row for adapter position i.
     */
    void bind(ListAdapter adapter) {
        activity.addContentView(list, new ViewGroup.LayoutParams(480, 3000));
        list.setAdapter(adapter);
        idle();
    }

    /**
     * Relies on bind's layout: with nothing scrolled, child index and adapter position match.
     */
    String text(int row, int id) { return text(list.getChildAt(row), id); }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * Concatenates the view type of each position; for the friends list, header, two users, text
     * box, friend, button, friend gives "2003141".
     */
    static String types(Adapter a) {
        String s = "";
        for (int i = 0; i < a.getCount(); i++) s += a.getItemViewType(i);
        return s;
    }

    /**
     * Formats left,top,right,bottom with a trailing space so several results can be joined, for
     * example "5,0,5,0 0,0,5,0 ".
     */
    static String pad(View v) {
        return v.getPaddingLeft() + "," + v.getPaddingTop() + "," + v.getPaddingRight() + "," + v.getPaddingBottom() + " ";
    }

    /**
     * The name is "N" plus the id, so friend("77") shows as "N77"; the picture URL is empty.
     */
    static GraphUser friend(String id) throws Exception {
        return new GraphUser(new JSONObject("{id:'" + id + "',name:'N" + id + "',picture:{data:{url:''}}}"));
    }

    @Test public void friendsListShowsItsItemsAndTapsPostEvents() throws Exception {
        FriendsAdapter adapter = new FriendsAdapter(activity);
        adapter.addTextHeader("On Lanretra");
        adapter.addLanretraUser(json("{id:5,username:'jane',facebook_username:'Jane Doe',collections_count:2,"
                + "collections:[{id:31},{id:0}]}", UserJson.class));
        adapter.addLanretraUser(json("{username:'joe'}", UserJson.class));
        adapter.addTextBox("No one");
        adapter.addFacebookFriend(friend("77"));
        adapter.addFacebookButton("Find friends");
        adapter.addFacebookFriend(friend("78"));
        // The test expects the seven adds to leave the count at 0; the rows only show up once the
        // adapter is bound.
        assertEquals(0, adapter.getCount());
        bind(adapter);
        assertEquals("2003141", types(adapter));
        // jane has collections_count 2, giving "Curated 2 collections"; joe has no
        // facebook_username, and the next assertion expects "(joe)" in that field.
        assertEquals("jane (Jane Doe) Curated 2 collections", text(1, R.id.user_header_name) + " "
                + text(1, R.id.user_header_facebook_name) + " " + text(1, R.id.user_header_curated_collection));
        assertEquals("On Lanretra (joe) No one N77 Find friends", ((TextView) list.getChildAt(0)).getText() + " "
                + text(2, R.id.user_header_facebook_name) + " " + text(3, R.id.description) + " " + text(4, R.id.facebook_name) + " " + text(5, R.id.facebook_bt));
        // The last friend row has margin and shadow; recycled into the middle it loses both.
        View last = list.getChildAt(6), box = last.findViewById(R.id.invite_friend_content);
        assertEquals(12, last.getPaddingBottom());
        assertEquals(R.drawable.ad_fb_invite_box_dropshadow, shadowOf(box.getBackground()).getCreatedFromResId());
        adapter.getView(4, last, list);
        assertEquals(0, last.getPaddingBottom());
        assertEquals(R.drawable.ad_fb_invite_box_with_divider, shadowOf(box.getBackground()).getCreatedFromResId());

        // The three taps post, in order, a ShowUserEvent for the row, a ShowCollectionEvent for
        // its first collection thumbnail and an InviteFacebookFriendEvent, which is the order of
        // events.get(0..2) below.
        list.getChildAt(1).performClick();
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.user_header_collections)).getChildAt(0).performClick();
        list.getChildAt(5).findViewById(R.id.facebook_bt).performClick();
        ShowUserEvent user = (ShowUserEvent) events.get(0);
        assertEquals("5 jane", user.userId + " " + user.username);
        // The first collection in jane's JSON has id 31; the second, with id 0, is not tapped.
        assertEquals(31, ((ShowCollectionEvent) events.get(1)).collectionId);
        assertTrue(events.get(2) instanceof InviteFacebookFriendEvent);

        // Position 4 is friend 77, the first Facebook friend row.
        View invite = list.getChildAt(4).findViewById(R.id.user_invite_friend_button);
        invite.performClick(); // no Facebook login: cancelled, not counted
        assertEquals(0, adapter.getInvitedFriends());
        // A given token answers exactly one login, so only the second tap signs in and sends a
        // request.
        SnsAccount.FACEBOOK.setNextLogin("fb-1001");
        invite.performClick();
        assertEquals(1, adapter.getInvitedFriends());
        // FacebookRequests.sent is static and keeps entries from earlier tests, so the last entry
        // is read rather than index 0.
        assertEquals("77|" + activity.getString(R.string.facebook_invite_friend_message),
                FacebookRequests.sent.get(FacebookRequests.sent.size() - 1));
    }

    @Test public void coverAdapterTypesPaddingAndFakeCovers() throws Exception {
        CollectionCoverAdapter covers = new CollectionCoverAdapter(activity, null);
        covers.setItems(json("[{id:1},{id:0},{id:2,title:'T',is_processing:true},{id:3,image_url:'none:a.jpg'}]", CardJson.SimpleCollection[].class));
        // Positions hold ids 1, 0, 2, 3; the test expects type 0 only for the id-0 entry.
        assertEquals("1011", types(covers));
        View processing = covers.getView(2, null, list), loading = covers.getView(3, null, list);
        // The first cover has 5px on the left and the right; every later one has only 5px on the
        // right.
        assertEquals("5,0,5,0 0,0,5,0 0,0,5,0 ", pad(covers.getView(0, null, list)) + pad(processing) + pad(loading));
        // A processing collection shows BitmapHelper's title cover.
        assertEquals(BitmapHelper.class, ((ImageView) processing.findViewById(R.id.cover_image)).getDrawable().getClass().getEnclosingClass());
        covers.clearAllImages(); // a cover still loading never lands
        assertNull(CardComponentsTest.settled(loading.findViewById(R.id.cover_image)));
    }

    /** Preview p: a divider, user 2002's message, then two of mine (1001). */
    static MessageCursor conversation(int p) {
        // Each message is stamped at minute id + 4, so ids 1, 2 and 3 get 14:05, 14:06 and 14:07
        // UTC.
        for (MessageJson m : json("[{id:1,user_id:2002,content:'hi'},{id:2,user_id:1001,"
                + "content:'mail a@b.co or see www.example.com'},{id:3,user_id:1001,content:'ok'}]", MessageJson[].class)) {
            // The preview id ties all three messages to the cursor built below; distinct ids keep
            // the tests' conversations apart.
            m.preview_id = p;
            m.created_at = "2014-05-12T14:0" + (m.id + 4) + ":00Z";
            LanretraProvider.putMessage(m);
        }
        return new MessageCursor(p);
    }

    @Test public void messageRowsShowDividerOthersAndOwnMessages() {
        MessageCursor cursor = conversation(701);
        MessageAdapter adapter = new MessageAdapter(activity, cursor, Arrays.asList(json("{id:2002,username:'bob'}", MessageUserJson.class)), null);
        bind(adapter);
        // Row 0 is the date divider and row 1 bob's message at 2:05 PM; row 2 is the first of the
        // current user's messages, at 2:06 PM.
        assertEquals("May 12, 2014|bob|hi|2:05 PM|2:06 PM", text(0, R.id.date) + "|" + text(1, R.id.user_name) + "|"
                + text(1, R.id.other_message_text) + "|" + text(1, R.id.other_message_time) + "|" + text(2, R.id.time));
        // Own rows: 10dp top, 9dp after an own row; the last row gets 10dp at the bottom.
        assertEquals("60,10,10,0 60,9,10,10 ", pad(list.getChildAt(2)) + pad(list.getChildAt(3)));

        assertEquals(2, ((Spanned) ((TextView) list.getChildAt(2).findViewById(R.id.message)).getText()).getSpans(0, 99, ClickableSpan.class).length); // mail, web
        // The click posts its event through the looper, hence idle() before reading events.
        list.getChildAt(1).findViewById(R.id.user_name).performClick();
        idle();
        assertEquals("bob", ((ShowUserEvent) events.get(0)).username);
        adapter.setUsers(null); // bob's row again, its sender now unknown
        idle();
        assertEquals("", text(1, R.id.user_name));
        // With no known sender, tapping the photo posts nothing, so the list still holds the
        // single event from bob's name.
        list.getChildAt(1).findViewById(R.id.profile_image).performClick();
        idle();
        assertEquals(1, events.size());

        LanretraInstanceData.setCurrentUser(activity, json("{id:2002}", UserJson.class));
        // A new adapter over the same cursor, built after the current user becomes 2002, is
        // expected to report types 2, 0, 1, 1.
        assertEquals("2011", types(new MessageAdapter(activity, cursor, null, null)));
    }

    /**
     * Reads the labels through the popup adapter's getView rather than from laid-out children,
     * then clicks the item at position; the returned list prints as "[Block, Delete]".
     */
    List<String> pick(int position) {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) labels.add(text(menu.getAdapter().getView(i, null, menu), R.id.collection_edit_text));
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return labels;
    }

    @Test public void optionsDropdownItemsPerTypeAndEvents() throws Exception {
        conversation(703);
        // Preview 704 holds a single message, written by the current user.
        LanretraProvider.putMessage(json("{preview_id:704,user_id:1001,created_at:'2014-05-12T10:00:00Z'}", MessageJson.class));
        Button anchor = new Button(activity);
        activity.addContentView(anchor, new ViewGroup.LayoutParams(100, 40));
        MessageOptionMenuHelper helper = new MessageOptionMenuHelper(703);
        String shown = "";
        for (int i = 0; i < 5; i++) { // block, block, unblock, inGroup, inGroup; pick items 0, 1, 0, 0, 1
            // Integer division maps i = 0..4 to 0, 0, 1, 2, 2, picking the menu type in that order
            // from OptionMenuType.values().
            helper.showDropdownMenu(anchor, MessageOptionMenuHelper.OptionMenuType.values()[i * 2 / 3]);
            // i % 3 == 1 holds for i = 1 and 4, so items 0, 1, 0, 0, 1 are picked.
            shown += pick(i % 3 == 1 ? 1 : 0);
        }
        assertEquals("[Block, Delete][Block, Delete][Unblock, Delete][Members, Leave group][Members, Leave group]", shown);
        String posted = "";
        // Each event is printed with the value of its first public field: the other user 2002 or
        // the preview 703.
        for (Object e : events) posted += e.getClass().getSimpleName() + ":" + e.getClass().getFields()[0].get(e) + " ";
        assertEquals("MessageBlockEvent:2002 MessagePreviewDeleteEvent:703 MessageUnblockEvent:2002 ShowMessageUserListEvent:703 "
                + "MessagePreviewDeleteEvent:703 ", posted);

        java.lang.reflect.Field user = LanretraInstanceData.class.getDeclaredField("sCurrentUser");
        user.setAccessible(true);
        user.set(null, null); // a restart: the signed-in user is only stored, until the provider starts
        // Starting the provider here follows the comment above: it is what brings the stored user
        // back after the static field was cleared.
        Robolectric.setupContentProvider(LanretraProvider.class, LanretraProvider.AUTHORITY);
        helper.setMessagePreviewId(704); // nobody else wrote here: block posts nothing
        helper.showDropdownMenu(anchor, MessageOptionMenuHelper.OptionMenuType.blockUser);
        pick(0);
        // Still the five events from the loop: blocking in preview 704 posted nothing.
        assertEquals(5, events.size());
    }

    /**
     * Each call adds another fragment to the content frame; idle() runs the commit so getView()
     * returns the inflated screen.
     */
    View invite() {
        InviteFriendsFragment f = new InviteFriendsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
        idle();
        return f.getView();
    }

    @Test public void inviteFriendsByFacebookAndKakaoTalk() throws Exception {
        // The setting is flipped only when it is off, since toggle would switch it off again; with
        // it on, screen names appear in toasts, which the test checks.
        if (!LanretraPreference.isAnalyticsToastOn(activity)) LanretraPreference.toggleAnalyticsToast(activity);
        assertEquals(View.GONE, invite().findViewById(R.id.invite_ka).getVisibility());
        // Registering a resolver for that intent makes the next screen show the button; the first
        // screen, already created, is not looked at again.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl")), new ResolveInfo());
        View screen = invite();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invite_ka).getVisibility());
        // sent is static across tests, so its current size is the index of this test's first
        // request.
        int sent = FacebookRequests.sent.size();
        screen.findViewById(R.id.invite_fb).performClick(); // no login: no event
        assertFalse(ShadowToast.getTextOfLatestToast().contains("Facebook"));
        SnsAccount.FACEBOOK.setNextLogin("fb-1001");
        screen.findViewById(R.id.invite_fb).performClick();
        // No recipient id was given, which FacebookRequests.send records as "picked".
        assertEquals("picked|" + activity.getString(R.string.facebook_invite_friend_message), FacebookRequests.sent.get(sent));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("InviteFacebookFriends"));

        screen.findViewById(R.id.invite_ka).performClick();
        // getNextStartedActivity also takes the intent off the queue.
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        Uri share = Uri.parse(link.getQueryParameter("url"));
        // getQueryParameter decodes one level each call, so the referrer is expected still
        // percent-encoded after the url parameter and then the referrer were read.
        assertEquals("kakaolink|utm_source%3Dkakao%26utm_medium%3Dinvite", link.getScheme() + "|" + share.getQueryParameter("referrer"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("InviteKakaoTalkFriends"));
    }

    static HomeInterestHeaderJson[] pages(String title) {
        String page = "{party:{id:545,title_in_language:'" + title + "'},updated_cards_count:3,cards:[{title:'a'},{title:'b'},{title:'c'}]}";
        // The second page is a copy of the first with party id 546, so both pages share the title
        // passed in.
        return json("[" + page + "," + page.replace("545", "546") + "]", HomeInterestHeaderJson[].class);
    }

    @Test public void interestHeaderPagesShowAndOpenTheirInterest() {
        ViewPager pager = new ViewPager(activity);
        activity.addContentView(pager, new ViewGroup.LayoutParams(480, 300));
        HomeInterestHeaderPagerAdapter adapter = new HomeInterestHeaderPagerAdapter(activity, pages("Photo"));
        pager.setAdapter(adapter);
        idle();
        // The first child is the page for position 0, party 545.
        View page = pager.getChildAt(0);
        assertEquals("Photo|3 cards updated|a|b|c", text(page, R.id.title) + "|" + text(page, R.id.updated_card) + "|"
                + text(page, R.id.card_title_1) + "|" + text(page, R.id.card_title_2) + "|" + text(page, R.id.card_title_3));
        adapter.setItems(pages("Film"));
        // The same page view is read again, so setItems is expected to rebind pages already on
        // screen rather than only new ones.
        assertEquals("Film", text(page, R.id.title));
        // no image_url: the fallback colour
        assertEquals(0xffcccccc, ((ColorDrawable) ((ImageView) page.findViewById(R.id.mirrored_image)).getDrawable()).getColor());

        // The tap is expected to post a HomeInterestHeaderClickEvent for position 0 and, after
        // idle(), leave an InterestCollectionsFragment for party 545 in the content frame.
        page.findViewById(R.id.round_mask).performClick();
        idle();
        assertEquals(0, ((HomeInterestHeaderClickEvent) events.get(0)).position);
        Object top = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(545, ((InterestCollectionsFragment) top).getArguments().getInt("party_id"));
    }

    /**
     * idle() runs the fragment transaction; getDialog() would return null before it.
     */
    Dialog show(DialogFragment f) {
        f.show(activity.getSupportFragmentManager(), null);
        idle();
        return f.getDialog();
    }

    /**
     * The dialog reads its text from "message" and the address to open from "url".
     */
    AlertDialog update() {
        Bundle args = new Bundle();
        args.putString("message", "Version 2 is out");
        args.putString("url", "http://localhost/app");
        CheckAppUpdateDialogFragment f = new CheckAppUpdateDialogFragment();
        f.setArguments(args);
        return (AlertDialog) show(f);
    }

    @Test public void updatePromptOpensTheUrlOrCloses() {
        AlertDialog dialog = update();
        assertEquals("Version 2 is out", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The negative button should only close the dialog: no activity is started and this one
        // keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        // The positive button is expected to start an activity with the url as data and finish the
        // main activity.
        update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://localhost/app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    /**
     * "V" for visible and "-" otherwise, so GONE and INVISIBLE print alike.
     */
    static String shown(Dialog d, int... ids) {
        String s = "";
        for (int id : ids) s += d.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
        return s;
    }

    @Test public void dialogsLabelHideAndReport() {
        // Shared by all three dialogs: the two button dialogs add themselves, and the list dialog
        // adds the chosen position.
        final List<Object> calls = new ArrayList<Object>();
        LanretraDialogFragment.OnClickListener listener = new LanretraDialogFragment.OnClickListener() {
            public void onClick(LanretraDialogFragment dialog) { calls.add(dialog); }
        };
        LanretraDialogFragment two = new LanretraTwoButtonDialogFragment.Builder().positive("OK", listener)
                .negative("No", listener).title("Sure?").topHrVisible(true).build();
        Dialog d = show(two);
        View v = d.getWindow().getDecorView();
        assertEquals("Sure?|No|OK", text(v, R.id.title) + "|" + text(v, R.id.btn_negative) + "|" + text(v, R.id.btn_positive));
        assertEquals("VVV", shown(d, R.id.title, R.id.top_hr, R.id.button_wrapper));
        d.findViewById(R.id.btn_positive).performClick();
        assertEquals(Arrays.asList(two), calls);
        // No label hides the button (one) or the row (two); no title hides title and rule.
        assertEquals("---", shown(show(new LanretraTwoButtonDialogFragment.Builder().positive("OK", listener).build()),
                R.id.title, R.id.top_hr, R.id.button_wrapper));
        // A title with no button label: the title shows and the button is hidden.
        assertEquals("V-", shown(show(new LanretraOneButtonDialogFragment.Builder().title("Hi").build()), R.id.title, R.id.btn));
        LanretraDialogFragment one = new LanretraOneButtonDialogFragment.Builder().button("Got it", listener).build();
        show(one).findViewById(R.id.btn).performClick();
        assertEquals(Arrays.asList(two, one), calls);

        d = show(SingleChoiceDialogFragment.newInstance("Pick", new String[]{"x", "y"}, new SingleChoiceDialogFragment.OnItemSelectListener() {
            public void onItemSelected(Dialog dialog, int position) { calls.add(position); }
        }));
        ListView items = (ListView) d.findViewById(R.id.list);
        assertEquals("y", ((TextView) items.getChildAt(1)).getText().toString());
        items.performItemClick(items.getChildAt(1), 1, 1);
        // Index 2, since the two button dialogs already added entries 0 and 1.
        assertEquals(1, calls.get(2));
    }
}
