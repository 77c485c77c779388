/*
 * Binds a cursor of card ids to list rows: column 0 of each row is resolved to a card through
 * LanretraProvider, and getCardType sorts cards into text, image and video types. getItemViewType
 * and newView share that mapping, so a recycled view always has the layout its card needs.
 * bindView tags each view with its card id. Rebinding the same card refreshes only counters,
 * buttons and the image, with no fade; a new card also fills in the title, the content and the
 * media. Image sizes come from mCardWidth, so setCardWidth should run before rows bind. Image
 * views from media layouts are collected for clearAllImages.
 */
package com.lanretra.application.common.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.json.CardJson;
import com.lanretra.custom_view.LanretraTextView;
import com.lanretra.framework.CloudinaryUrl;
import com.lanretra.framework.ImageHelper;
import com.lanretra.framework.ScreenHelper;
import com.lanretra.framework.ViewHelper;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import org.cerberus.evnetlistener.ListItemOnClickFactory;

/**
 * Cursor adapter over a card list. Column 0 of each row holds a card id, and the card itself is
 * read from LanretraProvider. Rows use one of three layouts: text, image or video.
 */
public class CardListAdapter extends CursorAdapter {

    /**
     * Pixel cap on the longer side of a requested image URL. setMaxSize applies it to the download
     * size only, never to the view size.
     */
    public static final int MAX_IMAGE_SIZE = 5 * 1000;

	private static final String TAG = "CardListAdapter";

	/**
	 * These view type values must stay within 0 to NUMBER_OF_VIEW_TYPES - 1, because the list
	 * recycles views by type.
	 */
	private static final int VIEW_TYPE_TEXT = 0;
	private static final int VIEW_TYPE_IMAGE= 1;
    private static final int VIEW_TYPE_VIDEO = 2;
	private static final int NUMBER_OF_VIEW_TYPES = 3;

	private View.OnClickListener mClickListener = null;
    /**
     * Width used to scale image and video views. It stays 0 until setCardWidth is called.
     */
    private int mCardWidth = 0;
    private AdapterImageViewList mAdapterImageViewList;

