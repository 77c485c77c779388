/*
 * Shows one card's comments as list rows and wires each row for taps. bindView(View, Cursor) looks
 * up each comment in LanretraProvider by card id and comment id, then passes it to bindView(View,
 * CommentJson), which sets the name, top label, like box, spinner, linked text and age, and then
 * loads the profile picture. Row taps and long presses, and taps on a name, go to an optional
 * OnCommentClickListener. Thumbnail and like taps post events on LanretraEventBus instead. newView
 * registers each inflated row's thumbnail in one AdapterImageViewList, so clearAllImages can act
 * on all of them at once.
 */
package com.lanretra.application.card.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.common.adapters.AdapterImageViewList;
import com.lanretra.application.cursor.CommentCursor;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.CommentLikeEvent;
import com.lanretra.application.events.activity_events.ShowFragmentEvent;
import com.lanretra.application.events.activity_events.ShowUserEvent;
import com.lanretra.application.helper.LanretraLinkify;
import com.lanretra.application.helper.LanretraLinkify.TextStyle;
import com.lanretra.application.json.CommentJson;
import com.lanretra.custom_view.LanretraTextView;
import com.lanretra.framework.CloudinaryUrl;
import com.lanretra.framework.FormatHelper;
import com.lanretra.framework.KeyboardHelper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.WeakRunnable;
import com.lanretra.framework.picasso.LanretraPicasso;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.evnetlistener.ListItemOnClickFactory;
import org.cerberus.scenario.MotionVO;

/**
 * Cursor adapter for one card's comments. The cursor gives only each comment's id in column 0, and
 * every row is filled from the CommentJson that LanretraProvider holds for mCardId.
 */
public class CommentListAdapter extends CursorAdapter {
    //////////////////////////////////////////////////////////////////////////////////
    // Interfaces
    public interface OnCommentClickListener {
        /**
         * Receives the id of the comment whose row was tapped; onCommentLongClick receives the
         * same for a long press.
         */
        public void onCommentClick(int comment_id);
        public void onCommentLongClick(int comment_id);
        /**
         * Receives the comment's username when the name in a row is tapped; a thumbnail tap does
         * not come here but posts a ShowUserEvent.
         */
        public void onCommentUsernameClick(String username);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Fields
    private final int mCardId;
    /**
     * Optional. The raise helpers and the name tap check it for null, so taps are dropped while no
     * listener is set.
     */
    private OnCommentClickListener mOnCommentClickListener;
    /**
     * Holds the thumbnail ImageView of every row made by newView, for clearAllImages.
     */
    private AdapterImageViewList mAdapterImageViewList = new AdapterImageViewList();
    /**
     * Loaded from resources on the first bind, then reused for every top comment's name label.
     */
    private Drawable mTopCommentLabelDrawable;


