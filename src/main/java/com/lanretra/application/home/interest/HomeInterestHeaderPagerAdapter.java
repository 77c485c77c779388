/*
 * Feeds a ViewPager with interest header cards, one page per HomeInterestHeaderJson. The
 * constructor and setItems turn the JSON array into page data held in mItems. updateViewInfo binds
 * each page from that data: it sets the blurred image, the title and updated-card count, the three
 * card titles and a click handler. Inflated pages are cached by position while attached.
 * instantiateItem reuses a cached page and destroyItem drops it, and setItems rebinds only the
 * pages still cached. getItemPosition reports every page as changed, so a data-set change rebuilds
 * all pages.
 */
package com.lanretra.application.home.interest;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.events.activity_events.ShowInterestEvent;
import com.lanretra.application.json.HomeInterestHeaderJson;
import com.lanretra.custom_view.LanretraTextView;
import com.lanretra.framework.DipPixelHelper;
import com.lanretra.framework.ViewHelper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.util.List;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.evnetlistener.ListItemOnClickFactory;
import org.cerberus.scenario.MotionVO;

public class HomeInterestHeaderPagerAdapter extends PagerAdapter {

    private static final String TAG = HomeInterestHeaderPagerAdapter.class.getSimpleName();
    /**
     * Pixel sizes for 1 dp and 2 dp, computed once from the context in the constructor and reused
     * as text shadow sizes on every bind.
     */
    private final int mTwoDpInPixel;
    private final int mOneDpInPixel;
    /**
     * Position-to-page cache. It holds only pages attached to the container, because
     * instantiateItem adds to it and destroyItem removes from it.
     */
    private SparseArray<View> mViewSparseArray;
    private Context mContext;
    private final LayoutInflater mInflater;
    private HomeInterestHeaderPageData[] mItems;

