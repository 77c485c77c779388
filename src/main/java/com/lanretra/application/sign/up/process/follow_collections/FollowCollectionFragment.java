/*
 * Hosts the sign-up step where the user follows collections. It embeds an
 * SPFollowCollectionsFragment in R.id.content and passes it the id of the header container and a
 * header height. The continue button hands control back to the host activity. The activity must
 * implement OnContinueCollectionProcessListener, which onAttach enforces. On continue, the click
 * is recorded, the child's followed count is sent as an analytics event, and then the activity is
 * called.
 */
package com.lanretra.application.sign.up.process.follow_collections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.helper.LanretraGoogleAnalyticsHelper;
import com.lanretra.application.sign.LanretraSignFragment;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class FollowCollectionFragment extends LanretraSignFragment {

    // This interface is for Activity side to listen
    public interface OnContinueCollectionProcessListener {

        public void onContinueJoinCollectionProcess();
    }

    /**
     * Assigned in onAttach from the host activity and used only by the continue button.
     */
    private OnContinueCollectionProcessListener mCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // replace rather than add, so running this again does not stack a second child.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, and
        // then the change may not survive a restore.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        Fragment content = new SPFollowCollectionsFragment();
        Bundle args = new Bundle();
        // SPFollowCollectionsFragment.onCreateView reads these two keys to look up the header view
        // and its height.
        args.putInt("header_id", R.id.header_container);
        args.putInt("header_height", getResources().getDimensionPixelSize(R.dimen.sign_up_process_follow_collections_header_height));
        content.setArguments(args);
        trans.replace(R.id.content, content);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so a wrong host fails
            // at attach time, not on the first click.
            mCallback = (OnContinueCollectionProcessListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContinueProcessListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_collection_frame, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to the screen counts again.
        sendGAView("Signup", "Follow_Collections");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button next = (Button) view.findViewById(R.id.continue_bt);
        next.setOnClickListener(onButtonClickListener);
    }

    private final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Record the click for motion collection.
            System.out.println("d");
            try {
                MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
            } catch (Exception e) {
                if (v instanceof TextView) {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), this.getClass().getName(), "TextClick", ((TextView)v).getText().toString(), ""));
                }
            }

            System.out.println("d");

            // If the child fragment is not attached yet, the click does nothing: no analytics
            // event and no continue.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f != null) {
                // The count comes from a provider query in the child, not from adapter state.
                int followedCount = ((SPFollowCollectionsFragment) f).getFollowedCount();
                sendGAEvent(LanretraGoogleAnalyticsHelper.EventAction.CountNumber, LanretraGoogleAnalyticsHelper.EventName.SPFollowedCollections, followedCount);
                mCallback.onContinueJoinCollectionProcess();
            }
        }
    };
}