    //////////////////////////////////////////////////////////////////////////////////
    // Constructors
    public CommentListAdapter(Context ctx, int cardId) {
        // Starts with a new CommentCursor and autoRequery false, so the adapter does not requery
        // on its own. The card id never changes and keys every provider lookup.
        super(ctx, new CommentCursor(), false);
        mCardId = cardId;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    public static View newView(Context ctx) {
        // Inflates with a null parent, so the row is not attached to a list here.
        return LayoutInflater.from(ctx).inflate(R.layout.comment_item, null);
    }

    /**
     * Forwards a row tap only when a listener is set; otherwise nothing happens.
     */
    private void raiseOnCommentClick(int comment_id) {
        if(mOnCommentClickListener != null)
            mOnCommentClickListener.onCommentClick(comment_id);
    }

    private void raiseOnCommentLongClick(int comment_id) {
        if(mOnCommentClickListener != null)
            mOnCommentClickListener.onCommentLongClick(comment_id);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    protected static void updateCommentLike(CheckBox likeButton, CommentJson comment) {
        // A count of zero or less shows an empty label rather than a number: 3 likes shows "3" and
        // 0 shows nothing.
        if(comment.likes_count > 0)
            likeButton.setText(String.valueOf(comment.likes_count));
        else
            likeButton.setText("");
        // On a recycled row the checked listener from the earlier bind is still attached, so if
        // this call changes the state it reaches that listener, and a change to checked can run
        // the pop animation.
        likeButton.setChecked(comment.liked);
    }

    private static void updateProfile(View view, CommentJson comment) {
        // A row with no thumbnail view gets no picture and no further work.
        ImageView thumbnail = LanretraViewTager.findViewByIdInTag(view, R.id.thumbnail);
        if(thumbnail == null)
            return;
        final ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        // The image is requested at the thumbnail's layout width and height from its params.
        String url = CloudinaryUrl.getHighQualityUrl(comment.profile_image_url, layoutParams.width, layoutParams.height);
        // Picasso loads the picture asynchronously. The default profile drawable is both the
        // placeholder and the second argument to load.
        LanretraPicasso
                .with(view.getContext())
                .load(url, R.drawable.user_profile_image_50x50)
                .placeholder(R.drawable.user_profile_image_50x50)
                .into(thumbnail);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Protected & Public Methods
    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // Sync cursor with JSON DATA...
        final int commentId = cursor.getInt(0);
        // Column 0 is the comment id. A row whose comment the provider does not hold is left
        // blank, so a recycled view shows nothing, and takes no taps, of the comment it had.
        CommentJson comment = LanretraProvider.getComment(mCardId, commentId);
        view.setVisibility(comment == null ? View.INVISIBLE : View.VISIBLE);
        if(comment == null)
            return;

        // Text, state and listeners are set first; then the picture request starts.
        bindView(view, comment);
        updateProfile(view, comment);
    }

    @SuppressLint("NewApi")
    public void bindView(final View view, final CommentJson comment) {
        // Listeners are set again on every bind because rows are recycled. Each listener captures
        // this bind's comment, so a tap reports that comment's id and not the id of an earlier
        // one.
        view.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("d");
                // Record the click for motion collection
                try {
                    // getResourceEntryName throws when the view has no id resource. In that case a
                    // TextView's text is recorded instead, and other views record nothing.
                    // getClass() here names the anonymous listener class.
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if(v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                raiseOnCommentClick(comment.id);
            }
        }));
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                raiseOnCommentLongClick(comment.id);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        final TextView username = LanretraViewTager.findViewByIdInTag(view, R.id.user_name);
        final TextView content = LanretraViewTager.findViewByIdInTag(view, R.id.comment_content);
        final TextView timeAgo = LanretraViewTager.findViewByIdInTag(view, R.id.time_ago);
        final CheckBox likeButton = LanretraViewTager.findViewByIdInTag(view, R.id.comment_like);
        final ProgressBar progress = LanretraViewTager.findViewByIdInTag(view, R.id.comment_progress);
        // These views are used below without null checks, so the row layout must contain all of
        // them.
        View thumbnailSelector = LanretraViewTager.findViewByIdInTag(view, R.id.thumbnail_selector);

        // A FakeCommentJson shows the spinner, and any other comment hides it, so a recycled row
        // never keeps a spinner from its earlier comment.
        if(comment instanceof CommentJson.FakeCommentJson) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        username.setText(comment.username);

        if(mTopCommentLabelDrawable == null) {
            mTopCommentLabelDrawable = view.getContext().getResources().getDrawable(R.drawable.ad_comment_label_top_xx);
        }
        // A comment that is not top passes null, which clears a label left on the name by an
        // earlier bind.
        Drawable topLabel = comment.is_top ? mTopCommentLabelDrawable : null;

        username.setCompoundDrawablesWithIntrinsicBounds(null, null, topLabel, null);

        updateCommentLike(likeButton, comment);

        // One listener serves the name, thumbnail and like box, and picks the action by the id of
        // the tapped view.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("d");
                // Record the click for motion collection
                try {
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                            getClass().getName(), "Click", "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if(v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(),
                                getClass().getName(), "TextClick", ((TextView) v).getText().toString(), ""));
                    }
                }
                System.out.println("d");
                switch(v.getId()) {
                    case R.id.thumbnail_selector:
                        KeyboardHelper.hide(v.getContext(), v);
                        LanretraEventBus.getInstance().post(new ShowUserEvent(comment.username, ShowFragmentEvent.Type.ADD));
                        break;
                    case R.id.user_name:
                        if(mOnCommentClickListener != null)
                            mOnCommentClickListener.onCommentUsernameClick(comment.username);
                        break;
                    case R.id.comment_like:
                        // The CheckBox has already toggled when onClick runs, so isChecked is the
                        // new state that the event reports.
                        boolean checked = ((CheckBox) v).isChecked();
                        LanretraEventBus.getInstance().post(new CommentLikeEvent(mCardId, comment.id, checked));
                        // Redraws the visible rows, so the like count and check are read again
                        // from the provider's comment data.
                        notifyDataSetChanged();

                        break;
                }
            }
        };

        username.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(clickListener));
        thumbnailSelector.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(clickListener));
        likeButton.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(clickListener));

        // ViewPropertyAnimator.withEndAction needs API 16, so older devices get neither the
        // animation nor the checked listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pop animation when liked
            likeButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if(checked) {
                        // The pivot sits at the right edge, at mid-height. The box grows 10%
                        // toward the left over 150 ms, then shrinks back over 120 ms.
                        button.setPivotX(button.getWidth());
                        button.setPivotY(button.getHeight()/2);
                        button.animate()
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .setDuration(150)
                                .withEndAction(new WeakRunnable<View> (button) {
                                    public void run(View button) {
                                        button.animate()
                                                .scaleX(1.0f)
                                                .scaleY(1.0f)
                                                .setDuration(120);
                                    }
                                });
                    }
                }
            });
        }

        // The text is refined first. User links are then added, then email addresses get mailto:
        // links and web addresses get webview: links, all with the card link style.
        content.setText(LanretraTextView.refineAsLanretraText(comment.content));

        // Linkify
        LanretraLinkify.addUserLinks(content);
        TextStyle textStyle = LanretraLinkify.TextStyle.createCardShowLinkStyle(content.getContext());
        LanretraLinkify.addLinks(content, Patterns.EMAIL_ADDRESS, "mailto:", textStyle);
        LanretraLinkify.addLinks(content, Patterns.WEB_URL, "webview:", textStyle);

        // A comment with no creation time is shown as posted now.
        if(!TextUtils.isEmpty(comment.created_at))
            timeAgo.setText(FormatHelper.getTimeAgoString(view.getContext(), comment.created_at));
        else
            timeAgo.setText(FormatHelper.getTimeAgoString(view.getContext(), System.currentTimeMillis()));
    }

    /**
     * Uses the adapter's own context, not the context of a row.
     */
    public void clearAllImages() {
        mAdapterImageViewList.clearAllImages(mContext);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView runs only when no view can be recycled, so each thumbnail is registered once,
        // not on every bind.
        View view = newView(context);
        ImageView thumbnail = LanretraViewTager.findViewByIdInTag(view, R.id.thumbnail);
        mAdapterImageViewList.addImageView(thumbnail);
        return view;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnCommentClickListener(OnCommentClickListener l) {
        mOnCommentClickListener = l;
    }
}
