package com.lanretra.application.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.events.activity_events.ShowFragmentEvent;
import com.lanretra.application.events.activity_events.ShowUserEvent;
import com.lanretra.application.events.activity_events.ShowWebViewEvent;
import com.lanretra.framework.LanretraEventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns parts of a TextView's text into links. "@username" opens the user, a "webview:" link opens
 * the page in the app, any other scheme (e.g. "mailto:") goes to the app that views it. A match
 * inside a link added before is left alone, so add user links first, then e-mails, then web urls.
 */
public class LanretraLinkify {

    private static final String USER_SCHEME = "user:";
    private static final String WEBVIEW_SCHEME = "webview:";
    /** "@name" not preceded by a character of an e-mail's local part. */
    private static final Pattern USER_PATTERN = Pattern.compile("(?<![\\w.%+-])@(\\w+)");

    public static class TextStyle {
        public int color;
        public boolean underline;

        /** Links of the card screen: blue, not underlined. */
        public static TextStyle createCardShowLinkStyle(Context context) {
            TextStyle style = new TextStyle();
            style.color = context.getResources().getColor(R.color.lanretra_blue);
            style.underline = false;
            return style;
        }
    }

    public static void addUserLinks(TextView view) {
        addSpans(view, USER_PATTERN, 1, USER_SCHEME, null);
    }

    /** Links each match of pattern to scheme + the matched text, drawn in style. */
    public static void addLinks(TextView view, Pattern pattern, String scheme, TextStyle style) {
        addSpans(view, pattern, 0, scheme, style);
    }

    private static void addSpans(TextView view, Pattern pattern, int group, String scheme, TextStyle style) {
        SpannableString text = SpannableString.valueOf(view.getText());
        Matcher m = pattern.matcher(text);
        boolean added = false;
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), ClickableSpan.class).length > 0) {
                continue;
            }
            text.setSpan(new LinkSpan(scheme + m.group(group), style), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            added = true;
        }
        if (added) {
            view.setText(text);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static class LinkSpan extends ClickableSpan {
        private final String mUrl;
        private final TextStyle mStyle;

        LinkSpan(String url, TextStyle style) {
            mUrl = url;
            mStyle = style;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.startsWith(USER_SCHEME)) {
                String username = mUrl.substring(USER_SCHEME.length());
                LanretraEventBus.getInstance().post(new ShowUserEvent(username, ShowFragmentEvent.Type.ADD));
            } else if (mUrl.startsWith(WEBVIEW_SCHEME)) {
                String url = mUrl.substring(WEBVIEW_SCHEME.length());
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                LanretraEventBus.getInstance().post(new ShowWebViewEvent(url, url));
            } else {
                widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (mStyle != null) {
                ds.setColor(mStyle.color);
                ds.setUnderlineText(mStyle.underline);
            }
        }
    }
}
