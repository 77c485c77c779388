/*
 * Builds a drawable in code that fills its bounds with grey and draws the given title on top in
 * 14sp white text, centred and wrapped inside an 8dp inset. The text paint and the padding are
 * computed once per call and captured by the anonymous drawable. Alpha and colour-filter changes
 * go to both paints, so the fill and the text fade or tint together.
 */
package com.lanretra.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class BitmapHelper {

    private static final int FAKE_COVER_BACKGROUND = 0xff999999;

    /**
     * A stand-in cover for a collection whose image is not ready: the title in white, centred on
     * grey, wrapped to the drawable's width.
     */
    public static Drawable getFakeCollectionDrawable(Context context, final String title) {
        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        final int padding = DipPixelHelper.getPixel(context, 8);

        return new Drawable() {
            private final Paint mBackground = new Paint();

            {
                mBackground.setColor(FAKE_COVER_BACKGROUND);
            }

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                canvas.drawRect(bounds, mBackground);
                int textWidth = bounds.width() - 2 * padding;
                // When the bounds leave no width inside the padding, only the grey fill is drawn.
                if (textWidth <= 0) {
                    return;
                }
                // The layout is rebuilt on every draw, so it always wraps to the current bounds
                // width.
                StaticLayout layout = new StaticLayout(title, textPaint, textWidth,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                canvas.save();
                // Centres the text block vertically; for example, a 40 px layout on a 200 px high
                // drawable starts 80 px below the top.
                canvas.translate(bounds.left + padding, bounds.top + (bounds.height() - layout.getHeight()) / 2);
                layout.draw(canvas);
                // Restoring undoes the translate, so later drawing on the shared canvas is not
                // shifted.
                canvas.restore();
            }

            @Override
            public void setAlpha(int alpha) {
                mBackground.setAlpha(alpha);
                textPaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter filter) {
                mBackground.setColorFilter(filter);
                textPaint.setColorFilter(filter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        };
    }
}
