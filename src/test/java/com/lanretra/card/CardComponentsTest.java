/*
 * Robolectric tests that drive the card screens' views inside a FragmentActivity: card list rows,
 * the link source panel, the resource pager and its expanding wrapper, the share dialog and
 * per-app share texts, and comment rows. Each test stores cards or comments in LanretraProvider
 * through the builders below, binds or inflates views, lays them out at a fixed width with show(),
 * then checks texts, sizes, requested image URLs and visibility. Taps are seen two ways: the
 * shared listener appends clicked views to clicks, and catcher, registered on LanretraEventBus
 * around each test, appends every posted event to events.
 */
package com.lanretra.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.lanretra.android.R;
import com.lanretra.application.card.*;
import com.lanretra.application.card.comment.CommentListAdapter;
import com.lanretra.application.common.adapters.CardListAdapter;
import com.lanretra.application.cursor.CommentCursor;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.CommentLikeEvent;
import com.lanretra.application.events.activity_events.*;
import com.lanretra.application.json.*;
import com.lanretra.framework.*;
import com.squareup.otto.Subscribe;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

/** Card rows, link source, resource pager, share and comment rows, each in a FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class CardComponentsTest {
    /**
     * Image URLs under this prefix are rewritten with size options inserted after "upload/", as
     * the expected URLs below show (for example w_400,h_300,c_fill,q_70).
     */
    static final String CDN = "http://res.cloudinary.com/d/image/upload/";
    /**
     * Shared texts are this prefix, the card id, then a shsrc query that differs per target app.
     */
    static final String WEB = "http://www.lanretra.example/card/";
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, lists and
     * root view.
     */
    FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
    List<Object> events = new ArrayList<Object>();
    /**
     * An Otto handler for Object receives every posted event, since Otto dispatches by the event's
     * whole class hierarchy.
     */
    Object catcher = new Object() {
        @Subscribe public void on(Object e) { events.add(e); }
    };
    List<View> clicks = new ArrayList<View>();
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) { clicks.add(v); }
    };
    /**
     * Default root for the pager tests; linkSource() replaces it with a fresh inflation on each
     * call.
     */
    View root = View.inflate(act, R.layout.card_show_content, null);

    /**
     * The bus is a singleton, so without the unregister in tearDown the catchers of earlier tests
     * would keep collecting events.
     */
    @Before public void setUp() { LanretraEventBus.getInstance().register(catcher); }
    @After public void tearDown() { LanretraEventBus.getInstance().unregister(catcher); }

    /**
     * Stores the card in the provider because the components under test look cards up by id rather
     * than taking the object.
     */
    static CardJson card(int id, int type, String title, ResourcesJson... res) {
        CardJson c = new CardJson();
        c.id = id; c.type = type; c.title = title; c.content_summary = "summary"; c.resources = res;
        LanretraProvider.putCard(c);
        return c;
    }

    static ResourcesJson res(int type, String url, int w, int h) {
        ResourcesJson r = new ResourcesJson();
        // URL and thumbnail URL are set alike, so a test sees the same address whichever one a
        // component reads.
        r.type = type; r.url = r.thumbnail_url = url; r.width = w; r.height = h;
        return r;
    }

    <T extends View> T show(T view, int width) {
        act.setContentView(view);
        // Width is exact and height is bounded at 4000, so lists and pagers size to their content;
        // laying out afterwards is what makes a ListView create its child rows for getChildAt().
        view.measure(width | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.AT_MOST);
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    ListView cardList(int cardWidth, CardJson... cards) {
        // The key is built from the first card's id, so lists in one test do not share an entry in
        // the provider.
        String key = "cards_" + cards[0].id;
        LanretraProvider.putCardList(act, key, Arrays.asList(cards), false);
        CardListAdapter adapter = CardListAdapter.create(act, key, listener);
        adapter.setCardWidth(cardWidth);
        ListView list = new ListView(act);
        list.setAdapter(adapter);
        // The list is always 480 px wide; image sizes follow setCardWidth, not this width.
        return show(list, 480);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int height(View v, int id) {
        return v.findViewById(id).getLayoutParams().height;
    }

    static String url(View row) {
        // Reads the URL the row asked for from a view tag, so the check works before or without
        // any image arriving.
        return (String) row.findViewById(R.id.image).getTag(R.id.tag_image_url);
    }

    @Test
    public void cardRowsShowEachCardTypeAndReportClicks() throws Exception {
        // By the assertions below, card type 1001 is a text row, 1002 an image row and 1003 a
        // video row; resource type 1001 is an image and 1002 a video.
        CardJson text = card(1401, 1001, "Text card");
        text.liked = true;
        CardJson image = card(1402, 1002, "Image", res(1001, CDN + "v1/a.gif", 800, 600), res(1001, "b", 9, 9));
        image.clipped = true;
        ListView list = cardList(400, text, image, card(1403, 1003, null, res(1002, "http://v.example/t.jpg", 1, 1)));
        View t = list.getChildAt(0), i = list.getChildAt(1), v = list.getChildAt(2);

        assertNull(t.findViewById(R.id.image));
        assertEquals("Text card", text(t, R.id.title));
        // A text card allows 10 lines of summary, an image card only 3.
        assertEquals(10, ((TextView) t.findViewById(R.id.card_content)).getMaxLines());
        assertEquals("Liked", text(t, R.id.card_btn_like));
        assertTrue(t.findViewById(R.id.card_like_count).isSelected());

        // image: sized to the card width, the gif asked as a jpg of that size, gif icon and count shown
        assertEquals(3, ((TextView) i.findViewById(R.id.card_content)).getMaxLines());
        assertEquals("Clipped", text(i, R.id.card_btn_clip));
        // 800 by 600 at a card width of 400 gives 400 * 600 / 800 = 300.
        assertEquals(300, height(i, R.id.image));
        assertEquals(CDN + "w_400,h_300,c_fill,q_70/v1/a.jpg", url(i));
        assertEquals(View.VISIBLE, i.findViewById(R.id.gif_icon).getVisibility());
        assertEquals("2", text(i, R.id.images_count));

        // video: 4:3 thumbnail, one resource shows no count
        assertEquals(300, height(v, R.id.image));
        // The thumbnail is not under the CDN prefix, so its URL is requested unchanged.
        assertEquals("http://v.example/t.jpg", url(v));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.images_count).getVisibility());

        i.findViewById(R.id.card_selector).performClick();
        i.findViewById(R.id.card_btn_like).performClick();
        // The selector click came first, so index 1 is the like button, proving both taps reach
        // the shared listener in order.
        assertEquals(R.id.card_btn_like, clicks.get(1).getId());

        // rebinding the same card refreshes the labels but keeps the first URL
        image.liked = true;
        image.resources[0].url = CDN + "other.jpg";
        ((CardListAdapter) list.getAdapter()).bindView(i, image);
        assertEquals("Liked", text(i, R.id.card_btn_like));
        assertTrue(url(i).endsWith("a.jpg"));

        // an image still loading when the list clears its images never lands (this one would fail to the fallback)
        ListView pending = cardList(400, card(1404, 1002, "Pending", res(1001, "none:a.jpg", 9, 9)));
        shadowOf(Looper.getMainLooper()).idle(); // the list's own layout binds it again
        ((CardListAdapter) pending.getAdapter()).clearAllImages();
        // A null drawable means neither the late image nor the fallback was set after
        // clearAllImages().
        assertNull(settled(pending.getChildAt(0).findViewById(R.id.image)));
    }

    /** The view's drawable once Picasso has had time to answer, which it does on the main looper. */
    public static Drawable settled(View image) throws InterruptedException {
        // Ten rounds of a real 50 ms sleep, letting background threads finish, then 100 ms of
        // main-looper time so their posted results run; about half a second in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((ImageView) image).getDrawable();
    }

    @Test
    public void otherCardTypesAreTextAndImageSizesAreClamped() {
        // A card width of 10000 forces both clamps; type 7 falls back to view type 0, the text
        // row.
        ListView list = cardList(10000, card(1411, 7, "odd"), card(1412, 1002, "tall", res(1001, CDN + "v1/t.GIF", 10000, 90000)));
        assertEquals(0, list.getAdapter().getItemViewType(0));
        // height clamped to the screen, the URL's longer side to 5000 (ratio 2 here); ".GIF" is no gif
        View t = list.getChildAt(1);
        int max = ScreenHelper.getHeight(act);
        assertEquals(max, height(t, R.id.image));
        // Both displayed sides are halved minus one, so 10000 by max becomes 4999 by max/2 - 1,
        // and the ".GIF" extension is kept.
        assertEquals(CDN + "w_4999,h_" + (max / 2 - 1) + ",c_fill,q_70/v1/t.GIF", url(t));
        assertEquals(View.INVISIBLE, t.findViewById(R.id.gif_icon).getVisibility());
    }

    /**
     * Inflating a new root each call means no state is left from an earlier case; update() reads
     * the card by id from the provider.
     */
    void linkSource(int id, String title, String description, String url) {
        CardJson card = card(id, 1001, "Foo");
        card.source_title = title; card.source_description = description; card.source_url = url;
        root = View.inflate(act, R.layout.card_show_content, null);
        new CardLinkSourceHelper(root, id).update();
    }

    int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void linkSourcePanelShowsTheSourceAndOpensIt() {
        linkSource(1501, "Source", null, "http://www.youtube.com/watch?v=1");
        assertEquals("Source", text(root, R.id.card_source_title));
        assertEquals("youtube.com", text(root, R.id.card_source_url));
        // With a title present the "from" label is hidden; an empty title shows it, as
        // linkSourceCases checks.
        assertEquals(View.GONE, visibility(R.id.card_source_from));
        root.findViewById(R.id.card_source_panel).performClick();
        ShowWebViewEvent event = (ShowWebViewEvent) events.get(0);
        assertEquals("http://www.youtube.com/watch?v=1", event.url);
        // The web view title joins the card id and the card title with an underscore.
        assertEquals("1501_Foo", event.title);
    }

    @Test
    public void linkSourceCases() {
        linkSource(1511, "", null, "http://news.example/a");
        assertEquals(View.VISIBLE, visibility(R.id.card_source_from));
        // With no title, the source URL is drawn in the lanretra_blue_blur colour.
        assertEquals(act.getResources().getColor(R.color.lanretra_blue_blur),
                ((TextView) root.findViewById(R.id.card_source_url)).getCurrentTextColor());
        linkSource(1512, null, "About", null);
        // A description alone is enough to show the panel, with title and URL both null.
        assertEquals(View.VISIBLE, visibility(R.id.card_source_panel));
        linkSource(1513, null, "", null);
        // With a null title and URL and an empty description the panel is hidden.
        assertEquals(View.GONE, visibility(R.id.card_source_panel));
        // a card missing from the provider: a tap posts nothing
        new CardLinkSourceHelper(root, 1519).onClick(root.findViewById(R.id.card_source_panel));
        // The helper is built for id 1519, which no test stored, so its click finds no card.
        assertTrue(events.isEmpty());
    }

    static WebView web(ViewPager pager) {
        // Child 0 is the first page, which holds a web view for an image resource.
        return (WebView) pager.getChildAt(0).findViewById(R.id.card_resource_web);
    }

    @Test
    public void resourcePagerShowsImagesAndVideosSizedToThePage() throws Exception {
        // Page 0 is an 800 by 400 gif, page 1 a video whose 1 by 1 size is ignored for sizing.
        card(1601, 1002, "p", res(1001, "http://i.example/a.gif", 800, 400), res(1002, "http://v.example/t.jpg", 1, 1));
        CardResourcePagerHelper helper = new CardResourcePagerHelper(act.getSupportFragmentManager(), root, 1601, listener);
        // package-private update(), as the card screen beside it calls it
        java.lang.reflect.Method m = CardResourcePagerHelper.class.getDeclaredMethod("update");
        // update() is package-private in com.lanretra.application.card, so this test in another
        // package reaches it only by reflection.
        m.setAccessible(true);
        m.invoke(helper);
        // Laying out the root at 320 px gives the pager a page width to size from.
        ViewPager pager = (ViewPager) show(root, 320).findViewById(R.id.card_show_pager);

        // 320 px screen: 800x400 is 320x160, in a transparent web page without zoom
        assertEquals(320, pager.getLayoutParams().width);
        assertEquals(160, pager.getLayoutParams().height);
        WebView web = web(pager);
        assertFalse(web.getSettings().supportZoom());
        assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The gif is embedded in HTML with explicit 320 by 160 size and a viewport that forbids
        // scaling.
        assertTrue(html, html.contains("user-scalable=no") && html.contains("a.gif\" width=\"320\" height=\"160\""));
        // The image layout on the page follows the pager's 160 px height.
        assertEquals(160, height(pager.getChildAt(0), R.id.card_image_layout));

        View video = pager.getChildAt(1);
        // A video page hides the web view and shows its thumbnail instead.
        assertEquals(View.GONE, video.findViewById(R.id.card_resource_web).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.card_resource_thumbnail).getVisibility());
        helper.setCurrentItem(1);
        // Switching to the video page resizes the pager to 4:3, 320 * 3 / 4 = 240.
        assertEquals(240, pager.getLayoutParams().height);
        video.performClick();
        // The page passes its resource index to the listener as a view tag.
        assertEquals(1, clicks.get(0).getTag(R.id.card_resource_index));
    }

    @Test
    public void expandingWrapperIsZoomableOnBlackAndCentred() {
        // Built directly with the expanding wrapper instead of the pager helper, to check the
        // full-screen variant.
        CardResourcePagerAdapter adapter = new CardResourcePagerAdapter(act, 1611,
                new CardResourceExpandingWrapper(act.getSupportFragmentManager(), listener));
        adapter.setResources(new ResourcesJson[] {res(1001, "http://i.example/b.jpg", 100, 100)});
        ViewPager pager = (ViewPager) root.findViewById(R.id.card_show_pager);
        pager.setAdapter(adapter);
        show(root, 320);
        WebView web = web(pager);
        assertTrue(web.getSettings().supportZoom());
        assertEquals(Color.BLACK, shadowOf(web).getBackgroundColor());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        int full = act.getResources().getDisplayMetrics().heightPixels;
        // At 320 px wide the 100 by 100 image is 320 tall, and -160 px is half of that, matching
        // the vertical centring in a div of full screen height.
        assertTrue(html, html.contains("maximum-scale=2.0") && html.contains("margin-top:-160px")
                && html.contains("div {height:" + full + "px"));
    }

    void install(String pkg, IntentFilter filter) {
        ComponentName cn = new ComponentName(pkg, "Main");
        // Implicit intents resolve only to filters with CATEGORY_DEFAULT, so the shadowed package
        // manager needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * The host, "send" or "sendurl", decides which KakaoTalk link format the share helper builds.
     */
    void installKakao(String host) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("kakaolink");
        filter.addDataAuthority(host, null);
        install("com.kakao.talk", filter);
    }

    GridView shareGrid(CardShareHelper helper) {
        helper.onShareButtonClicked();
        // onShareButtonClicked() opens a dialog, and the grid is taken from the most recent one.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
    }

    static String pkg(GridView grid, int position) {
        return ((ResolveInfo) grid.getAdapter().getItem(position)).activityInfo.packageName;
    }

    Intent share(int cardId, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName(pkg, "Main"));
        new CardShareHelper(act, cardId).shareCard(intent);
        // The component is explicit, so the helper's output depends only on the package; null
        // means no activity was started.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void shareDialogListsTextTargetsMostRecentFirstAndShares() throws Exception {
        // Nine apps accepting text/plain, one more than the dialog lists at first.
        for (int i = 1; i <= 9; i++) {
            install("com.example.app" + i, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        card(1701, 1001, "Share me");
        CardShareHelper helper = new CardShareHelper(act, 1701);
        GridView grid = shareGrid(helper);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows 8 targets until "see all" expands it to all 9.
        assertEquals(8, grid.getAdapter().getCount());
        dialog.findViewById(R.id.share_see_all).performClick();
        assertEquals(9, grid.getAdapter().getCount());

        String chosen = pkg(grid, 8);
        // Choosing the ninth target starts it with the shsrc=v text, closes the dialog, and on
        // reopening puts that app first.
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(chosen, sent.getComponent().getPackageName());
        assertEquals(WEB + "1701?shsrc=v", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
        assertEquals(chosen, pkg(shareGrid(helper), 0));
    }

    @Test
    public void shareTargetsGetTheirTexts() {
        card(1711, 1001, "Title");
        assertEquals(WEB + "1711?shsrc=fb", share(1711, "com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
        // Twitter gets the title, the bare card URL with no shsrc, and a " via @" handle.
        assertTrue(share(1711, "com.twitter.android").getStringExtra(Intent.EXTRA_TEXT).startsWith("Title " + WEB + "1711 via @"));
        assertEquals(WEB + "1711?shsrc=ks", share(1711, "com.kakao.story").getStringExtra(Intent.EXTRA_TEXT));
        // Without a KakaoTalk app installed nothing is started.
        assertNull(share(1711, "com.kakao.talk")); // no KakaoTalk
        // a KakaoTalk that takes only the old link gets that
        installKakao("sendurl");
        // The "sendurl" form carries the title as msg and the tagged card URL as url.
        Uri uri = share(1711, "com.kakao.talk").getData();
        assertEquals("sendurl", uri.getHost());
        assertEquals("Title", uri.getQueryParameter("msg"));
        assertEquals(WEB + "1711?shsrc=ka", uri.getQueryParameter("url"));
    }

    @Test
    public void kakaoTalkGetsTheImageSizedByItsRules() {
        installKakao("send");
        // h_300 on 800 by 600 gives 400 by 300 and the gif becomes a jpg; a non-CDN image sends
        // its own size; a video thumbnail is fixed at 640 by 480; a 50 by 50 image sends no image
        // at all.
        Object[][] cases = { // resource, image url, width, height
                {res(1001, CDN + "h_300/v1/a.gif", 800, 600), CDN + "h_300/v1/a.jpg", "400", "300"},
                {res(1001, "http://i.example/b.png", 800, 600), "http://i.example/b.png", "800", "600"},
                {res(1002, "http://v.example/t.jpg", 1, 1), "http://v.example/t.jpg", "640", "480"},
                {res(1001, "http://i.example/tiny.png", 50, 50), null, null, null}};
        // Pre-incremented, so the cases use cards 1721 to 1724, each fresh in the provider.
        int id = 1720;
        for (Object[] c : cases) {
            card(++id, 1002, "Kakao", (ResourcesJson) c[0]);
            Uri uri = share(id, "com.kakao.talk").getData();
            assertEquals(WEB + id + "?shsrc=ka", uri.getQueryParameter("url"));
            assertEquals(c[1], uri.getQueryParameter("imageurl"));
            assertEquals(c[2], uri.getQueryParameter("imagewidth"));
            assertEquals(c[3], uri.getQueryParameter("imageheight"));
        }
    }

    static CommentJson comment(CommentJson c, int id, String username, String content, int likes) {
        // All comments belong to card 1801, the card the cursor below reads.
        c.id = id; c.card_id = 1801; c.username = username; c.content = content; c.likes_count = likes;
        LanretraProvider.putComment(c);
        return c;
    }

    @Test
    public void commentRowsShowTheCardsCommentsAndReportTaps() throws Exception {
        CommentJson top = comment(new CommentJson(), 18011, "alice", "hi @bob see http://x.example/a", 3);
        top.is_top = true;
        top.profile_image_url = "none:a.jpg";
        // 7260 s is 2 h and 1 min, so the row reads "2 h ago".
        top.created_at = java.time.Instant.now().minusSeconds(7260).toString();
        // By the assertions below, this row shows a progress bar, "just now" and an empty like
        // count.
        comment(new CommentJson.FakeCommentJson(), 18012, "carol", "sending", 0);
        CommentListAdapter adapter = new CommentListAdapter(act, 1801);
        adapter.changeCursor(new CommentCursor(1801));
        final List<String> calls = new ArrayList<String>();
        adapter.setOnCommentClickListener(new CommentListAdapter.OnCommentClickListener() {
            public void onCommentClick(int id) { calls.add("click " + id); }
            public void onCommentLongClick(int id) { calls.add("long " + id); }
            public void onCommentUsernameClick(String username) { calls.add("user " + username); }
        });
        ListView list = new ListView(act);
        list.setAdapter(adapter);
        show(list, 480);
        // Idling runs the list's own layout pass, which binds the rows and starts the profile
        // image load.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.clearAllImages(); // the profile image still loading never lands
        assertNull(settled(list.getChildAt(0).findViewById(R.id.thumbnail)));

        View row = list.getChildAt(0), fake = list.getChildAt(1);
        assertEquals("alice", text(row, R.id.user_name));
        // Index 2 is the right-hand compound drawable, set for the top comment and absent on the
        // other row.
        assertNotNull(((TextView) row.findViewById(R.id.user_name)).getCompoundDrawables()[2]);
        assertEquals("2 h ago", text(row, R.id.time_ago));
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.comment_content)).getText();
        // The mention and the URL in the content each become a clickable span.
        assertEquals(2, content.getSpans(0, content.length(), ClickableSpan.class).length);
        assertEquals("3", text(row, R.id.comment_like));
        assertNull(((TextView) fake.findViewById(R.id.user_name)).getCompoundDrawables()[2]);
        assertEquals("just now", text(fake, R.id.time_ago));
        assertEquals("", text(fake, R.id.comment_like));
        assertEquals(View.VISIBLE, fake.findViewById(R.id.comment_progress).getVisibility());

        row.findViewById(R.id.comment_like).performClick();
        CommentLikeEvent liked = (CommentLikeEvent) events.get(0);
        // Liking posts a CommentLikeEvent on the bus rather than calling the listener.
        assertTrue(liked.liked && liked.cardId == 1801 && liked.commentId == 18011);
        row.findViewById(R.id.thumbnail_selector).performClick();
        // Tapping the thumbnail posts a ShowUserEvent with the comment's username.
        assertEquals("alice", ((ShowUserEvent) events.get(1)).username);
        row.findViewById(R.id.user_name).performClick();
        row.performClick();
        fake.performLongClick();
        // Username, row and long taps go to the adapter's listener, not the bus, in the order
        // performed.
        assertEquals("[user alice, click 18011, long 18012]", calls.toString());
    }
}
