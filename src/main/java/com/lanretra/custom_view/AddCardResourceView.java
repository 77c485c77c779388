/*
 * Draws its image and then, once setImageSize has supplied a size and setIsShowTextView has turned
 * the label on, paints that size as white centred text over a translucent black band along the
 * bottom edge. Both setters store their value and call invalidate, so onDraw reads the new state
 * on the next frame. Either setter may be called first, since nothing is painted until both fields
 * are set.
 */
package com.lanretra.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lanretra.framework.DipPixelHelper;

/**
 * A resource thumbnail for the add-card screens. When the size text is on, the resource's pixel
 * size ("640 x 480") is written over the bottom of the image.
 */
public class AddCardResourceView extends ImageView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextBackground = new Paint();
    private boolean mIsShowTextView;
    private String mSizeText;

    public AddCardResourceView(Context context) {
        this(context, null);
    }

    public AddCardResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        // Alpha 0x99 is 153 of 255, about 60% opaque, so the image still shows through under the
        // text.
        mTextBackground.setColor(0x99000000);
    }

    public void setIsShowTextView(boolean isShowTextView) {
        mIsShowTextView = isShowTextView;
        invalidate();
    }

    public void setImageSize(int width, int height) {
        mSizeText = width + " x " + height;
        invalidate();
    }

    public boolean isShowTextView() {
        return mIsShowTextView;
    }

    public String getSizeText() {
        return mSizeText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsShowTextView || mSizeText == null) {
            return;
        }
        int padding = DipPixelHelper.getPixel(getContext(), 4);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // The band is one text line high plus the padding above and below it; for example, with 4
        // px padding, ascent -10, descent 3 and a 100 px view, top = 100 - 13 - 8 = 79.
        float top = getHeight() - (metrics.descent - metrics.ascent) - 2 * padding;
        canvas.drawRect(0, top, getWidth(), getHeight(), mTextBackground);
        // The baseline sits padding plus descent above the bottom, so the lowest glyph parts end
        // exactly padding pixels above the edge.
        canvas.drawText(mSizeText, getWidth() / 2f, getHeight() - padding - metrics.descent, mTextPaint);
    }
}
