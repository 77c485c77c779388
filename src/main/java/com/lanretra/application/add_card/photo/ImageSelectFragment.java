/*
 * Builds the selection screen from the fields of a ShowImageSelectEvent, which newInstance stores
 * as arguments and onCreate reads back. onCreateView, onInitActionBar and onZoomClicked all rely
 * on the fields set in onCreate, so onCreate must run first. The adapter gets the same selection
 * list object, so its toggles change what the exit paths post. The done button lives in a custom
 * action bar view and reaches this class through onClick.
 */
package com.lanretra.application.add_card.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.lanretra.android.R;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.data.Resource;
import com.lanretra.application.events.activity_events.BackPressedWithoutPropagationToFragmentEvent;
import com.lanretra.application.events.activity_events.ShowImageSelectEvent;
import com.lanretra.application.events.add_card.BackToImageBucketEvent;
import com.lanretra.application.events.add_card.ImageSelectFinishEvent;
import com.lanretra.framework.LanretraEventBus;

import java.util.ArrayList;

/**
 * Grid of one bucket's images for selection, shown over the bucket list. Taps change the selection
 * list the event carries in place, so the bucket screen shares every change. Back, home/up and done
 * post the selection as BackToImageBucketEvent, which the bucket list takes, then go back to the
 * bucket list; done posts it as ImageSelectFinishEvent too. The zoom button opens its image.
 */
public class ImageSelectFragment extends LanretraFragment implements View.OnClickListener,
        ImageSelectAdapter.OnZoomClickListener {

    /**
     * Sets both the grid's column count and the adapter's, so the two must stay in step.
     */
    private static final int COLUMN_COUNT = 3;

    /**
     * Screen name sent with the "Select" action when the analytics view is reported.
     */
    private String mViewName;
    private String mBucketName;
    private ArrayList<Uri> mImageUris;
    private ArrayList<Resource> mSelectedResources;

    /**
     * The keys here must match the ones onCreate reads.
     */
    public static ImageSelectFragment newInstance(ShowImageSelectEvent event) {
        Bundle args = new Bundle();
        args.putString("view_name", event.viewName);
        args.putString("bucket_name", event.bucketName);
        args.putParcelableArrayList("selected_resources", event.selectedResources);
        args.putParcelableArrayList("image_uris", event.imageUris);

        ImageSelectFragment fragment = new ImageSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every exit, whether back or done, so the bucket list always gets the latest
     * selection.
     */
    private void postSelection() {
        // A copy, because the bucket list empties its own list before adding these.
        LanretraEventBus.getInstance().post(new BackToImageBucketEvent(new ArrayList<Resource>(mSelectedResources)));
    }

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Posts first, so the selection reaches the bucket list whatever super returns; a false
        // result lets the dispatcher pop this screen.
        postSelection();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                postSelection();
                // This event carries the live list, not the copy that postSelection makes.
                LanretraEventBus.getInstance().post(new ImageSelectFinishEvent(mSelectedResources));
                // The dispatcher pops this screen without calling onBackPressed, so the selection
                // is not posted a second time.
                LanretraEventBus.getInstance().post(new BackPressedWithoutPropagationToFragmentEvent());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mViewName = args.getString("view_name");
        mBucketName = args.getString("bucket_name");
        mImageUris = args.getParcelableArrayList("image_uris");
        mSelectedResources = args.getParcelableArrayList("selected_resources");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_select_layout, container, false);
        GridView grid = (GridView) root.findViewById(R.id.image_select_grid);
        grid.setNumColumns(COLUMN_COUNT);
        // The adapter's positions must follow mImageUris' order, because onZoomClicked looks up
        // images by position in that list.
        ImageSelectAdapter adapter = new ImageSelectAdapter(getActivity(), COLUMN_COUNT, mBucketName, mImageUris, mSelectedResources);
        adapter.setOnZoomClickListener(this);
        grid.setAdapter(adapter);
        return root;
    }

    @Override
    public void onZoomClicked(int position) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(mImageUris.get(position), "image/*"));
    }

    @Override
    protected void onInitActionBar(ActionBar ab) {
        super.onInitActionBar(ab);
        // The home icon is hidden and replaced by the up icon and the title, which is the bucket
        // name.
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setTitle(mBucketName);
        showActionbarUpIcon();

        View doneView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_done, null);
        // The done view sits at the right end of the bar, vertically centred.
        ab.setCustomView(doneView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Its id is R.id.done, the id onClick switches on.
        doneView.findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public boolean sendGAView() {
        sendGAView(mViewName, "Select");
        return true;
    }
}
