/*
 * Builds a dialog with a single button on top of LanretraDialogFragment. Its Builder keeps a label
 * and a listener. The label goes into the arguments bundle through createBundle. The listener is
 * assigned directly to the new fragment in onBuild. initButtons reads the label back from the
 * bundle and shows the button only when the label is non-empty. A click is first logged to
 * MotionCollector, then passed to the listener and the empty onButtonClicked hook.
 */
package com.lanretra.application.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanretra.android.R;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class LanretraOneButtonDialogFragment extends LanretraDialogFragment implements View.OnClickListener {

    public static final String BUTTON_ARG = "button";

    private OnClickListener mOnClickListener;

    private Button mButtonView;

    public static class Builder extends LanretraDialogFragment.Builder {
        private String mButtonString;
        private OnClickListener mOnClickListener;

        @Override
        protected LanretraDialogFragment createLanretraDialogFragment() {
            return new LanretraOneButtonDialogFragment();
        }

        @Override
        protected void onBuild(LanretraDialogFragment fragment) {
            LanretraOneButtonDialogFragment dialog = (LanretraOneButtonDialogFragment) fragment;
            // The listener is copied onto the instance rather than stored in the bundle, so only
            // this fragment object holds it.
            dialog.mOnClickListener = mOnClickListener;
        }

        public Builder button(String buttonString, OnClickListener onClickListener) {
            this.mButtonString = buttonString;
            this.mOnClickListener = onClickListener;
            return this;
        }
        
        /**
         * Sets only the label; any listener passed earlier through button() is kept.
         */
        public Builder buttonString (String buttonString) {
            this.mButtonString = buttonString;
            return this;
        }

        @Override
        protected Bundle createBundle() {
            Bundle bundle = super.createBundle();
            bundle.putString(LanretraOneButtonDialogFragment.BUTTON_ARG, mButtonString);
            return bundle;
        }
    }

    @Override
    protected void initButtons(View dialogView, Bundle buttonBundle) {
        String buttonString = buttonBundle.getString(BUTTON_ARG);
        mButtonView = (Button) dialogView.findViewById(R.id.btn);

        // A null or empty label hides the button and never attaches the click handler, so onClick
        // cannot fire for it.
        if (TextUtils.isEmpty(buttonString)) {
            mButtonView.setVisibility(View.GONE);
        } else {
            mButtonView.setText(buttonString);
            mButtonView.setVisibility(View.VISIBLE);
            mButtonView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    	
        System.out.println("d");
    	
    	try {
    		// getResourceEntryName throws for a view with no resource id, which sends control to
    		// the catch branch below.
    		MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),getClass().getName(),"Click", "", v.getResources().getResourceEntryName(v.getId())));
    		
		} catch (Exception e) {
			// Views without a resource id are logged by their text instead
			if(v instanceof TextView) {
				MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),getClass().getName(),"TextClick", (((TextView)v).getText()).toString(), ""));
			}
		}	
    	System.out.println("d");
    	
        // Only R.id.btn is handled; clicks from any other view are logged but otherwise ignored.
        switch (v.getId()) {
        case R.id.btn:
            if (mOnClickListener != null) {
                // Passes this fragment, so the listener can dismiss or inspect the dialog.
                mOnClickListener.onClick(this);
            }
            onButtonClicked();
            break;
        }
    }

    private void onButtonClicked() {
    }

    @Override
    protected int getDialogLayout() {
        return R.layout.lanretra_one_button_dialog;
    }

}
