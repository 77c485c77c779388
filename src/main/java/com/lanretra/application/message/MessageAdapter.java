/*
 * Binds chat rows from a cursor into three kinds of list rows: the current user's messages, other
 * users' messages with avatar and name, and date dividers. A row's kind comes from its type
 * column. For messages it also depends on the sender id of the message that LanretraProvider
 * returns for the row's preview and message ids. newView picks the layout for that kind and
 * bindView fills it. Sender profiles live in a map keyed by user id, which setUsers rebuilds, and
 * binding peeks at the previous row to tighten spacing between consecutive own messages.
 */
package com.lanretra.application.message;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.cursor.MessageCursor;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraProvider;
import com.lanretra.application.events.activity_events.ShowFragmentEvent;
import com.lanretra.application.events.activity_events.ShowUserEvent;
import com.lanretra.application.helper.LanretraLinkify;
import com.lanretra.application.json.MessageJson;
import com.lanretra.application.json.MessageUserJson;
import com.lanretra.framework.CloudinaryUrl;
import com.lanretra.framework.DipPixelHelper;
import com.lanretra.framework.FormatHelper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.evnetlistener.ListItemOnClickFactory;
import org.cerberus.scenario.MotionVO;

public class MessageAdapter extends CursorAdapter {
    /**
     * Constants 0 to 2 are the view type ids the list recycles rows by; they must stay below
     * getViewTypeCount.
     */
    private static final int ITEM_VIEW_TYPE_MY_MESSAGE = 0;
    private static final int ITEM_VIEW_TYPE_OTHERS_MESSAGE = 1;
    private static final int ITEM_VIEW_TYPE_DATE_DIVIDER = 2;

    /**
     * Formats send times as hour and minute with an AM/PM marker, so a message created at 14:05
     * shows as "2:05 PM" in an English locale.
     */
    private static final DateFormat MESSAGE_SEND_DATE_FORMAT = new SimpleDateFormat("h:mm a");
    private final LayoutInflater mInflater;

    /**
     * Sender profiles by user id, read when binding others' messages; initUsers makes it non-null
     * from construction on.
     */
    private SparseArray<MessageUserJson> mUsers;
    /**
     * Column indexes are looked up once from the cursor given to the constructor, so a later
     * cursor must have the same column layout; a missing column gives -1.
     */
    private int mIdIndex;
    private int mMessagePreviewIdIndex;
    private int mTypeIndex;
    private int mDataIndex;
    private final View.OnLongClickListener mMessageLongClickListener;
    /**
     * Compared with each message's user_id to split own messages from others'.
     */
    private int myUserId;

    public MessageAdapter(Context context, Cursor c, List<MessageUserJson> users,
                          final View.OnLongClickListener messageLongClickListener) {
        // Passing false turns off auto-requery, so the adapter does not requery the cursor by
        // itself when its content changes.
        super(context, c, false);

        mInflater = LayoutInflater.from(context);
        mIdIndex = c.getColumnIndex("_id");
        mMessagePreviewIdIndex = c.getColumnIndex("preview_id");
        mTypeIndex = c.getColumnIndex("type");
        mDataIndex = c.getColumnIndex("data");
        myUserId = LanretraInstanceData.getCurrentUserID(context);
        mMessageLongClickListener = messageLongClickListener;

        // A null user list leaves the map empty, and every other-user row then shows no name.
        initUsers(users);
    }

    /**
     * FAKE_MESSAGE and MESSAGE rows are split by sender. Every other row type becomes a date
     * divider. Each call loads the message through LanretraProvider.
     */
    private int getItemViewType(Cursor cursor) {
        int type = cursor.getInt(mTypeIndex);
        MessageCursor.Type rowType = MessageCursor.Type.fromInt(type);

        switch (rowType) {
            case FAKE_MESSAGE:
            case MESSAGE:
                MessageJson json = getMessageJsonFromCursor(cursor);

                if (json.user_id == myUserId) {
                    return ITEM_VIEW_TYPE_MY_MESSAGE;
                }

                return ITEM_VIEW_TYPE_OTHERS_MESSAGE;
            default:
                return ITEM_VIEW_TYPE_DATE_DIVIDER;
        }
    }

