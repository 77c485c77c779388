/*
 * Inflates its layout into itself once and keeps the text and time views, so callers fill a row
 * through setMessage and setTime without looking up children.
 */
package com.lanretra.application.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretra.android.R;

/**
 * Another user's message: the text in a bubble with its send time beside it, at the bottom.
 */
public class OtherMessageView extends LinearLayout {

    private final TextView mMessageView;
    private final TextView mTimeView;

    public OtherMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with attach set to true puts the layout's views under this view, which the
        // findViewById calls below need.
        LayoutInflater.from(context).inflate(R.layout.other_message_view, this, true);
        mMessageView = (TextView) findViewById(R.id.other_message_text);
        mTimeView = (TextView) findViewById(R.id.other_message_time);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setTime(CharSequence time) {
        mTimeView.setText(time);
    }
}
