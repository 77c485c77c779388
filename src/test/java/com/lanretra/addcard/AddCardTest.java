/*
 * Drives the add-card screens inside LanretraMainActivity against a local ApiServer and a media
 * store served by the Media provider. The test object is both a bus subscriber and the language
 * popup's listener, so every event and callback lands in mHeard in arrival order and the tests
 * read it back by index. show() pushes a fragment over the current one the way the app does, and
 * await() polls a condition while real time passes for the server and fake time passes for the
 * main looper. setUp registers the provider and the bus subscriber before the activity is built,
 * so its first loads and posts already reach them.
 */
package com.lanretra.addcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lanretra.android.R;
import com.lanretra.application.add_card.interest.PublishInterestsFragment;
import com.lanretra.application.add_card.language.LanguageSelectPopup;
import com.lanretra.application.add_card.link.LinkResourceAdapter;
import com.lanretra.application.add_card.photo.ImageBucketFragment;
import com.lanretra.application.add_card.photo.ImageSelectFragment;
import com.lanretra.application.data.Language;
import com.lanretra.application.data.Resource;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.events.add_card.BackToImageBucketEvent;
import com.lanretra.application.events.add_card.ImageSelectFinishEvent;
import com.lanretra.application.events.add_card.PublishInterestSelectEvent;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.UserJson;
import com.lanretra.application.main.LanretraMainActivity;
import com.lanretra.custom_view.AddCardResourceView;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.stub.ApiServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Interests and photos in LanretraMainActivity, the link grid and the language dropdown. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest implements LanguageSelectPopup.OnLanguageListener {
    /**
     * Two interests, ids 545 and 546, given as the screen's preselection; the screen starts with
     * one bubble each.
     */
    private static final String TWO = "[{\"id\":545,\"title\":\"Photography\"},{\"id\":546,\"title\":\"Travel\"}]";
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Events and listener calls in arrival order, across all screens of one test; heard(i) casts
     * entry i to whatever the caller assigns.
     */
    private final List<Object> mHeard = new ArrayList<>();
    private ApiServer mServer;
    private ActivityController<LanretraMainActivity> mController;
    private LanretraMainActivity mActivity;

    /** The media store's images, newest first; the first file scanned joins bucket "Lanretra". */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp clears both lists, since
         * they outlive each test instance.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        static final List<String> SCANNED = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores selection, arguments and sort, so every query returns all rows in list
            // order; the notification uri lets a watching loader reload on notifyChange.
            MatrixCursor cursor = new MatrixCursor(ImageBucketFragment.PROJECTION);
            ROWS.forEach(cursor::addRow);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            if (SCANNED.isEmpty()) {
                ROWS.add(0, new Object[]{99, path, "Lanretra", "new.jpg"});
            }
            SCANNED.add(path);
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> getContext().getContentResolver().notifyChange(image(""), null), 200);
            Bundle out = new Bundle();
            // The caller gets the content uri of row 99 as the scanned file's uri.
            out.putParcelable(Intent.EXTRA_STREAM, image("99"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Subscribe public void on(PublishInterestSelectEvent e) { mHeard.add(e); }
    @Subscribe public void on(BackToImageBucketEvent e) { mHeard.add(e); }
    @Subscribe public void on(ImageSelectFinishEvent e) { mHeard.add(e); }
    @Override public void onSelected(Language language) { mHeard.add(language.mCode); }
    @Override public void onShowMore() { mHeard.add("more"); }

    @Before
    public void setUp() {
        mServer = ApiServer.start(0);
        LanretraPreference.setLocalServerUrl(mContext, mServer.url());
        LanretraPreference.setMode(mContext, 3);
        // Loaded after both preferences are written, so the current server already points at
        // mServer when the activity starts.
        LanretraInstanceData.loadCurrentConnectedServerPreference(mContext);
        Media.ROWS.clear();
        Media.SCANNED.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        LanretraEventBus.getInstance().register(this);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone that is tapped
        mController = Robolectric.buildActivity(LanretraMainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        LanretraEventBus.getInstance().unregister(this);
        mController.close();
        mServer.stop();
        // popup() stores a user; clearing it keeps the next test from starting with that user.
        LanretraInstanceData.setCurrentUser(mContext, null);
    }

    private static Uri image(String id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Up to 100 rounds: each sleeps 50 ms of real time for server answers on other threads, then
     * runs main-looper tasks due within the next 100 ms of fake time. A task posted 200 ms ahead
     * thus runs by the second round; after about 5 s of real time the final assertTrue fails.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    private static void idle() {
        // Runs only tasks already due; the fake clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Over the current screen, which is hidden, as ActivityEventDispatcher shows screens. */
    private View show(Fragment fragment, Bundle args) {
        // The current top is hidden rather than removed and the add is put on the back stack, so
        // back() pops this fragment and shows the one below again. commit is asynchronous, hence
        // idle() before the view is read.
        fragment.setArguments(args);
        mActivity.getSupportFragmentManager().beginTransaction().hide(top())
                .add(R.id.content_frame, fragment).addToBackStack(null).commit();
        idle();
        return fragment.getView();
    }

    private Fragment top() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The Done button is the action bar's custom view, so it counts as shown while
     * DISPLAY_SHOW_CUSTOM is set.
     */
    private boolean doneShown() {
        return (mActivity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
    }

    private void done() {
        mActivity.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
        idle();
    }

    private void up() {
        // A menu item with android.R.id.home reaches the activity as a tap on the action bar's up
        // button does.
        mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        idle();
    }

    private void back() {
        mActivity.onBackPressed();
        idle();
    }

    private static View row(AdapterView<?> list, int position) {
        // A new view built from the adapter's state at this call, not a child of the list; changes
        // made later show in a new call or in the list's laid-out children, not in this view.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean marked(View cell) {
        return cell.findViewById(R.id.resource_selection).isSelected();
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // null when the view is not VISIBLE, so assertNull on it means the field is hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private <T> T heard(int index) {
        return (T) mHeard.get(index);
    }

    /**
     * interests is the JSON of the preselected interests (null for none), language_code the
     * language the search uses.
     */
    private ViewGroup showInterests(String interests, String language) {
        Bundle args = new Bundle();
        args.putString("interests", interests);
        args.putString("language_code", language);
        return (ViewGroup) show(new PublishInterestsFragment(), args).findViewById(R.id.search_bubbles);
    }

    @Test
    public void interestSearchInLanguageThenDoneSendsPickAndGoesBack() throws Exception {
        ViewGroup bubbles = showInterests(null, "ko");
        ((EditText) top().getView().findViewById(R.id.search_input)).setText("photo");
        ListView results = (ListView) top().getView().findViewById(R.id.search_result_list);
        // Search answers come from the server asynchronously, so the test polls rather than idles.
        await(() -> results.getCount() > 0);
        assertEquals(1, results.getCount()); // the Korean interest alone
        assertEquals("사진", results.getItemAtPosition(0));

        results.performItemClick(null, 0, 0);
        assertEquals(1, bubbles.getChildCount());
        assertTrue(doneShown());
        done();
        CardJson.SimpleInterest picked = ((PublishInterestSelectEvent) heard(0)).interests.get(0);
        assertEquals(551, picked.id);
        assertEquals("사진", picked.title);
        assertFalse(top() instanceof PublishInterestsFragment);

        showInterests(null, "en"); // no title in the language: only the title is searched
        EditText input = (EditText) top().getView().findViewById(R.id.search_input);
        ListView english = (ListView) top().getView().findViewById(R.id.search_result_list);
        input.setText("photo");
        await(() -> english.getCount() == 2);
        input.setText("ull");
        await(() -> english.getCount() == 0);
    }

    @Test
    public void interestDoneShowsWithABubbleAndUpOrBackSendSelection() {
        ViewGroup bubbles = showInterests(TWO, "ko");
        assertEquals(2, bubbles.getChildCount());
        assertTrue(doneShown());
        bubbles.getChildAt(0).performClick();
        assertTrue(doneShown());
        up();
        PublishInterestSelectEvent selected = heard(0);
        assertEquals(1, selected.interests.size());
        assertEquals(546, selected.interests.get(0).id);
        assertFalse(top() instanceof PublishInterestsFragment);

        bubbles = showInterests(TWO, "ko");
        bubbles.getChildAt(0).performClick();
        bubbles.getChildAt(0).performClick();
        assertFalse(doneShown());
        back();
        selected = heard(1);
        assertTrue(selected.interests.isEmpty());
        assertFalse(top() instanceof PublishInterestsFragment);
    }

    /**
     * Appends ids from to from + count - 1, each with path /sdcard/<id>.jpg and file name
     * <id>.jpg.
     */
    private static void addImages(String bucket, int from, int count) {
        for (int id = from; id < from + count; id++) {
            Media.ROWS.add(new Object[]{id, "/sdcard/" + id + ".jpg", bucket, id + ".jpg"});
        }
    }

    /**
     * The bucket list fills from a loader, so the test waits for the expected row count.
     */
    private ListView showBuckets(Bundle args, int rows) throws Exception {
        ListView list = (ListView) show(new ImageBucketFragment(), args).findViewById(R.id.image_directory_list);
        await(() -> list.getCount() == rows);
        return list;
    }

    private void assertLimitToast() {
        assertEquals(mActivity.getString(R.string.add_card_resource_max_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Eleven images in one bucket. Tapping all eleven thumbnails marks the first ten and refuses
     * the eleventh with the limit toast; a marked cell hides its zoom button. Unmarking cell 0
     * leaves nine, ids 2 to 10, which back reports without finishing. Reopening the bucket and
     * tapping cell 0 picks id 1 again, so Done posts ten in pick order, id 2 first.
     */
    @Test
    public void bucketOpensGridWhoseSelectionUpToTenComesBack() throws Exception {
        addImages("Camera", 1, 11);
        ListView list = showBuckets(null, 1);
        View camera = row(list, 0);
        assertEquals("Camera", text(camera, R.id.image_bucket_name));
        assertEquals("11", text(camera, R.id.image_bucket_count));
        assertNull(text(camera, R.id.image_bucket_selected_count));
        assertFalse(doneShown());

        list.performItemClick(camera, 0, 0);
        await(() -> top() instanceof ImageSelectFragment);
        AdapterView<?> grid = (AdapterView<?>) top().getView().findViewById(R.id.image_select_grid);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            cells.add(row(grid, i));
            cells.get(i).findViewById(R.id.image_select_thumbnail).performClick();
        }
        assertTrue(marked(cells.get(9)));
        assertEquals(View.GONE, cells.get(9).findViewById(R.id.zoom_button).getVisibility());
        assertFalse(marked(cells.get(10)));
        assertLimitToast();
        // Cell 10 is id 11, unmarked, so its zoom button is available and opens that image in a
        // viewer.
        cells.get(10).findViewById(R.id.zoom_button).performClick();
        Intent zoom = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + image("11") + " image/*", zoom.getAction() + " " + zoom.getData() + " " + zoom.getType());
        cells.get(0).findViewById(R.id.image_select_thumbnail).performClick();
        assertFalse(marked(cells.get(0)));

        back();
        BackToImageBucketEvent backEvent = heard(0);
        assertEquals(9, backEvent.selectedResources.size());
        assertEquals(1, mHeard.size()); // back is no finish
        assertEquals("9", text(row(list, 0), R.id.image_bucket_selected_count));
        // The list's own child is checked, since a row from row() would not reflect the layout
        // pass.
        assertTrue(list.getChildAt(0).findViewById(R.id.image_bucket_row).isSelected()); // laid out in the list
        assertEquals(mActivity.getString(R.string.photos), mActivity.getSupportActionBar().getTitle());
        list.performItemClick(row(list, 0), 0, 0);
        await(() -> top() instanceof ImageSelectFragment);
        ViewGroup again = (ViewGroup) top().getView().findViewById(R.id.image_select_grid);
        again.getChildAt(0).findViewById(R.id.image_select_thumbnail).performClick();
        idle();
        assertTrue(marked(again.getChildAt(0)) && marked(again.getChildAt(1))); // picked now and before, laid out
        back();
        // Back from the grid leaves the bucket list, where Done shows because ten images are
        // selected.
        assertTrue(doneShown());
        done();
        ImageSelectFinishEvent finish = heard(2);
        assertEquals(10, finish.selectedResources.size());
        assertEquals(image("2"), finish.selectedResources.get(0).getSourceUri());
        assertFalse(top() instanceof ImageBucketFragment);
    }

    @Test
    public void cameraCaptureGoesFirstAndOpensItsBucketUntilTheLimit() throws Exception {
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addImages("Camera", 1, 1);
        ArrayList<Resource> selected = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            selected.add(new Resource(Resource.Type.IMAGE, Uri.parse("content://old/" + i), "Old"));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_resources", selected);
        ListView list = showBuckets(args, 2);
        assertTrue(doneShown());

        list.performItemClick(row(list, 0), 0, 0);
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_OK with no data, as a camera app returns after writing to the file it was given.
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> top() instanceof ImageSelectFragment);
        // [0]: the platform scans the file it hands on (target SDK 19)
        assertTrue(Media.SCANNED.get(1).matches(".*/Pictures/Lanretra/IMG_[0-9_]+\\.jpg"));
        assertEquals("Lanretra", mActivity.getSupportActionBar().getTitle());
        up();
        BackToImageBucketEvent backEvent = heard(0);
        assertEquals(10, backEvent.selectedResources.size());
        assertEquals(image("99"), backEvent.selectedResources.get(0).getSourceUri());
        assertTrue(top() instanceof ImageBucketFragment);
        addImages("Other", 2, 1);
        mContext.getContentResolver().notifyChange(image(""), null);
        // Capture row, Lanretra, Camera and Other make four rows once the loader reloads.
        await(() -> list.getCount() == 4);
        idle();
        assertTrue(top() instanceof ImageBucketFragment); // only the first load after the capture opens its bucket

        list.performItemClick(row(list, 0), 0, 0);
        // With ten selected no capture starts.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertLimitToast();
    }

    @Test
    public void captureWithoutItsFolderAddsNothingAndOneOverARecreateIsKept() throws Exception {
        shadowOf(mActivity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Path folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve("Lanretra");
        Files.createSymbolicLink(folder, Paths.get("missing")); // a link to nothing: no folder can be made there
        ListView list = showBuckets(null, 1);
        list.performItemClick(row(list, 0), 0, 0);
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertTrue(Media.SCANNED.isEmpty());

        Files.delete(folder);
        list.performItemClick(row(list, 0), 0, 0);
        mController.recreate(); // while the camera app runs
        mActivity = mController.get();
        // The result is delivered straight to the fragment now on top of the recreated activity.
        top().onActivityResult(ImageBucketFragment.IMAGE_CAPTURE, Activity.RESULT_OK, null);
        await(() -> top() instanceof ImageSelectFragment);
        assertTrue(Media.SCANNED.get(1).matches(".*/Pictures/Lanretra/IMG_[0-9_]+\\.jpg"));
    }

    @Test
    public void linkTapTogglesItemAndVideosShowPlayWithoutSize() {
        Uri uri = Uri.parse("http://x/a.jpg");
        Resource video = new Resource(Resource.Type.VIDEO, uri, uri, 640, 480);
        Resource image = new Resource(Resource.Type.IMAGE, uri, uri, 300, 200);
        LinkResourceAdapter adapter = new LinkResourceAdapter(mContext, 3, Arrays.asList(video, image));
        GridView grid = new GridView(mContext);
        grid.setAdapter(adapter);
        mActivity.addContentView(grid, new ViewGroup.LayoutParams(480, 480));
        idle();
        View videoCell = row(grid, 0);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.add_card_link_resource_play).getVisibility());
        assertFalse(((AddCardResourceView) videoCell.findViewById(R.id.add_card_link_resource_thumbnail))
                .isShowTextView());

        // The grid's own child, so the relayout below refreshes this same view.
        View imageCell = grid.getChildAt(1);
        AddCardResourceView thumb = (AddCardResourceView) imageCell.findViewById(R.id.add_card_link_resource_thumbnail);
        assertEquals(View.GONE, imageCell.findViewById(R.id.add_card_link_resource_play).getVisibility());
        assertTrue(thumb.isShowTextView());
        assertEquals("300 x 200", thumb.getSizeText());
        thumb.performClick();
        grid.requestLayout();
        idle();
        assertTrue(marked(imageCell)); // after the grid lays it out again
        assertTrue(adapter.isSelected(image));
        thumb.performClick();
        // A second tap clears both the mark and the adapter's selection.
        assertFalse(marked(imageCell) || adapter.isSelected(image));
    }

    /**
     * Stores a user with the given first language and language preference, opens the popup under
     * the content frame with this test as listener, and returns the popup's list.
     */
    private AdapterView<?> popup(String first, String preference) {
        UserJson user = new UserJson();
        user.first_language = first;
        user.language_preference = preference;
        LanretraInstanceData.setCurrentUser(mContext, user);
        new LanguageSelectPopup(mActivity, this).show(mActivity.findViewById(R.id.content_frame));
        return (AdapterView<?>) window().getContentView();
    }

    private static PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The rows' texts, "&gt;" marking the "more" arrow. */
    private String rows(String first, String preference) {
        AdapterView<?> list = popup(first, preference);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            rows += text(row, R.id.language) + (row.findViewById(R.id.more).getVisibility() == View.VISIBLE ? ">|" : "|");
        }
        return rows;
    }

    @Test
    public void languageTapDismissesAndReportsLanguageOrMore() {
        assertEquals("English|한국어|Other languages>|", rows("en", "ko"));
        for (int position : new int[]{1, 2}) {
            AdapterView<?> list = popup("en", "ko");
            assertTrue(window().isShowing());
            list.performItemClick(row(list, position), position, position);
            assertFalse(window().isShowing());
        }
        assertEquals(Arrays.asList("ko", "more"), mHeard);
    }

    @Test
    public void languagesAreDeviceThenFirstOrPreferred() {
        assertEquals("English|Other languages>|", rows("en", "en"));
        assertEquals("English|Other languages>|", rows("en", "xx"));
        assertEquals("English|日本語|Other languages>|", rows("ja", "ko"));
        assertEquals("English|Other languages>|", rows("xx", "ko"));
        Locale.setDefault(Locale.JAPANESE); // Robolectric restores it
        assertEquals("日本語|English|Other languages>|", rows("en", "en"));
    }
}
