package com.lanretra.framework;

import android.graphics.Point;

public class ImageHelper {

    /**
     * Size of an image scaled to the target width, keeping its aspect ratio. Example: 800x600 at
     * width 400 gives 400x300.
     */
    public static Point calculateImageSize(int width, int height, int targetWidth) {
        return new Point(targetWidth, (int) ((long) height * targetWidth / width));
    }
}
