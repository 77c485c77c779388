package com.lanretra.application.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Base of the grid screens. Subclasses set mGrid and mLoadingView in onCreateView. A header given
 * to initHeader floats above the grid: the grid's first row leaves mHeaderHeight for it, and it
 * slides up with that row as the grid scrolls.
 */
public abstract class AbstractGridFragment extends LanretraFragment implements AbsListView.OnScrollListener {

    protected GridView mGrid;
    protected View mLoadingView;
    protected View mHeader;
    protected int mHeaderHeight;

    protected void initHeader(View header, int headerHeight) {
        mHeader = header;
        mHeaderHeight = headerHeight;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGrid.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHeader == null) {
            return;
        }
        // Follows the first row while it shows; once it is gone the header stays out of sight.
        View firstChild = view.getChildAt(0);
        int offset = -mHeaderHeight;
        if (firstVisibleItem == 0 && firstChild != null) {
            offset = Math.max(Math.min(firstChild.getTop(), 0), -mHeaderHeight);
        }
        mHeader.setTranslationY(offset);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
