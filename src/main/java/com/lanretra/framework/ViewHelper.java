package com.lanretra.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHelper {

    /**
     * Sets the view's layout width and height in pixels.
     */
    public static void updateViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Gives the text a shadow; radius and offsets are in dp, the colour is a colour resource.
     */
    public static void updateShadowLayerOffsetByDP(TextView view, float radius, float dx, float dy, int colorResId) {
        updateShadowLayerOffsetByPixel(view,
                DipPixelHelper.getPixel(view.getContext(), radius),
                DipPixelHelper.getPixel(view.getContext(), dx),
                DipPixelHelper.getPixel(view.getContext(), dy),
                colorResId);
    }

    /**
     * Gives the text a shadow; radius and offsets are in pixels, the colour is a colour resource.
     */
    public static void updateShadowLayerOffsetByPixel(TextView view, float radius, float dx, float dy, int colorResId) {
        view.setShadowLayer(radius, dx, dy, view.getResources().getColor(colorResId));
    }
}
