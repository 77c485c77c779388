package com.lanretra.custom_view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanretra.android.R;

/**
 * A popup list that drops down from an anchor view: set the adapter, the click listener and the
 * anchor, then show. Unless a content width is set, the list is as wide as the anchor.
 */
public class LanretraDropdownWindow extends PopupWindow {

    private final ListView mListView;
    private View mAnchorView;
    private int mContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mAllowScrollingAnchorParent;

    public LanretraDropdownWindow(Context context) {
        super(context);
        mListView = new ListView(context);
        // Click recorders name the list by its resource id.
        mListView.setId(R.id.lanretra_dropdown_list);
        setContentView(mListView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Divides the rows with a line of the given colour; set its height after this.
     */
    public void setDivider(int color) {
        mListView.setDivider(new ColorDrawable(color));
    }

    public void setDividerHeight(int height) {
        mListView.setDividerHeight(height);
    }

    public void setBackgroundResource(int resId) {
        setBackgroundDrawable(mListView.getResources().getDrawable(resId));
    }

    public void setContentWidth(int width) {
        mContentWidth = width;
    }

    /**
     * A modal window takes the focus, so touches and keys go to it until it is dismissed.
     */
    public void setModal(boolean modal) {
        setFocusable(modal);
    }

    /**
     * When allowed, show() first asks the anchor's parents to scroll so the whole list fits below
     * the anchor.
     */
    public void setAllowScrollingAnchorParent(boolean allow) {
        mAllowScrollingAnchorParent = allow;
    }

    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
    }

    public void show() {
        setWidth(mContentWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? mAnchorView.getWidth() : mContentWidth);
        if (mAllowScrollingAnchorParent) {
            mListView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mAnchorView.getRootView().getHeight(), View.MeasureSpec.AT_MOST));
            mAnchorView.requestRectangleOnScreen(new Rect(0, 0, getWidth(),
                    mAnchorView.getHeight() + mListView.getMeasuredHeight()), true);
        }
        showAsDropDown(mAnchorView);
    }
}
