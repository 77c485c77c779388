package com.lanretra.application.card;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanretra.android.R;
import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.ScreenHelper;
import com.lanretra.framework.picasso.LanretraPicasso;

/**
 * Fills one resource page of a card. An image (type 1001) is shown in a WebView page, laid out at
 * screen width with the subclass's viewport meta and style, so animated images play. A video
 * (type 1002) shows its thumbnail with a play mark. The same wrapper fills every page; getView
 * and getImageHeight answer for the page of the last init.
 */
public abstract class AbsCardResourceWrapper {

    private final View.OnClickListener mContentClickListener;
    private View mView;
    private int mImageHeight;

    /**
     * The pages need no fragment manager; fm is accepted as the callers pass it.
     */
    public AbsCardResourceWrapper(FragmentManager fm, View.OnClickListener contentClickListener) {
        mContentClickListener = contentClickListener;
    }

    protected abstract String getHtmlMeta();

    protected abstract String getHtmlStyle();

    protected abstract int getWebViewBackgroundColor();

    /**
     * Sizes the frame around the web view of the current page.
     */
    public abstract void setWebViewFrame(int width, int height);

    /**
     * Height in pixels of the image on the current page, scaled to the screen width.
     */
    protected int getImageHeight() {
        return mImageHeight;
    }

    protected View getView() {
        return mView;
    }

    /**
     * Binds the resource to the page. A tap on the page goes to the content click listener, with
     * the page's index in the R.id.card_resource_index tag.
     */
    public void init(int listIndex, View rootView, ResourcesJson resources) {
        mView = rootView;
        rootView.setTag(R.id.card_resource_index, Integer.valueOf(listIndex));
        rootView.setOnClickListener(mContentClickListener);

        WebView webView = (WebView) LanretraViewTager.findViewByIdInTag(rootView, R.id.card_resource_web);
        ImageView thumbnail = (ImageView) LanretraViewTager.findViewByIdInTag(rootView, R.id.card_resource_thumbnail);
        View playView = LanretraViewTager.findViewByIdInTag(rootView, R.id.card_resource_play);

        if (resources.getType() == 1002) {
            webView.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);
            playView.setVisibility(View.VISIBLE);
            LanretraPicasso.with(rootView.getContext()).load(resources.thumbnail_url, R.drawable.grey_hex_f0_drawable)
                    .into(thumbnail);
            return;
        }

        thumbnail.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setTag(R.id.card_resource_index, Integer.valueOf(listIndex));
        webView.setOnClickListener(mContentClickListener);

        // Example: 800x600 on a 1080 px screen gives 1080x810.
        int imageWidth = ScreenHelper.getWidth(rootView.getContext());
        mImageHeight = (int) ((float) resources.height / resources.width * imageWidth);
        setWebViewFrame(imageWidth, mImageHeight);

        webView.setBackgroundColor(getWebViewBackgroundColor());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        String html = "<html><head>" + getHtmlMeta() + getHtmlStyle() + "</head>"
                + "<body style=\"margin:0; padding:0;\"><div><img src=\"" + resources.url + "\" width=\""
                + imageWidth + "\" height=\"" + mImageHeight + "\" /></div></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Turns pinch zoom of the current page's web view on or off, without on-screen zoom buttons.
     */
    protected void setZoomEnabled(boolean enabled) {
        WebView webView = (WebView) LanretraViewTager.findViewByIdInTag(mView, R.id.card_resource_web);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(enabled);
        settings.setBuiltInZoomControls(enabled);
        settings.setDisplayZoomControls(false);
    }
}
