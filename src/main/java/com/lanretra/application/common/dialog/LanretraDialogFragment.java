package com.lanretra.application.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanretra.android.R;

/**
 * Base of the app's dialogs: a title, an optional rule under it, and the content of
 * getDialogLayout. Everything shown comes from the arguments a Builder makes, so a re-created
 * dialog shows the same; listeners are kept only on the instance the Builder built.
 */
public abstract class LanretraDialogFragment extends DialogFragment {

    public static final String TITLE_ARG = "title";
    public static final String TOP_HR_VISIBLE_ARG = "top_hr_visible";

    public interface OnClickListener {
        void onClick(LanretraDialogFragment dialog);
    }

    public abstract static class Builder {
        private String mTitle;
        private boolean mTopHrVisible = false;

        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder topHrVisible(boolean visible) {
            this.mTopHrVisible = visible;
            return this;
        }

        /** The arguments of the dialog; subclasses add their own to it. */
        protected Bundle createBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(TITLE_ARG, mTitle);
            bundle.putBoolean(TOP_HR_VISIBLE_ARG, mTopHrVisible);
            return bundle;
        }

        protected abstract LanretraDialogFragment createLanretraDialogFragment();

        /** Hands what is not kept in the arguments, such as listeners, to the new dialog. */
        protected void onBuild(LanretraDialogFragment fragment) {
        }

        public LanretraDialogFragment build() {
            LanretraDialogFragment fragment = createLanretraDialogFragment();
            fragment.setArguments(createBundle());
            onBuild(fragment);
            return fragment;
        }
    }

    /** A title, the rule and a row of negative and positive buttons. */
    protected int getDialogLayout() {
        return R.layout.lanretra_dialog;
    }

    /** Dialogs with buttons label and wire them here from the arguments. */
    protected void initButtons(View dialogView, Bundle buttonBundle) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout has its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(getActivity()).inflate(getDialogLayout(), null);
        dialog.setContentView(dialogView);
        initButtons(dialogView, getArguments());
        onDialogCreated(dialog);
        return dialog;
    }

    /**
     * Shows the title, hidden when empty, and the rule under it. Subclasses fill their content.
     */
    public void onDialogCreated(Dialog dialog) {
        Bundle args = getArguments();
        String title = args.getString(TITLE_ARG);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.top_hr).setVisibility(args.getBoolean(TOP_HR_VISIBLE_ARG) ? View.VISIBLE : View.GONE);
    }
}
