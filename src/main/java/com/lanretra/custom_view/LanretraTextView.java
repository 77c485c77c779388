package com.lanretra.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for text people wrote: plain strings it is given are shown refined as
 * refineAsLanretraText does.
 */
public class LanretraTextView extends TextView {

    public LanretraTextView(Context context) {
        super(context);
    }

    public LanretraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanretraTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text instanceof String ? refineAsLanretraText((String) text) : text, type);
    }

    /**
     * Text as typed, tidied for display: "\r\n" and "\r" become "\n", more than one empty line in a
     * row becomes one, and leading and trailing blanks go. Example: " a\r\n\r\n\r\nb " gives
     * "a\n\nb".
     */
    public static String refineAsLanretraText(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n').replaceAll("\n\\s*\n(\\s*\n)+", "\n\n").trim();
    }
}
