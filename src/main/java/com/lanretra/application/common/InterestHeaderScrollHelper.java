package com.lanretra.application.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Leaves room at the top of a list for an interest header that floats over it: the list starts
 * with a spacer as tall as the header. The header's owner reports the header's height.
 */
public class InterestHeaderScrollHelper {

    public interface OnHeaderHeightChangeListener {
        void onHeaderHeightChanged(int oldHeight, int height);
    }

    private final View mSpacer;

    /** Adds the spacer, empty until a height is reported; call it before the list gets its adapter. */
    public InterestHeaderScrollHelper(ListView list) {
        mSpacer = new View(list.getContext());
        mSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(mSpacer, null, false);
    }

    public void onHeaderHeightChanged(int oldHeight, int height) {
        mSpacer.getLayoutParams().height = height;
        mSpacer.requestLayout();
    }
}
