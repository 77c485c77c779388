/*
 * Drives the ViewPager that pages through a card's resources, resizing the pager to the height of
 * the selected resource. The constructor wires a CardResourceWrapper into the adapter and installs
 * the touch and page listeners. update() must then be called to load the resources from
 * LanretraProvider. On each page change, the page listener reads mResources and mCurrentPosition
 * to size the pager. getTopPosition gives a vertical offset for a pager shorter than the screen.
 */
package com.lanretra.application.card;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.ScreenHelper;

public class CardResourcePagerHelper {
    private final Context mContext;
    private ViewPager mResourceViewPager;
    private CardResourcePagerAdapter mResourceAdapter;

    private final int mScreenWidth;
    private final int mCardId;

    /**
     * Starts empty so the length guard in updateViewPagerSize returns early until update() has
     * loaded something.
     */
    private ResourcesJson[] mResources = new ResourcesJson[0];
    private int mCurrentPosition;

    public CardResourcePagerHelper(FragmentManager fm, View rootView, int cardId, View.OnClickListener contentClickListener) {
        mContext = rootView.getContext();
        mResourceViewPager = (ViewPager) rootView.findViewById(R.id.card_show_pager);

        CardResourceWrapper resourceWrapper = new CardResourceWrapper(fm, contentClickListener);
        mResourceAdapter = new CardResourcePagerAdapter(mContext, cardId, resourceWrapper);
        mResourceViewPager.setAdapter(mResourceAdapter);
        // Stops the parent from intercepting the gesture so horizontal swipes reach the pager.
        // Returning false lets the pager still handle the event itself.
        mResourceViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        mResourceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Renewed on every scroll step so the parent keeps leaving the gesture to the
                // pager while it moves.
                mResourceViewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                updateViewPagerSize();
            }
        });

        mScreenWidth = ScreenHelper.getWidth(mContext);
        mCardId = cardId;
    }

    /**
     * Scales the height to the screen width while keeping the aspect ratio. Float division stops
     * ratios below 1 from truncating to zero. Example: 800x600 on a 1080-wide screen gives 0.75 *
     * 1080 = 810.
     */
    private int getScaledHeight(int originalWidth, int originalHeight) {
        return (int) (((float) originalHeight / (float) originalWidth) * mScreenWidth);
    }

    private void updateViewPagerSize() {
        // Guards against indexing past the array, e.g. the initial empty array at position 0.
        if (mResources.length <= mCurrentPosition) {
            return;
        }
        ResourcesJson imageResource;
        switch (mResources[mCurrentPosition].getType()) {
        case 1001: // image
            imageResource = mResources[mCurrentPosition];
            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                    mScreenWidth, getScaledHeight(imageResource.width, imageResource.height));
            mResourceViewPager.setLayoutParams(layoutParams);
            break;
        // Uses a fixed 480x360 ratio, so a 1080-wide screen gets height 810. Types other than 1001
        // and 1002 leave the layout unchanged.
        case 1002: // video
            android.widget.LinearLayout.LayoutParams videoLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getScaledHeight(480, 360));
            mResourceViewPager.setLayoutParams(videoLayoutParams);
            break;
        }
    }

    public int getCurrentItem() {
        return mResourceViewPager.getCurrentItem();
    }

    int getTopPosition() {
        // Only a pager shorter than the full screen height gets an offset; otherwise 0.
        if (mResourceViewPager.getHeight() < ScreenHelper.getFullHeight(mContext)) {
            Context context = mResourceViewPager.getContext();
            Rect visibleRect = new Rect();
            mResourceViewPager.getLocalVisibleRect(visibleRect);
            // Pager midpoint, minus the hidden top part, minus half the screen, plus getABHeight.
            // Example: height 810, visible top 0, full height 1920 and value 96 give 405 - 0 - 960
            // + 96 = -459.
            int top = (mResourceViewPager.getHeight() / 2) - visibleRect.top - (ScreenHelper.getFullHeight(context) / 2) + ScreenHelper
                    .getABHeight(context);
            return top;
        }
        return 0;
    }

    public void setCurrentItem(int index) {
        mResourceViewPager.setCurrentItem(index);
    }

    void update() {
        CardJson card = LanretraProvider.getCard(mCardId);
        // A null card throws on card.resources and leaves the pager and adapter unchanged.
        try {
            mResources = card.resources;
            // The adapter gets the array even when it is null; only the resizing is skipped for
            // null or empty arrays.
            mResourceAdapter.setResources(mResources);
            if (mResources != null && mResources.length > 0) {
                updateViewPagerSize();
            }
            mResourceAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            // card is not available
        }
    }
}
