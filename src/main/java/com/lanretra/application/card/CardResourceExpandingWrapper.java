/*
 * Shows a card resource in a zoomable web view with a black background. It overrides the base
 * wrapper's HTML header and style hooks so the image sits vertically centered inside a block at
 * least one screen tall.
 */
package com.lanretra.application.card;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.ScreenHelper;

public class CardResourceExpandingWrapper extends AbsCardResourceWrapper {

    public CardResourceExpandingWrapper(FragmentManager fm, View.OnClickListener contentClickListener) {
        super(fm, contentClickListener);
    }

    @Override
    protected String getHtmlMeta() {
        return "<meta name=\"viewport\""
                + " content=\"width=device-width,"
                + " target-densitydpi=device-dpi,"
                + " initial-scale=1.0,"
                + " maximum-scale=2.0,"
                + " user-scalable=1\" />";
    }

    @Override
    protected String getHtmlStyle() {
        // %% emits a literal percent sign. top:50% plus a negative margin of half the image height
        // centers the image. Example: image height 600 and full height 1920 give margin-top -300px
        // and a div height of 1920.
        return String.format("<style>"
                + "img {position:relative; top:50%%; margin-top:-%dpx; }"
                + "div {height:%dpx; }"
                + "</style>",
                getImageHeight() / 2, Math.max(ScreenHelper.getFullHeight(getView().getContext()), getImageHeight()));
    }

    @Override
    public void init(int listIndex, View rootView, ResourcesJson resources) {
        super.init(listIndex, rootView, resources);
        setZoomEnabled(true);
    }

    /**
     * Left empty so the frame keeps its layout size, unlike the non-expanding wrapper, which
     * resizes it.
     */
    @Override
    public void setWebViewFrame(int width, int height) {
        // nothing
    }

    @Override
    protected int getWebViewBackgroundColor() {
        return Color.BLACK;
    }
}
