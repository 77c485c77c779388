/*
 * Shows a card resource in a fixed-size web view with a transparent background. Zoom is off in two
 * places: the page viewport and the wrapper setting. setWebViewFrame sizes the card_image_layout
 * container found in the root view's tags.
 */
package com.lanretra.application.card;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanretra.android.R;
import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.LanretraViewTager;

public class CardResourceWrapper extends AbsCardResourceWrapper {

    public CardResourceWrapper(FragmentManager fm, View.OnClickListener contentClickListener) {
        super(fm, contentClickListener);
    }

    @Override
    protected String getHtmlMeta() {
        // user-scalable=no matches setZoomEnabled(false) in init.
        return "<meta name=\"viewport\" content=\"width=device-width, target-densitydpi=device-dpi, user-scalable=no\" />";
    }

    @Override
    protected String getHtmlStyle() {
        return "";
    }

    @Override
    public void init(int listIndex, View rootView, ResourcesJson resources) {
        super.init(listIndex, rootView, resources);
        setZoomEnabled(false);
    }

    @Override
    public void setWebViewFrame(int width, int height) {
        View rootView = getView();
        // No view means there is nothing to size yet, so the call is dropped.
        if (rootView == null) {
            return;
        }
        FrameLayout web_layout = (FrameLayout) LanretraViewTager.findViewByIdInTag(rootView, R.id.card_image_layout);
        // Width and height are applied as given, replacing any earlier layout params on the
        // container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        web_layout.setLayoutParams(layoutParams);
    }

    @Override
    protected int getWebViewBackgroundColor() {
        return Color.TRANSPARENT;
    }
}