    /**
     * Reads the ids from the current row and asks LanretraProvider for the message, so the cursor
     * must be positioned on a message row.
     */
    private MessageJson getMessageJsonFromCursor(Cursor cursor) {
        int messageId = cursor.getInt(mIdIndex);
        int previewId = cursor.getInt(mMessagePreviewIdIndex);

        return LanretraProvider.getMessage(previewId, messageId);
    }

    private void initUsers(List<MessageUserJson> users) {
        mUsers = new SparseArray<MessageUserJson>();

        if (users != null) {
            for (MessageUserJson user : users) {
                // A repeated id keeps the last user, since SparseArray.put replaces the entry.
                mUsers.put(user.id, user);
            }
        }
    }

    private boolean isPreviousMine(Cursor cursor) {
        // On the first row moveToPrevious fails and leaves the cursor before the first row, so the
        // result is false.
        boolean prevMine = cursor.moveToPrevious() && getItemViewType(cursor) == ITEM_VIEW_TYPE_MY_MESSAGE;
        // Moves back to the row being bound in both cases, which bindView needs for reading this
        // row's columns and for the isLast check that follows.
        cursor.moveToNext();
        return prevMine;
    }

    /**
     * Inflates the others' layout and attaches one shared click handler to the avatar and name;
     * the handler reads the username from the tapped view's tag, which each bind rewrites, so a
     * recycled view opens its current sender.
     */
    private View newOthersMessageView(ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.message_others, parent, false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("d");
                try {
                    // Records the tap with the view's resource entry name; if that lookup throws,
                    // a tapped TextView is recorded by its text instead.
                    MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(), "Click",
                            "", v.getResources().getResourceEntryName(v.getId())));
                } catch (Exception e) {
                    if (v instanceof TextView) {
                        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(), "TextClick",
                                ((TextView) v).getText().toString(), ""));
                    }
                }

                System.out.println("d");
                String username = (String) v.getTag(R.id.username);

                // The tag is null when the sender was not in the user map, so nothing is posted.
                if (username != null) {
                    LanretraEventBus.getInstance().postAsync(new ShowUserEvent(username, ShowFragmentEvent.Type.ADD));
                }
            }
        };

        ImageView profileImage = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.profile_image);
        // Both views get the same handler wrapped through ListItemOnClickFactory.
        profileImage.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(onClickListener));

        TextView userName = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.user_name);
        userName.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(onClickListener));

        return view;
    }

    /**
     * Only the last row gets the extra bottom padding. Other rows get none, as their layouts have,
     * also when the view was the last row before.
     */
    private void setBottomPaddingIfLast(View view, Cursor cursor, int dp) {
        if (cursor.isLast()) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), DipPixelHelper.getPixel(view.getContext(), dp));
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
        }
    }

    private void updateDateDividerView(Cursor cursor, View view) {
        // Divider rows carry their display text ready-made in the data column.
        String date = cursor.getString(mDataIndex);
        TextView textView = ((TextView) LanretraViewTager.findViewByIdInTag(view, R.id.date));
        textView.setText(date);
    }

    private void updateMessageViewLink(TextView messageView) {
        // User links are added first, then email addresses as mailto: links and web URLs with a
        // webview: prefix, both underlined in the view's default text color.
        LanretraLinkify.addUserLinks(messageView);

        LanretraLinkify.TextStyle style = new LanretraLinkify.TextStyle();
        style.color = messageView.getTextColors().getDefaultColor();
        style.underline = true;

        LanretraLinkify.addLinks(messageView, Patterns.EMAIL_ADDRESS, "mailto:", style);
        LanretraLinkify.addLinks(messageView, Patterns.WEB_URL, "webview:", style);
    }

    private void updateMyMessageView(Cursor cursor, View view) {
        MessageJson message = getMessageJsonFromCursor(cursor);

        // Every bind resets the top padding, so a recycled view does not keep the spacing of the
        // row it showed before.
        updateMyViewTopPadding(cursor, view);

        TextView messageView = ((TextView) LanretraViewTager.findViewByIdInTag(view, R.id.message));
        messageView.setText(message.content);
        updateMessageViewLink(messageView);
        messageView.setOnLongClickListener(mMessageLongClickListener);
        // Stores the raw content under R.id.message, apart from the displayed text that now
        // carries link spans.
        messageView.setTag(R.id.message, message.content);

        TextView timeView = ((TextView) LanretraViewTager.findViewByIdInTag(view, R.id.time));
        Date msgSendDate = FormatHelper.getDate(message.created_at);
        String sendTime = MESSAGE_SEND_DATE_FORMAT.format(msgSendDate);
        timeView.setText(sendTime);
    }

    private void updateMyViewTopPadding(final Cursor cursor, View view) {
        // 9dp when the row above is also mine, 10dp otherwise, so consecutive own messages sit one
        // dp closer.
        int topPadding = isPreviousMine(cursor)
                ? DipPixelHelper.getPixel(view.getContext(), 9.0F)
                : DipPixelHelper.getPixel(view.getContext(), 10.0F);

        view.setPadding(view.getPaddingLeft(), topPadding,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private void updateOthersMessageView(Cursor cursor, View view) {
        MessageJson message = getMessageJsonFromCursor(cursor);
        // The sender can be missing from the user map, and then the row shows no avatar or name
        // and taps on them open nobody.
        MessageUserJson user = mUsers.get(message.user_id);

        if (user != null) {
            ImageView profileImage = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.profile_image);
            profileImage.setTag(R.id.username, user.username);
            // The layout width serves as both width and height of the requested image, so the
            // avatar is fetched square.
            int width = profileImage.getLayoutParams().width;
            String url = CloudinaryUrl.getMidQualityUrl(user.profile_image_url, width, width);
            LanretraPicasso.with(view.getContext()).load(url, R.drawable.user_profile_image_50x50)
                    .placeholder(R.color.grey_hex_f0).into(profileImage);

            TextView userName = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.user_name);
            userName.setTag(R.id.username, user.username);
            userName.setText(user.username);
        } else {
            ImageView profileImage = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.profile_image);
            // Tags and image are reset so a recycled view shows the default avatar and cannot open
            // the previous sender.
            profileImage.setTag(R.id.username, null);
            LanretraPicasso.with(view.getContext()).load(null, R.drawable.user_profile_image_50x50).into(profileImage);

            TextView userName = (TextView) LanretraViewTager.findViewByIdInTag(view, R.id.user_name);
            userName.setTag(R.id.username, null);
            userName.setText(null);
        }

        Date msgSendDate = FormatHelper.getDate(message.created_at);
        OtherMessageView messageView = (OtherMessageView) LanretraViewTager.findViewByIdInTag(view, R.id.message_);
        messageView.setMessage(message.content);
        messageView.setTime(MESSAGE_SEND_DATE_FORMAT.format(msgSendDate));
        messageView.setOnLongClickListener(mMessageLongClickListener);
        messageView.setTag(R.id.message, message.content);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        switch (getItemViewType(cursor)) {
            case ITEM_VIEW_TYPE_MY_MESSAGE:
                updateMyMessageView(cursor, view);
                break;
            case ITEM_VIEW_TYPE_OTHERS_MESSAGE:
                updateOthersMessageView(cursor, view);
                break;
            case ITEM_VIEW_TYPE_DATE_DIVIDER:
                updateDateDividerView(cursor, view);
                break;
            default:
                break;
        }

        // Runs after the type-specific update, which on own rows changes only the top padding, so
        // the bottom value set here is kept.
        setBottomPaddingIfLast(view, cursor, 10);
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position before it is classified.
        return getItemViewType((Cursor) getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view type constants, three.
        return 3;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        switch (getItemViewType(cursor)) {
            case ITEM_VIEW_TYPE_MY_MESSAGE:
                return mInflater.inflate(R.layout.message_my, parent, false);
            case ITEM_VIEW_TYPE_OTHERS_MESSAGE:
                return newOthersMessageView(parent);
            case ITEM_VIEW_TYPE_DATE_DIVIDER:
                return mInflater.inflate(R.layout.message_date_divider, parent, false);
        }

        // With the shown getItemViewType this is not reached, as it returns only the three
        // constants; it lets the method return a view in every case.
        return mInflater.inflate(R.layout.message_date_divider, parent, false);
    }

    public void setUsers(List<MessageUserJson> users) {
        initUsers(users);
        // Rebinds the rows so names and avatars reflect the new map.
        notifyDataSetChanged();
    }
}
