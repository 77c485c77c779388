/*
 * Shows a dropdown menu of actions for one message conversation and turns the chosen action into
 * an event on LanretraEventBus. The dropdown and its adapter are built on the first
 * showDropdownMenu call and reused. Each call refills the items for the given OptionMenuType and
 * anchors the menu to the tapped view. The click handler reads mMessagePreviewId when an item is
 * chosen, so setMessagePreviewId changes which conversation a later click acts on. Block and
 * unblock look up a user id from the preview id and post nothing when that lookup returns -1.
 */
package com.lanretra.application.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.events.activity_events.ShowMessageUserListEvent;
import com.lanretra.application.events.message.MessageBlockEvent;
import com.lanretra.application.events.message.MessagePreviewDeleteEvent;
import com.lanretra.application.events.message.MessageUnblockEvent;
import com.lanretra.custom_view.LanretraDropdownWindow;
import com.lanretra.framework.DipPixelHelper;
import com.lanretra.framework.LanretraEventBus;
import com.lanretra.framework.LanretraViewTager;

import java.util.ArrayList;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class MessageOptionMenuHelper {
    private MessagePopupMenuAdapter mDropAdapter;
    /**
     * Sent as is in the user list and delete events, and used to look up the user for block and
     * unblock.
     */
    protected int mMessagePreviewId = -1;
    private LanretraDropdownWindow mOptionMenuDropdown;

    public enum OptionMenuType {
        blockUser,
        unblockUser,
        inGroup;
    }

    public MessageOptionMenuHelper(int messagePreviewId) {
        mMessagePreviewId = messagePreviewId;
    }

    /**
     * Clears before adding, so repeated shows never stack items; blockUser and unblockUser each
     * give two items ending with delete, and inGroup gives the user list and leave-group items.
     */
    private void initDropdownOptionMenu(OptionMenuType menuType) {
        mDropAdapter.clear();

        switch (menuType) {
            case blockUser:
                mDropAdapter.add(MenuItem.block);
                mDropAdapter.add(MenuItem.delete);
                break;

            case unblockUser:
                mDropAdapter.add(MenuItem.unblock);
                mDropAdapter.add(MenuItem.delete);
                break;

            case inGroup:
                mDropAdapter.add(MenuItem.userList);
                mDropAdapter.add(MenuItem.leaveGroup);
                break;

            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener mOptionMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Records the click with position, id and view id joined into one string, plus the
            // list's resource entry name.
            MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(),"ListClick", (position+","+id+view.getId()), parent.getResources().getResourceEntryName(parent.getId())));

            // 클릭이 발생하면...
            mOptionMenuDropdown.dismiss();
            // The adapter was filled by the last showDropdownMenu, so the position indexes the
            // items of the menu type shown then.
            MenuItem selectedMenuItem = mDropAdapter.getItem(position);

            switch (selectedMenuItem) {
                case block:
                    int blockedUserId = LanretraInstanceData.getUserIdWithMessageId(mMessagePreviewId);
                    // -1 means no user was found for this preview, and no event is posted.
                    if (blockedUserId != -1) {
                        LanretraEventBus.getInstance().post(new MessageBlockEvent(blockedUserId));
                    }
                    break;

                case unblock:
                    int unblockedUserId = LanretraInstanceData.getUserIdWithMessageId(mMessagePreviewId);
                    if (unblockedUserId != -1) {
                        LanretraEventBus.getInstance().post(new MessageUnblockEvent(unblockedUserId));
                    }
                    break;

                case userList:
                    LanretraEventBus.getInstance().post(new ShowMessageUserListEvent(mMessagePreviewId));
                    break;

                // Leaving a group and deleting a conversation post the same delete event for the
                // preview id.
                case delete:
                case leaveGroup:
                    LanretraEventBus.getInstance().post(new MessagePreviewDeleteEvent(mMessagePreviewId));
                    break;

                default:
                    break;
            }
        }
    };

    public void setMessagePreviewId(int messagePreviewId) {
        mMessagePreviewId = messagePreviewId;
    }

    public void showDropdownMenu(View optionView, OptionMenuType menuType) {
        Context context = optionView.getContext();

        // Setup runs once, so the dropdown and adapter keep the context of the first anchor view.
        if (mOptionMenuDropdown == null) {

            mDropAdapter = new MessagePopupMenuAdapter(context);

            mOptionMenuDropdown = new LanretraDropdownWindow(context);
            mOptionMenuDropdown.setAdapter(mDropAdapter);
            mOptionMenuDropdown.setContentWidth((int) context.getResources().getDimension(
                    R.dimen.message_menu_dropdown_width));
            mOptionMenuDropdown.setModal(true);
            mOptionMenuDropdown.setBackgroundResource(R.drawable.ad_dropdown_menu_dropshadow);
            mOptionMenuDropdown.setAllowScrollingAnchorParent(true);
            mOptionMenuDropdown.setDivider(context.getResources().getColor(R.color.grey_hex_eb));
            mOptionMenuDropdown.setDividerHeight(DipPixelHelper.getPixel(context, 1.0F));
            // The shared listener is set once here and serves every later show.
            mOptionMenuDropdown.setOnItemClickListener(mOptionMenuClickListener);
        }

        initDropdownOptionMenu(menuType);
        mOptionMenuDropdown.setAnchorView(optionView);
        mOptionMenuDropdown.show();
    }

    private class MessagePopupMenuAdapter extends ArrayAdapter<MenuItem> {
        public MessagePopupMenuAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own layout and never uses it.
            super(context, 0, new ArrayList<MenuItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when given; only the label text is rebound per position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.collection_edit_item, null);
            }

            MenuItem item = getItem(position);

            TextView nameTextView = (TextView) LanretraViewTager.findViewByIdInTag(convertView, R.id.collection_edit_text);
            nameTextView.setText(convertView.getContext().getText(item.mMenuStringId));

            return convertView;
        }
    }

    /**
     * Each item carries the string resource shown as its label.
     */
    protected enum MenuItem {
        block(R.string.block),
        unblock(R.string.unblock),
        delete(R.string.delete),
        leaveGroup(R.string.message_leave_group),
        userList(R.string.message_user_list);

        protected final int mMenuStringId;

        MenuItem(int menuStringId) {
            mMenuStringId = menuStringId;
        }
    }
}
