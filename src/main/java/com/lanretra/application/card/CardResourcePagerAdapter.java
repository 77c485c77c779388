package com.lanretra.application.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretra.android.R;
import com.lanretra.application.json.ResourcesJson;
import com.lanretra.framework.LanretraViewTager;

/**
 * One page per resource of a card, each filled by the wrapper and tagged with the card id.
 */
public class CardResourcePagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final int mCardId;
    private final AbsCardResourceWrapper mWrapper;
    private ResourcesJson[] mResources = new ResourcesJson[0];

    public CardResourcePagerAdapter(Context context, int cardId, AbsCardResourceWrapper wrapper) {
        mInflater = LayoutInflater.from(context);
        mCardId = cardId;
        mWrapper = wrapper;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A null array counts as no resources.
     */
    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.length;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, since the resources may have changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mInflater.inflate(R.layout.card_resource_page, container, false);
        LanretraViewTager.setCardIdTag(page, mCardId);
        container.addView(page);
        mWrapper.init(position, page, mResources[position]);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Call notifyDataSetChanged afterwards to rebuild the pages.
     */
    public void setResources(ResourcesJson[] resources) {
        mResources = resources;
    }
}
