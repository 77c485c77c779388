/*
 * Builds a dialog with a positive and a negative button on top of LanretraDialogFragment. The
 * Builder puts the two labels into the arguments bundle in createBundle. It assigns the two
 * listeners directly to the fragment in onBuild. initButtons shows the buttons only when both
 * labels are non-empty; otherwise it hides the whole button row. In that case the button fields
 * stay null, and the perform methods do nothing. Each click is logged to MotionCollector, routed
 * by view id to its listener, and then passed to an overridable hook.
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

public class LanretraTwoButtonDialogFragment extends LanretraDialogFragment implements View.OnClickListener {

    public static final String NEGATIVE_ARG = "negative";
    public static final String POSITIVE_ARG = "positive";

    private Button mPositiveButton;
    private Button mNegativeButton;

    private OnClickListener mPositiveButtonListener;
    private OnClickListener mNegativeButtonListener;

    public static class Builder extends LanretraDialogFragment.Builder {
        private String mPositiveButtonString;
        private String mNegativeButtonString;
        private OnClickListener mPositiveButtonClickListener;
        private OnClickListener mNegativeButtonClickListener;

        @Override
        protected LanretraDialogFragment createLanretraDialogFragment() {
            return new LanretraTwoButtonDialogFragment();
        }

        @Override
        protected void onBuild(LanretraDialogFragment fragment) {
            LanretraTwoButtonDialogFragment dialog = (LanretraTwoButtonDialogFragment) fragment;
            // Listeners live only on this fragment instance; the labels are the only button data
            // kept in the arguments.
            dialog.mPositiveButtonListener = mPositiveButtonClickListener;
            dialog.mNegativeButtonListener = mNegativeButtonClickListener;
        }

        /**
         * Sets the label and the listener together; positiveString() below changes only the label.
         */
        public Builder positive(String title, OnClickListener onClickListener) {
            this.mPositiveButtonString = title;
            this.mPositiveButtonClickListener = onClickListener;
            return this;
        }

        public Builder negative(String title, OnClickListener onClickListener) {
            this.mNegativeButtonString = title;
            this.mNegativeButtonClickListener = onClickListener;
            return this;
        }
        
        public Builder positiveString (String title) {
            this.mPositiveButtonString = title;
            return this;
        }
        
        public Builder negativeString (String title) {
            this.mNegativeButtonString = title;
            return this;
        }

        @Override
        protected Bundle createBundle() {
            Bundle bundle = super.createBundle();
            // A button whose label was never set is stored as null, and that alone is enough to
            // hide both buttons in initButtons.
            bundle.putString(POSITIVE_ARG, mPositiveButtonString);
            bundle.putString(NEGATIVE_ARG, mNegativeButtonString);
            return bundle;
        }
    }

    @Override
    protected void initButtons(View dialogView, Bundle buttonBundle) {
        String positiveString = buttonBundle.getString(POSITIVE_ARG);
        String negativeString = buttonBundle.getString(NEGATIVE_ARG);

        // Both labels are required: with positive "OK" and negative null, the condition is true
        // and the whole wrapper is hidden, not just the negative button.
        if (TextUtils.isEmpty(positiveString) || TextUtils.isEmpty(negativeString)) {
            View view = dialogView.findViewById(R.id.button_wrapper);
            // The wrapper is looked up by id and may be absent from the layout, so it is
            // null-checked before use.
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            // The fields are assigned only in this branch; they stay null when the buttons are
            // hidden.
            mPositiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
            if (null != mPositiveButton) {
                mPositiveButton.setText(positiveString);
                mPositiveButton.setOnClickListener(this);
            }

            mNegativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
            if (null != mNegativeButton) {
                mNegativeButton.setText(negativeString);
                mNegativeButton.setOnClickListener(this);
            }

        }
    }

    @Override
    public void onClick(View v) {
        System.out.println("d");
        try {
            // Buttons with an id are logged by resource entry name, for example "btn_positive";
            // lookup failures fall back to the text-based record.
            MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),getClass().getName(),"Click", "", v.getResources().getResourceEntryName(v.getId())));
            

        } catch (Exception e) {
            // Views without a resource id are logged by their text instead
            if (v instanceof TextView) {
                MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),getClass().getName(),"TextClick", (((TextView)v).getText()).toString(), ""));
            }
        }
        System.out.println("d");
        // Routes by view id; a view whose id matches neither button is logged but not acted on.
        switch (v.getId()) {
            case R.id.btn_positive:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this);
                }
                
                // Runs after the external listener, so a subclass override sees any state the
                // listener changed.
                onPositiveButtonClicked();
                break;
            case R.id.btn_negative:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(this);
                }
                
                onNegativeButtonClicked();
                break;
        }

    }

    /**
     * Clicks through the view itself, so the logging and listener dispatch in onClick run just as
     * for a tap; does nothing when the buttons were never set up.
     */
    protected void performNegativeButton() {
        if (null != mNegativeButton) {
            mNegativeButton.performClick();
        }
    }

    protected void performPositiveButton() {
        if (null != mPositiveButton) {
            mPositiveButton.performClick();
        }
    }

    /**
     * Empty hook for subclasses; the negative hook below works the same way.
     */
    protected void onPositiveButtonClicked() {
    }

    protected void onNegativeButtonClicked() {
    }

}