    public HomeInterestHeaderPagerAdapter(Context context, HomeInterestHeaderJson[] headerJsons) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mOneDpInPixel = DipPixelHelper.getPixel(context, 1);
        mTwoDpInPixel = DipPixelHelper.getPixel(context, 2);
        mViewSparseArray = new SparseArray<View>();
        setItemsFromHomeInterestHeaderJsons(headerJsons);
    }

    private void setItemsFromHomeInterestHeaderJsons(HomeInterestHeaderJson[] headerJsons) {
        // Replaces the whole array, so a shorter input also shrinks getCount. A null array throws
        // here.
        mItems = new HomeInterestHeaderPageData[headerJsons.length];

        for (int i = 0; i < headerJsons.length; i++) {
            mItems[i] = new HomeInterestHeaderPageData(mContext, headerJsons[i]);
        }
    }

    private void updateAllViews(HomeInterestHeaderJson[] headerJsons) {


        // Loops over the new array length. Cached pages at positions past it keep their old
        // content, and positions with no cached page are bound later when instantiateItem runs.
        for (int i = 0; i < headerJsons.length; i++) {
            View pagerView = mViewSparseArray.get(i);
            if (pagerView != null) {
                updateViewInfo(pagerView, i);
            }
        }
    }

    private void updateCardTitles(View pagerView, HomeInterestHeaderPageData data) {
        final List<String> cardTitles = data.cardTitles;

        LanretraTextView titleTextView = (LanretraTextView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.card_title_1);
        // List.get needs at least three card titles. With fewer, a later get throws
        // IndexOutOfBoundsException partway through binding.
        titleTextView.setText(cardTitles.get(0));

        titleTextView.setMaxLines(1);
        ViewHelper.updateShadowLayerOffsetByPixel(titleTextView,
                                                  1,
                                                  0,
                                                  mTwoDpInPixel,
                                                  R.color.transparent_black_percent_40);

        titleTextView = (LanretraTextView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.card_title_2);
        titleTextView.setText(cardTitles.get(1));
        titleTextView.setMaxLines(1);
        ViewHelper.updateShadowLayerOffsetByPixel(titleTextView,
                                                  1,
                                                  0,
                                                  mTwoDpInPixel,
                                                  R.color.transparent_black_percent_40);

        titleTextView = (LanretraTextView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.card_title_3);
        titleTextView.setText(cardTitles.get(2));
        titleTextView.setMaxLines(1);
        ViewHelper.updateShadowLayerOffsetByPixel(titleTextView,
                                    1,
                                    0,
                                    mTwoDpInPixel,
                                    R.color.transparent_black_percent_40);
    }

    private void updateImage(View pagerView, HomeInterestHeaderPageData data) {
        ImageView imageView = (ImageView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.mirrored_image);
        // Loads the blurred image into the mirrored image view without a fade, passing a grey
        // drawable resource along with the URL.
        LanretraPicasso.with(pagerView.getContext())
                .load(data.blurredImageUrl, R.drawable.grey_hex_cc_drawable)
                .noFade().into(imageView);
    }

    private void updateTitle(View pagerView, HomeInterestHeaderPageData data) {
        TextView titleTextView = (TextView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.title);
        titleTextView.setText(data.party.title_in_language);
        ViewHelper.updateShadowLayerOffsetByPixel(titleTextView, 1, 0, mTwoDpInPixel, R.color.transparent_black_percent_60);

        final TextView updateCardCountTextView = (TextView)LanretraViewTager.findViewByIdInTag(pagerView, R.id.updated_card);
        updateCardCountTextView.setText(data.updatedCardsCount);
        ViewHelper.updateShadowLayerOffsetByPixel(updateCardCountTextView, 1, 0, mOneDpInPixel, R.color.transparent_black_percent_40);

    }

    private void updateViewInfo(View pagerView, final int position) {
        final HomeInterestHeaderPageData item = mItems[position];
        View roundView = LanretraViewTager.findViewByIdInTag(pagerView, R.id.round_mask);
        // The listener is replaced on every bind, so a click always uses the item and position
        // captured by the latest bind. It is wrapped by ListItemOnClickFactory before being set on
        // the round mask.
        roundView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                System.out.println("d");
                                                                try {
                                                                    // Records the click with the view's resource entry
                                                                    // name. If that lookup throws, for example for a
                                                                    // view without an id, a TextView records its text
                                                                    // instead and any other view records nothing.
                                                                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                                                                }catch (Exception e){
                                                                    if(v instanceof TextView) {
                                                                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                                                                    }
                                                                }
                                                                System.out.println("d");
                                                                // Two events go out in this order: first one with
                                                                // the interest id and a null second argument, then
                                                                // one carrying the page position.
                                                                LanretraEventBus.getInstance().post(new ShowInterestEvent(item.party.id, null));
                                                                LanretraEventBus.getInstance().post(new HomeInterestHeaderClickEvent(position));
                                                            }
                                                        }));

        updateImage(pagerView, item);

        updateTitle(pagerView, item);

        updateCardTitles(pagerView, item);
    }

    public void clearAllImages() {
    }

    /**
     * @return The number of items available
     */
    @Override
    public int getCount() {
        return mItems.length;
    }

    /**
     * Determines whether a page View is associated with a given object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Instantiate the {@link View} which should be displayed at {@code position}. The cached
     * view for the position is reused, or a new one is inflated, and then filled with the item data.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuse the cached view or inflate a new one.
        View pagerView = mViewSparseArray.get(position);
        if (pagerView == null) {
            // Inflated with attachToRoot false and then added explicitly, so the page is attached
            // exactly once. A cached page is already attached and is not added again.
            pagerView = mInflater.inflate(R.layout.main_interest_header_card, container, false);
            container.addView(pagerView);

            mViewSparseArray.put(position, pagerView);
        }

        // Rebinds even a reused page so it shows the current mItems entry for this position.
        updateViewInfo(pagerView, position);

        return pagerView;
    }

    /**
     * Returning POSITION_NONE makes the ViewPager destroy and instantiate each page again after
     * notifyDataSetChanged, so pages are rebuilt from mItems rather than keeping their old
     * binding.
     */
    @Override
    public int getItemPosition(Object object) {
        //view가 지워졌다가 다시손대지 않고 생성되는것을 막기 위해서 매번새로운것을 만들도록
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Destroy the item from the {@link ViewPager}. In our case this is simply removing the
     * {@link View}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from the container and the cache together, keeping the cache limited to
        // attached pages. A later instantiateItem for this position inflates a fresh page.
        container.removeView((View) object);

        mViewSparseArray.remove(position);
    }

    public void setItems(HomeInterestHeaderJson[] headerJsons) {
        // mItems must be replaced before updateAllViews, because updateViewInfo reads mItems by
        // position. Nothing here calls notifyDataSetChanged, so a change in count reaches the
        // pager only when the caller notifies it.
        setItemsFromHomeInterestHeaderJsons(headerJsons);
        updateAllViews(headerJsons);
    }

}
