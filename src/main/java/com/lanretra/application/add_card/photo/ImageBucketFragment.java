/*
 * Lists the device's image folders (buckets) from the MediaStore and lets the user open one in an
 * image selector or take a new photo, then reports the chosen images through the event bus. A
 * CursorLoader queries every external image, newest modified first, and onLoadFinished groups each
 * row's content URI under its bucket display name in mImageListMap, which backs the list adapter.
 * mSelectedResources is the selection this screen and the posted events work on; it is filled from
 * the arguments and replaced when a BackToImageBucketEvent returns from the selector. When the
 * device has a camera, the inner manager adds a preview header as row 0, starts the camera app
 * with a file URI in a public Pictures subfolder, and media-scans the result. The scan sets
 * mSingleScanComplete, so the next load opens the capture bucket. onCreate must build the manager
 * before onCreateView uses it, and events arrive only between onStart and onStop.
 */
package com.lanretra.application.add_card.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.otto.Subscribe;
import com.lanretra.android.R;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.data.Resource;
import com.lanretra.application.events.activity_events.BackPressedWithoutPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.ShowImageSelectEvent;
import com.lanretra.application.events.add_card.BackToImageBucketEvent;
import com.lanretra.application.events.add_card.ImageSelectFinishEvent;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.SingleMediaScanner;
import com.lanretra.framework.StringHelper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;
import org.cerberus.util.ClassCastUtil;