    private CardListAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
		// Passing false turns off auto-requery, so the adapter only shows new data when it is
		// given a new cursor.
		super(context, cursor, false);
        this.mAdapterImageViewList = new AdapterImageViewList();
		this.mClickListener = listener;
	}

	/**
	 * Queries the provider URI for listKey and wraps the resulting cursor in a new adapter.
	 */
	public static CardListAdapter create(Context context, String listKey, View.OnClickListener listener) {
		Uri uri = LanretraProvider.getCardListUri(listKey);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);

		return new CardListAdapter(context, cursor, listener);
	}

	private void displayImage(String imageUrl, ImageView imageView, boolean isNeedFadeIn) {
        // The URL is stored as a tag on the view before the load starts. The same grey drawable
        // serves as the load's fallback and as the placeholder; only the fade setting differs
        // between the two branches.
        LanretraViewTager.setImageUrl(imageView, imageUrl);
        if (isNeedFadeIn) {
            LanretraPicasso.with(mContext)
                    .load(imageUrl, R.drawable.grey_hex_f0_drawable)
                    .placeholder(R.drawable.grey_hex_f0_drawable)
                    .into(imageView);
        } else {
            LanretraPicasso.with(mContext)
                    .load(imageUrl, R.drawable.grey_hex_f0_drawable)
                    .noFade()
                    .placeholder(R.drawable.grey_hex_f0_drawable)
                    .into(imageView);
        }
	}
	/**
	 * Returns without doing anything if the layout has no image view. Otherwise it sizes the view
	 * from the first resource's dimensions and mCardWidth.
	 */
	private void displayImageCardImage(CardJson card, View view, boolean isNeedFadeIn) {
        ImageView imageView = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.image);
        if (imageView == null) return;

		Point size = ImageHelper.calculateImageSize(card.resources[0].width,
				card.resources[0].height, mCardWidth);

        int maxHeight = ScreenHelper.getHeight(mContext);

        // Caps the view height at the screen height, so a very tall image cannot exceed one
        // screen.
        if (size.y > maxHeight) {
            size.y = maxHeight;
        }

        ViewHelper.updateViewSize(imageView, size.x, size.y);
        // This runs after updateViewSize, so the view keeps its full size and only the requested
        // image is shrunk.
        setMaxSize(size, MAX_IMAGE_SIZE);

        String imageUrl;
        // A URL already built for this card is reused. This skips rebuilding it on later binds,
        // but it also keeps the size from the first build.
        if (card.feed_image_url == null) {
            imageUrl = getImageCardUrl(size, card);
        } else {
            imageUrl = card.feed_image_url;
        }

		displayImage(imageUrl, imageView, isNeedFadeIn);

	}
    /**
     * Video views are scaled from a fixed 480 by 360 size rather than the resource's own
     * dimensions. They show the first resource's thumbnail on a black background.
     */
    private void displayVideoCardImage(CardJson card, View view, boolean isNeedFadeIn) {
        ImageView imageView = (ImageView)LanretraViewTager.findViewByIdInTag(view, R.id.image);
        if (imageView == null) return;

        Point size = ImageHelper.calculateImageSize(480, 360, mCardWidth);

        imageView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));

        ViewHelper.updateViewSize(imageView, size.x, size.y);

        displayImage(card.resources[0].thumbnail_url, imageView, isNeedFadeIn);
    }
	/**
	 * Type 1002 maps to the image layout and 1003 to the video layout. Every other type, including
	 * unknown ones, gets the text layout.
	 */
	private int getCardType(CardJson card) {
		switch (card.getType()) {

            // image card
            case 1002:
                return VIEW_TYPE_IMAGE;
            // video card
            case 1003:
                return VIEW_TYPE_VIDEO;
            default:
                return VIEW_TYPE_TEXT;

		}
	}

	/**
	 * Builds a mid-quality URL for the first resource at the given size. For example, a first
	 * resource ending in "photo.gif" is requested as "photo.jpg".
	 */
	private String getImageCardUrl(Point size, CardJson card) {
		String imageUrl = card.resources[0].url;

        if (isGifImage(imageUrl)) {
            imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf(".gif")) + ".jpg";
        }

        imageUrl = CloudinaryUrl.getMidQualityUrl(imageUrl, size.x, size.y);

        // The result is stored on the card object itself, so displayImageCardImage finds it on the
        // next bind.
        card.feed_image_url = imageUrl;

        return imageUrl;
	}

    private boolean isGifImage(String imageUrl) {
        return (imageUrl.endsWith(".gif")) ? true : false;
    }
	private void registerImageView(View view) {
        ImageView imageView = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.image);
        mAdapterImageViewList.addImageView(imageView);
    }

    /**
     * Scales the point in place so its longer side fits under max_size, then subtracts one more
     * pixel. For example, 6000x3000 with a cap of 5000 gives a ratio of 1.2 and a result of
     * 4999x2499; a point already under the cap is left unchanged.
     */
    private void setMaxSize(Point point, int max_size) {
        float ratio, max = Math.max(point.x, point.y);
        if (max > max_size) {
            ratio = max / max_size;
            point.x = (int)(point.x / ratio) - 1;
            point.y = (int)(point.y / ratio) - 1;
        }
    }
    /**
     * Fills the comment, like, view and clipping counters. The like and clipping counters are also
     * marked selected when the card is liked or clipped.
     */
    private void updateCardMetaInfo(CardJson json, View view) {
        TextView tv;
        tv = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.card_comment_count);
        tv.setText(String.valueOf(json.comments_count));

        tv = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.card_like_count);
        tv.setText(json.likes_count);
        tv.setSelected(json.liked);

        tv = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.card_view_count);
        tv.setText(json.view_count);

        tv = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.card_clipping_count);
        tv.setText(json.clippings_count);
        tv.setSelected(json.clipped);
    }
    /**
     * Switches each button between its active and inactive label, based on the liked and clipped
     * flags.
     */
    private void updateClipAndLikeButtons(CardJson json, View view) {
        Button likeButton = (Button)LanretraViewTager.findViewByIdInTag(view, R.id.card_btn_like);
        Button clipButton = (Button)LanretraViewTager.findViewByIdInTag(view, R.id.card_btn_clip);

        if (json.liked) {
            String text = likeButton.getResources().getString(R.string.liked);
            likeButton.setText(text);
        } else {
            String text = likeButton.getResources().getString(R.string.like);
            likeButton.setText(text);
        }

        if (json.clipped) {
            String text = likeButton.getResources().getString(R.string.clipped);
            clipButton.setText(text);
        } else {
            String text = likeButton.getResources().getString(R.string.clip);
            clipButton.setText(text);
        }
    }
	private void updateContent(View view, CardJson json) {
		LanretraTextView tv = (LanretraTextView) LanretraViewTager.findViewByIdInTag(view, R.id.card_content);

		if (json.hasContent()) {

			tv.setVisibility(View.VISIBLE);

            // Media cards allow 3 lines of summary and text cards allow 10, since the media
            // already takes up most of the row.
            switch (getCardType(json)) {
                case VIEW_TYPE_IMAGE:
                case VIEW_TYPE_VIDEO:
                    tv.setMaxLines(3);
                    break;
                case VIEW_TYPE_TEXT:
                default:
                    tv.setMaxLines(10);
			}

			tv.setText(json.content_summary);

		} else {

			tv.setVisibility(View.GONE);

		}

	}
    private void updateGifIcon(View view, boolean needToAdjustToGif) {
        ImageView iv = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.gif_icon);

        // Note: Right now, there is no gif icon in certain layout.
        if (iv == null) return;

            if (needToAdjustToGif) {

                iv.setVisibility(View.VISIBLE);

            } else {

                iv.setVisibility(View.INVISIBLE);

            }

    }
	private void updateImageCard(CardJson json, View view) {

        displayImageCardImage(json, view, true);
        // The gif icon depends only on whether the first resource URL ends with ".gif". This check
        // is case-sensitive.
        updateGifIcon(view, isGifImage(json.resources[0].url));
        updateImageCount(json, view);

	}
    private void updateImageCount(CardJson json, View view) {
        TextView tvImgCount = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.images_count);

        // No view to update
        if (tvImgCount == null) {
            return;
        }

        // A count appears only when a card has more than one resource; a single image or no
        // resources hides it.
        if (json.resources != null && json.resources.length > 1) {

            tvImgCount.setText(String.valueOf(json.resources.length));
            tvImgCount.setVisibility(View.VISIBLE);
            ViewHelper.updateShadowLayerOffsetByDP(tvImgCount, 1, 0, -1, R.color.grey_hex_33);

        } else {

            tvImgCount.setVisibility(View.INVISIBLE);

        }
    }
	/**
	 * Only image and video cards have media to fill; text cards return without changes.
	 */
	private void updateImageGroup(View view, CardJson json) {

		switch (json.getType()) {
			// image card
			case 1002:
				updateImageCard(json, view);
				break;

            // video card
            case 1003:
                updateVideoCard(json, view);
                break;

			default:
				return;
		}

	}
    /**
     * Used when rebinding the same card. It redraws the image without a fade so the row does not
     * flash, and leaves the gif icon and image count as they are.
     */
    private void updateOnlyImageViewWithoutFade(View view, CardJson json) {
        switch (json.getType()) {
            // image card
            case 1002:
                displayImageCardImage(json, view, false);
                break;
            // video card
            case 1003:
                displayVideoCardImage(json, view, false);
                break;
            default:
                break;
        }
    }
	private void updateTitle(View view, CardJson json) {
		TextView tv = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.title);

		// A card without a title has its title view removed from the layout rather than left
		// blank.
		if (json.hasTitle()) {

			tv.setText(json.title);
			tv.setVisibility(View.VISIBLE);

		} else {

			tv.setVisibility(View.GONE);

		}

	}
    private void updateVideoCard(CardJson json, View view) {
        displayVideoCardImage(json, view, true);
        updateImageCount(json, view);
    }
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        final int CARD_ID_COLUMN = 0;
        // Looks up the card by the id in column 0 and hands it to the card-based bindView.
        CardJson json = LanretraProvider.getCard(cursor.getInt(CARD_ID_COLUMN));
        bindView(view, json);
	}

    public void bindView(View view, CardJson json) {
        // A card missing from the provider leaves the view as it was.
        if (json == null) return;

        // Only when the view was binded by different card, will do the following updating.
        if (LanretraViewTager.getCardIdTag(view) == json.id) {
            updateClipAndLikeButtons(json, view);
            updateCardMetaInfo(json, view);
            updateOnlyImageViewWithoutFade(view, json);
        } else {
            // A different card: the view is re-tagged with the new id, then every field is filled
            // in.
            LanretraViewTager.setCardIdTag(view, json.id);
            updateClipAndLikeButtons(json, view);
            updateCardMetaInfo(json, view);
            updateTitle(view, json);
            updateContent(view, json);
            updateImageGroup(view, json);
        }
    }


	public void clearAllImages(){
		mAdapterImageViewList.clearAllImages(mContext);
	}
	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor)getItem(position);
		// Returns -1 when there is no row at the position, otherwise the card id from column 0.
		if (cursor == null) return -1;
		return cursor.getInt(0);
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		CardJson card = LanretraProvider.getCard(cursor.getInt(0));

		// A card missing from the provider is treated as text, which keeps the type within the
		// declared range.
		if (card == null) return VIEW_TYPE_TEXT;

		return getCardType(card);
	}

	@Override
	public int getViewTypeCount() {
		return NUMBER_OF_VIEW_TYPES;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;

		// The layout is chosen from the same type that getItemViewType reports for this row. The
		// image and video layouts are registered so clearAllImages can reach their image views.
		switch(getItemViewType(cursor.getPosition())) {

		case VIEW_TYPE_TEXT:
			view = inflater.inflate(R.layout.card_deck_text_card, null);
			break;

		case VIEW_TYPE_IMAGE:
			view = inflater.inflate(R.layout.card_deck_image_card, null);
			registerImageView(view);
			break;
            case VIEW_TYPE_VIDEO:
                view = inflater.inflate(R.layout.card_deck_video_card, null);
                registerImageView(view);
                break;

		default:
			view = inflater.inflate(R.layout.card_deck_card, null);
			break;

		}

		// Every layout must contain card_selector, card_btn_like and card_btn_clip, because these
		// lookups are used without null checks. All three route clicks to the single listener
		// given at creation.
		LanretraViewTager.findViewByIdInTag(view, R.id.card_selector).setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mClickListener));

        Button likeButton = (Button)LanretraViewTager.findViewByIdInTag(view, R.id.card_btn_like);
        Button clipButton = (Button)LanretraViewTager.findViewByIdInTag(view, R.id.card_btn_clip);
        likeButton.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mClickListener));
        clipButton.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(mClickListener));

		return view;
	}

    /**
     * Views that are already bound keep their old size until they are bound again.
     */
    public void setCardWidth(int width) {
        mCardWidth = width;
    }

}
