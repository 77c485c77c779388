/*
 * Shows an alert with a message and a link taken from the fragment arguments, and offers "Update"
 * and "Close" buttons. One shared listener handles both buttons. It records every press to
 * MotionCollector. Only the positive button acts: it opens the stored URL in a viewing activity
 * and then finishes the host activity. The URL is read in onCreateDialog, so the listener depends
 * on that method having run first.
 */
package com.lanretra.application.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanretra.android.R;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class CheckAppUpdateDialogFragment extends DialogFragment {

	private static String MESSAGE = "message";
	private static String URL = "url";
	private String mUrl = null;

	/**
	 * Shared by both buttons; "Close" falls through the switch, so it only logs and lets the
	 * dialog close.
	 */
	final OnClickListener mListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			// Logs the button index (for example DialogInterface.BUTTON_NEGATIVE for "Close")
			// before any action, so every press is recorded.
			MotionCollector.getInstance().putMotion(new MotionVO(
					System.currentTimeMillis(), getClass().getName(),
					"AlertDialogClick", String.valueOf(which), ""));
            
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        			startActivity(i);
        			// Finishes the host activity after handing the URL to another activity, which
        			// leaves the update screen in the foreground.
        			getActivity().finish();
                    break;
                }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the light Holo alert style before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Holo_AlertDialog_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	Bundle args = getArguments();
    	builder.setMessage(args.getString(MESSAGE));
        // Kept in a field because the listener runs later, outside this method, and has no other
        // access to the arguments.
        mUrl = args.getString(URL);
        builder.setNegativeButton("Close", mListener );
        builder.setPositiveButton("Update", mListener);
    	AlertDialog dialog = builder.create();
    	
    	return dialog;
    }
}