public class ImageBucketFragment extends LanretraFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Used as the analytics view name, and joined after mViewPrefix with "/" to form the view path
     * passed to the image selector.
     */
    public static final String ADD_PICTURES = "Add_Pictures";

    /**
     * Request code for the camera intent; onActivityResult acts on a result only when it comes
     * back with this code.
     */
    public static final int IMAGE_CAPTURE = 1;

    private static final int ID_IMAGE_BUCKET = 0;
    /**
     * onLoadFinished reads only _ID and BUCKET_DISPLAY_NAME from these columns.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME
    };
    /**
     * Bucket name to image URIs; cleared and rebuilt on every load, and given the captured image
     * as soon as its scan completes.
     */
    private ImageListMap mImageListMap = new ImageListMap();
    private ImageBucketListManager mBucketListManager;

    /**
     * Capacity 10 matches the 10-item limit checked before the camera is launched; this same list
     * instance is handed to the adapter and to every posted event.
     */
    private ArrayList<Resource> mSelectedResources = new ArrayList<Resource>(10);
    private ImageBucketAdapter mAdapter;

    private String mViewPrefix;

    /**
     * Set by the media-scan callback after a capture, and consumed and reset by the next
     * onLoadFinished.
     */
    protected boolean mSingleScanComplete = false;

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        mBucketListManager.onActivityResult(req, res, data);
    }

    @Override
    public boolean onBackPressed() {
        // Back reports the current selection before the default back handling runs.
        LanretraEventBus.getInstance().post(new ImageSelectFinishEvent(mSelectedResources));

        sendGAPictureDoneEvent();

        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Record the click for motion tracking
        System.out.println("d");
        try {
            MotionCollector.getInstance()
                    .putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "Click", "",
                            v.getResources().getResourceEntryName(v.getId())));
        } catch (Exception e) {
            if (v instanceof TextView) {
                MotionCollector.getInstance()
                        .putMotion(new MotionVO(System.currentTimeMillis(),
                                getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
            }
        }
        System.out.println("d");
        // Only the done button is handled; it posts the same finish event and analytics as
        // onBackPressed, plus a back event through the bus.
        switch (v.getId()) {
            case R.id.done:
                LanretraEventBus.getInstance().post(new ImageSelectFinishEvent(mSelectedResources));
                LanretraEventBus.getInstance().post(new BackPressedWithoutPropagationToFragmentEvent());
                sendGAPictureDoneEvent();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments the selection starts empty and the done button keeps its default
        // state.
        if (args != null) {
            ArrayList<Resource> selectedResources
                    = args.getParcelableArrayList("selected_resources");
            mSelectedResources.addAll(selectedResources);
            // Hides the done button when the passed-in selection is empty.
            updateDoneButtonVisibility();

            mViewPrefix = args.getString("view_name");
        }
        // Created here because onCreateView, onActivityResult and the lifecycle callbacks all use
        // it; the restored file URI lets a camera result that arrives after recreation still find
        // its file.
        mBucketListManager = new ImageBucketListManager();
        if (savedInstanceState != null) {
            mBucketListManager.mFileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // No selection filter, so every external image is returned; DATE_MODIFIED DESC makes rows
        // arrive newest first, and they are added to the map in that order.
        CursorLoader cursorLoader = new CursorLoader(
                getSherlockActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        return cursorLoader;
    }

    @Override
    protected boolean onCreateOptionsMenuImpl(Menu menu, MenuInflater inflater) {
        // Returns true without inflating any menu items.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.image_directory_layout, container, false);

        ListView list = (ListView) LanretraViewTager.findViewByIdInTag(fragmentView, R.id.image_directory_list);
        // Adds the camera header before setAdapter, the order that older ListView versions require
        // for header views.
        mBucketListManager.setHeaderAndItemClickListener(list);
        mAdapter = new ImageBucketAdapter(getActivity(), mImageListMap, mSelectedResources);
        list.setAdapter(mAdapter);

        // initLoader reuses an existing loader with this id when the view is recreated, delivering
        // its current cursor to onLoadFinished again.
        getLoaderManager().initLoader(ID_IMAGE_BUCKET, null, this);

        return fragmentView;
    }

    @Subscribe
    public void onImageSelected(BackToImageBucketEvent e) {
        // Clear-then-add keeps the same list instance the adapter holds, so notifyDataSetChanged
        // shows the selection returned from the selector.
        mSelectedResources.clear();
        mSelectedResources.addAll(e.selectedResources);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitActionBar(ActionBar ab) {
        super.onInitActionBar(ab);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        // The custom view is the done button; updateDoneButtonVisibility below turns it off again
        // when nothing is selected.
        ab.setDisplayShowCustomEnabled(true);
        ab.setTitle(getString(R.string.photos));
        showActionbarUpIcon();

        View actionbarCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_done, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ab.setCustomView(actionbarCustomView, lp);
        actionbarCustomView.findViewById(R.id.done).setOnClickListener(this);

        updateDoneButtonVisibility();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (mBucketListManager != null) {
            mBucketListManager.onPause();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor imageCursor) {
        // The map is rebuilt from scratch, so buckets whose images are gone disappear.
        mImageListMap.clear();

        // An empty cursor leaves the map empty, but the adapter is still updated.
        if (imageCursor.moveToFirst()) {
            int columnIndexId = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do {
                String bucket = imageCursor.getString(bucketNameIndex);

                // Builds the content URI from the row id, e.g. id 42 gives EXTERNAL_CONTENT_URI
                // with "/42" appended.
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageCursor.getLong(columnIndexId)));
                mImageListMap.put(bucket, uri);
            } while (imageCursor.moveToNext());
        }
        mAdapter.update();

        // Runs after the map is rebuilt, so a just-scanned capture is already in its bucket when
        // that bucket is opened.
        mBucketListManager.onLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mImageListMap.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Record the menu click for motion tracking
        System.out.println("d");
        try {
            // The item id is read through reflection on getItemId; any failure here, including a
            // missing resource name, is swallowed and tracking is skipped.
            MotionCollector.getInstance()
                    .putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "Click", "",
                            ClassCastUtil.getResource(this)
                                    .getResourceEntryName(((Integer) item.getClass().getMethod("getItemId").invoke(item)).intValue())));
        } catch (Exception e) {
        }
        System.out.println("d");
        // The home/up item finishes the same way as the done button; any other item returns false
        // so other handlers may process it.
        if (isHomeMenuItem(item)) {
            LanretraEventBus.getInstance().post(new ImageSelectFinishEvent(mSelectedResources));
            LanretraEventBus.getInstance().post(new BackPressedWithoutPropagationToFragmentEvent());
            sendGAPictureDoneEvent();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mBucketListManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mBucketListManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a capture whose camera app is still running when the activity is recreated.
        outState.putParcelable("file_uri", mBucketListManager.mFileUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a BackToImageBucketEvent posted while stopped is not
        // delivered here.
        LanretraEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LanretraEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        if (mBucketListManager != null) {
            mBucketListManager.onResume();
        }
    }

    @Override
    public boolean sendGAView() {
        // Always reports the view as sent.
        sendGAView(mViewPrefix, ADD_PICTURES);
        return true;
    }

    protected void showImageSelector(String bucketName) {
        // Posted asynchronously; carries the view path, e.g. prefix "Write" gives
        // "Write/Add_Pictures", the shared selection, and that bucket's URIs from the map.
        LanretraEventBus.getInstance().postAsync(new ShowImageSelectEvent(StringHelper.join("/", new String[]{mViewPrefix, ADD_PICTURES}),
                bucketName, mSelectedResources, mImageListMap.get(bucketName)));
    }

    private void sendGAPictureDoneEvent() {
        sendGAEvent(LanretraGoogleAnalyticsHelper.EventCategory.AndroidWriteNewCard,
                LanretraGoogleAnalyticsHelper.EventAction.ButtonPressOneTime,
                LanretraGoogleAnalyticsHelper.EventName.PictureDoneButton);
    }

    private void updateDoneButtonVisibility() {
        // Uses the activity's action bar, so it needs the fragment attached; it is called from
        // onCreate and onInitActionBar.
        ActionBar ab = getSherlockActivity().getSupportActionBar();

        if (mSelectedResources.size() > 0) {
            ab.setDisplayShowCustomEnabled(true);
        } else {
            ab.setDisplayShowCustomEnabled(false);
        }
    }

    /**
     * Owns the camera header row, list clicks, the capture round-trip and the preview's
     * pause/resume state.
     */
    private class ImageBucketListManager implements AdapterView.OnItemClickListener {

        /**
         * Serves as the Pictures subfolder for captures, as the bucket key in mImageListMap, and
         * as the bucket name on the captured Resource.
         */
        private final String CAPTURE_IMAGE_BUCKET_NAME = getStringWithoutException(R.string.lanretra_pic);

        protected CameraPreview mCameraPreview;
        /**
         * Stays false until setHeaderAndItemClickListener runs, so before then clicks are not
         * offset and the capture and preview paths do nothing.
         */
        private boolean hasCamera = false;
        private boolean isResumed = false;
        /**
         * Target of the current capture; restored from saved state by onCreate.
         */
        private Uri mFileUri;

        protected ImageBucketListManager() {
        }

        @SuppressLint("SimpleDateFormat")
        public Uri getOutputMediaFileUri(String folderName, String fileName) {

            // To be safe, you should check that the SDCard is mounted
            // using Environment.getExternalStorageState() before doing this.
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    folderName);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            return Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator
                    + fileName));
        }

        public boolean onActivityResult(int req, int res, Intent data) {
            if (hasCamera && req == IMAGE_CAPTURE) {
                // Re-sends this screen's analytics view on returning from the camera, whatever the
                // result code.
                sendGAView();
                // mFileUri is null when the picture folder could not be made.
                if (res == Activity.RESULT_OK && mFileUri != null) {
                    // Scanning adds the file to the MediaStore; that content change makes the
                    // CursorLoader reload, and the reload sees mSingleScanComplete.
                    new SingleMediaScanner(getActivity(), new File(mFileUri.getPath()), new SingleMediaScanner.MediaScanListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mSingleScanComplete = true;
                            // Index 0 puts the new capture first in the selection; the map entry
                            // is added now and rebuilt by the reload.
                            mSelectedResources.add(0, new Resource(Resource.Type.IMAGE, uri, CAPTURE_IMAGE_BUCKET_NAME));
                            mImageListMap.put(CAPTURE_IMAGE_BUCKET_NAME, uri);
                        }
                    }).scan();
                    // True only when a scan was started; cancelled or foreign results return
                    // false.
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Record the list click for motion tracking
            MotionCollector.getInstance()
                    .putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "ListClick",
                            position + "," + id + view.getId(),
                            adapterView.getResources().getResourceEntryName(adapterView.getId())));
            if (hasCamera) {
                // The header takes row 0, so rows shift by one: row 0 becomes -1 (camera) and row
                // 1 becomes adapter item 0.
                position--;

                if (position == -1) {
                    // With 10 or more selected, a toast is shown instead of starting the camera.
                    if (mSelectedResources.size() < 10) {
                        // Pauses the preview before the camera app opens.
                        mCameraPreview.onPause();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Names the file "IMG_" plus a yyyyMMdd_HHmmss local timestamp and ".jpg".
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "IMG_" + timeStamp + ".jpg";
                        // Kept for onActivityResult and onSaveInstanceState; it is null when the
                        // folder could not be created.
                        mFileUri = getOutputMediaFileUri(CAPTURE_IMAGE_BUCKET_NAME, imageFileName);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
                        startActivityForResult(intent, IMAGE_CAPTURE);
                        sendGAView(mViewPrefix, new String[]{ADD_PICTURES, "Camera"});
                    } else {
                        LanretraToast.show(getActivity(), getStringWithoutException(R.string.add_card_resource_max_error));
                    }
                    return;
                }
            }

            // Uses the shifted position when a camera header exists, the raw one otherwise.
            String bucketName = (String) mAdapter.getItem(position);

            showImageSelector(bucketName);
        }

        public void onLoadFinished() {
            // The first load after a scanned capture opens the capture bucket, once.
            if (mSingleScanComplete) {
                // Reset before opening so the capture bucket opens only once per capture.
                mSingleScanComplete = false;
                showImageSelector(CAPTURE_IMAGE_BUCKET_NAME);
            }
        }

        protected void onPause() {
            if (hasCamera) {
                mCameraPreview.onPause();
            }
            // Cleared even without a camera, so the next onResume may schedule again.
            isResumed = false;
        }

        protected void onResume() {
            // isResumed stops a second resume from scheduling another start; the preview starts
            // 300 ms later.
            if (!isResumed && hasCamera) {
                mCameraPreview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Not after a pause that came within the 300 ms.
                        if (isResumed)
                            mCameraPreview.onResume();
                    }
                }, 300);
                isResumed = true;
            }
        }

        protected void setHeaderAndItemClickListener(ListView list) {
            Context context = list.getContext();
            PackageManager packageManager = context.getPackageManager();
            // Either a back or a front camera enables the header and the capture path.
            hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            if (hasCamera) {
                // Inflated without a parent; the list becomes its parent through addHeaderView.
                View header = LayoutInflater.from(context).inflate(R.layout.image_directory_item_header, null);
                mCameraPreview = (CameraPreview) header.findViewById(R.id.take_a_photo_preview);
                list.addHeaderView(header);
            }

            list.setOnItemClickListener(this);
        }
    }
}
