package com.lanretra.application.add_card.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.lanretra.android.R;
import com.lanretra.application.data.Resource;
import com.lanretra.custom_view.LanretraToast;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.ScreenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid cells of items that can be selected as card resources. Each item view is tagged
 * with its item and shows the selection through the selected state of its R.id.resource_selection
 * view (a grid resets the item view's own state when it lays it out). The selection is a list of
 * Resources, which subclasses map to and from items.
 */
public abstract class AbsGridResourceAdapter<T> extends ArrayAdapter<T> {

    /**
     * A card takes at most this many resources.
     */
    private static final int MAX_SELECTION_COUNT = 10;

    /**
     * Changed in place, so a list passed in by the caller sees every toggle.
     */
    protected final List<Resource> mSelectedResources;
    private final int mItemSize;

    /**
     * Starts with nothing selected.
     */
    public AbsGridResourceAdapter(Context context, int columnCount, List<T> items) {
        this(context, columnCount, items, new ArrayList<Resource>());
    }

    /**
     * Cells are square, one column of the screen width wide.
     */
    public AbsGridResourceAdapter(Context context, int columnCount, List<T> items, List<Resource> selectedResources) {
        super(context, 0, items);
        mSelectedResources = selectedResources;
        mItemSize = ScreenHelper.getWidth(context) / columnCount;
    }

    /**
     * @return the selected resource that stands for the item, or null when it is not selected.
     */
    protected abstract Resource findSelectedResourceFromItem(T item);

    protected abstract int getLayoutResource();

    /**
     * @return the resource to put in the selection when the item gets selected.
     */
    protected abstract Resource getResourceToAdd(T item);

    /**
     * Binds the item at the position to the view. The view's tag already holds the item.
     */
    protected abstract void updateView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getLayoutResource(), parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
        }
        T item = getItem(position);
        convertView.setTag(item);
        updateView(position, convertView);
        LanretraViewTager.findViewByIdInTag(convertView, R.id.resource_selection).setSelected(isSelected(item));
        return convertView;
    }

    public boolean isSelected(T item) {
        return findSelectedResourceFromItem(item) != null;
    }

    /**
     * Toggles the item at the position in the selection only; no view is redrawn.
     *
     * @return whether the selection changed.
     */
    protected boolean toggleSelection(int position) {
        return toggle(getItem(position));
    }

    /**
     * Toggles the item the view is tagged with and updates the view's selection mark.
     *
     * @return whether the selection changed.
     */
    @SuppressWarnings("unchecked")
    protected boolean toggleSelection(View container) {
        T item = (T) container.getTag();
        boolean changed = toggle(item);
        LanretraViewTager.findViewByIdInTag(container, R.id.resource_selection).setSelected(isSelected(item));
        return changed;
    }

    /**
     * Selecting beyond MAX_SELECTION_COUNT is refused with a toast.
     */
    private boolean toggle(T item) {
        Resource selected = findSelectedResourceFromItem(item);
        if (selected != null) {
            mSelectedResources.remove(selected);
            return true;
        }
        if (mSelectedResources.size() >= MAX_SELECTION_COUNT) {
            LanretraToast.show(getContext(), getContext().getString(R.string.add_card_resource_max_error));
            return false;
        }
        mSelectedResources.add(getResourceToAdd(item));
        return true;
    }
}
