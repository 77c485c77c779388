package com.lanretra.custom_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right that scrolls sideways by drag and fling. Only the views on screen
 * exist; those scrolled off are kept per view type and handed back to the adapter. A tap that no
 * child takes clicks the item under it (setOnItemClickListener).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the first child. */
    private int mFirstPosition;
    /** Where the first child's left edge is in the content, which starts at 0. */
    private int mFirstLeft;
    /** How far the content is scrolled to the left. */
    private int mScrollX;
    /** The largest scroll, known once the last item has been laid out. */
    private int mMaxScrollX = Integer.MAX_VALUE;
    private boolean mDataChanged;
    private boolean mDragging;
    private final SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mScrollX = 0;
            onChanged();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A mostly vertical move is left to the parents (e.g. a vertical list around this one).
            if (!mDragging && Math.abs(distanceX) < Math.abs(distanceY)) {
                return false;
            }
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            mScrollX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mDragging) {
                return false;
            }
            mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            requestLayout();
            return true;
        }
    };

    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's items from the start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mRecycled.clear();
        mScroller.forceFinished(true);
        mFirstPosition = 0;
        mFirstLeft = 0;
        mScrollX = 0;
        mMaxScrollX = Integer.MAX_VALUE;
        mDataChanged = false;
        requestLayout();
    }

    /**
     * This list has no selection.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * This list has no selection.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    /**
     * Without an exact height the list is as high as its first item.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || mAdapter == null
                || mAdapter.getCount() == 0) {
            return;
        }
        View first = getChildCount() > 0 && mFirstPosition == 0 ? getChildAt(0) : null;
        if (first == null) {
            first = mAdapter.getView(0, getRecycled(0), this);
            measureItem(first, heightMeasureSpec);
            recycle(0, first);
        }
        setMeasuredDimension(getMeasuredWidth(), resolveSize(first.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuilt from the first item; the scroll stays where it was. Views of positions
            // the adapter no longer has are dropped.
            for (int i = 0; i < getChildCount() && mFirstPosition + i < mAdapter.getCount(); i++) {
                recycle(mFirstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mMaxScrollX = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        mScrollX = Math.max(0, mScrollX);
        int width = getWidth();

        // Adds items on the right up to the right edge.
        int contentRight = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            contentRight += getChildAt(i).getMeasuredWidth();
        }
        int position = mFirstPosition + getChildCount();
        while (contentRight - mScrollX < width && position < mAdapter.getCount()) {
            contentRight += addItemView(position++, -1).getMeasuredWidth();
        }
        if (position == mAdapter.getCount()) {
            mMaxScrollX = Math.max(0, contentRight - width);
        }
        if (mScrollX >= mMaxScrollX) {
            mScrollX = mMaxScrollX;
            mScroller.forceFinished(true);
        }

        // Adds items on the left down to the left edge.
        while (mFirstLeft - mScrollX > 0 && mFirstPosition > 0) {
            mFirstLeft -= addItemView(--mFirstPosition, 0).getMeasuredWidth();
        }

        // Drops the items now off screen.
        while (getChildCount() > 1 && mFirstLeft + getChildAt(0).getMeasuredWidth() - mScrollX <= 0) {
            View child = getChildAt(0);
            mFirstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycle(mFirstPosition++, child);
        }
        while (getChildCount() > 1) {
            View child = getChildAt(getChildCount() - 1);
            if (contentRight - child.getMeasuredWidth() - mScrollX < width) {
                break;
            }
            contentRight -= child.getMeasuredWidth();
            removeViewInLayout(child);
            recycle(mFirstPosition + getChildCount(), child);
        }

        int childLeft = mFirstLeft - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }

        if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }

    private View addItemView(int position, int index) {
        View child = mAdapter.getView(position, getRecycled(position), this);
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        addViewInLayout(child, index, child.getLayoutParams(), true);
        return child;
    }

    /**
     * An item is as wide as its layout params ask, or as its content; its height follows the
     * params within the list's height.
     */
    private void measureItem(View child, int heightMeasureSpec) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        child.measure(params.width >= 0
                        ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, params.height));
    }

    private View getRecycled(int position) {
        LinkedList<View> views = mRecycled.get(mAdapter.getItemViewType(position));
        return views == null ? null : views.poll();
    }

    private void recycle(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        LinkedList<View> views = mRecycled.get(type);
        if (views == null) {
            views = new LinkedList<View>();
            mRecycled.put(type, views);
        }
        views.add(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragging = false;
        }
        // Every touch feeds the scrolling, whichever child it lands on.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes the touch from the children once it has become a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragging;
    }

    /**
     * Gets the touches no child took: a tap there clicks the item under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                    int position = mFirstPosition + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
        }
        return true;
    }
}
