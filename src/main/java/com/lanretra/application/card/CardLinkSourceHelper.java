/*
 * Fills the card's source panel (title, description and URL) from the card held by
 * LanretraProvider, and opens the source in a web view when the panel is tapped. The constructor
 * looks up the views once from the root view. update() reads the card by id and runs the title and
 * description setters first, because their results decide how the URL is styled; only then does it
 * attach this object as the panel's click listener. onClick reads the card again by the same id
 * instead of caching it, so it posts whatever the provider holds at tap time.
 */
package com.lanretra.application.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.LanretraUrl;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.activity_events.ShowWebViewEvent;
import com.lanretra.application.json.CardJson;
import com.lanretra.framework.StringHelper;
import com.lanretra.framework.LanretraEventBus;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class CardLinkSourceHelper implements View.OnClickListener {
    private TextView mCardSourceTitleView;
    private TextView mCardSourceDescriptionView;
    private TextView mCardSourceUrlView;
    private View mSourceFrom;
    private View mPanelView;

    /**
     * Taken from the root view; used only to resolve the color resource for a URL shown on its
     * own.
     */
    private final Context mContext;
    private final int mCardId;

    public CardLinkSourceHelper(View rootView, int cardId) {
        mCardSourceTitleView = (TextView) rootView.findViewById(R.id.card_source_title);
        mCardSourceDescriptionView = (TextView) rootView.findViewById(R.id.card_source_description);
        mCardSourceUrlView = (TextView) rootView.findViewById(R.id.card_source_url);
        mPanelView = rootView.findViewById(R.id.card_source_panel);
        mSourceFrom = rootView.findViewById(R.id.card_source_from);
        mContext = rootView.getContext();
        mCardId = cardId;
    }

    /**
     * Returns true only when text was set. An empty or null value leaves the view untouched rather
     * than hiding it, so the visibility set by the layout or an earlier update() stays.
     */
    private boolean updateDescription(String sourceDescription) {
        boolean hasValue = false;
        if (!TextUtils.isEmpty(sourceDescription)) {
            mCardSourceDescriptionView.setText(sourceDescription);
            mCardSourceDescriptionView.setVisibility(View.VISIBLE);
            hasValue = true;
        }
        return hasValue;
    }

    /**
     * Same rule as updateDescription; the two results together decide anyOtherView.
     */
    private boolean updateTitle(String sourceTitle) {
        boolean hasValue = false;
        if (!TextUtils.isEmpty(sourceTitle)) {
            mCardSourceTitleView.setText(sourceTitle);
            mCardSourceTitleView.setVisibility(View.VISIBLE);
            hasValue = true;
        }
        return hasValue;
    }

    /**
     * anyOtherView picks the styling. With a title or description present, the source id is shown
     * plainly. On its own, it also reveals the from label and gets the blue color. Both paths show
     * the id from LanretraUrl.parse, not the raw URL.
     */
    private boolean updateUrl(String sourceUrl, boolean anyOtherView) {
        boolean hasValue = false;
        if (!TextUtils.isEmpty(sourceUrl)) {
            LanretraUrl url = LanretraUrl.parse(sourceUrl);
            if (anyOtherView) {
                mCardSourceUrlView.setText(url.getSourceId());
            } else {
                mSourceFrom.setVisibility(View.VISIBLE);
                mCardSourceUrlView.setTextColor(mContext.getResources().getColor(R.color.lanretra_blue_blur));
                mCardSourceUrlView.setText(url.getSourceId());
            }
            mCardSourceUrlView.setVisibility(View.VISIBLE);
            hasValue = true;
        }
        return hasValue;
    }

    @Override
	public void onClick(View view) {
		System.out.println("d");
		// AOP event
		try {
			// getResourceEntryName throws when the view's id has no resource name, which sends
			// control to the catch below.
			MotionCollector.getInstance().putMotion(
					new MotionVO(System.currentTimeMillis(), this.getClass()
							.getName(), "Click", "", view.getResources()
							.getResourceEntryName(view.getId())));
		} catch (Exception e) {
			// The fallback records the view's text instead of the id name, and only for TextViews;
			// other views go unrecorded.
			if (view instanceof TextView) {
				MotionCollector.getInstance().putMotion(
						new MotionVO(System.currentTimeMillis(), this.getClass()
								.getName(), "TextClick", ((TextView) view)
								.getText().toString(), ""));
			}
		}
		// AOP end

        System.out.println("d");
        switch (view.getId()) {
        case R.id.card_source_panel:
            // If the card is gone from the provider, reading card.source_url throws; the catch
            // below turns the tap into a no-op.
            CardJson card = LanretraProvider.getCard(mCardId);
            try {
                // The second argument is the card id and title, joined with "_".
                LanretraEventBus.getInstance().post(new ShowWebViewEvent(card.source_url,
                        StringHelper.join("_", new String[] { String.valueOf(card.id), card.title })));
            } catch (NullPointerException e) {
                // card is not available
            }
            break;
        }
    }

    public void update() {
        CardJson card = LanretraProvider.getCard(mCardId);
        // A null card from getCard fails on the first field read, and the whole update is skipped.
        try {
            boolean hasTitle = updateTitle(card.source_title);
            boolean hasDescription = updateDescription(card.source_description);
            boolean anyOtherView = hasTitle || hasDescription;
            boolean hasUrl = updateUrl(card.source_url, anyOtherView);
            // Widens hasUrl to mean that any of the three fields is present. Example: title set,
            // description and URL empty gives hasTitle true and hasUrl false, which becomes true
            // here, so the panel still shows.
            hasUrl = hasUrl ? hasUrl : anyOtherView;
            if (hasUrl) {
                mPanelView.setVisibility(View.VISIBLE);
                // The listener is attached only on this path, so a card with no source fields
                // leaves the panel untappable.
                mPanelView.setOnClickListener(this);
            }
        } catch (NullPointerException e) {
            // card is not available
        }
    }
}
