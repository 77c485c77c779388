/*
 * Shows a list of strings in a dialog and reports which row was tapped. The Builder stores the
 * item array in the arguments bundle. It sets the selection listener on the fragment at the moment
 * the fragment is created. When the dialog is created, onDialogCreated reads the array back and
 * binds it to the layout's ListView. It registers the fragment as the item click handler. Each tap
 * is logged to MotionCollector and then forwarded to the listener with the row position.
 */
package com.lanretra.application.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretra.android.R;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;

public class SingleChoiceDialogFragment extends LanretraDialogFragment implements AdapterView.OnItemClickListener {

    private static final String ITEMS = "items";

    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Passes 0 as the layout resource because getView inflates its own item layout; the cast there
     * requires that layout's root to be a TextView.
     */
    private static class SingleChoiceAdapter extends ArrayAdapter<String> {

        public SingleChoiceAdapter(Context context, String[] items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one only when it
            // does not.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lanretra_list_dialog_item, parent, false);
            }
            String item = getItem(position);
            TextView textView = (TextView) convertView;
            textView.setText(item);
            return convertView;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(Dialog dialog, int position);
    }

    public static class Builder extends LanretraDialogFragment.Builder {

        private String[] mItems;
        private OnItemSelectListener mOnItemClickListener;

        @Override
        protected Bundle createBundle() {
            Bundle bundle = super.createBundle();
            bundle.putStringArray(ITEMS, mItems);
            return bundle;
        }

        @Override
        protected LanretraDialogFragment createLanretraDialogFragment() {
            SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
            // Set here rather than in onBuild, so the listener is in place as soon as the instance
            // exists.
            fragment.mOnItemSelectListener = mOnItemClickListener;
            return fragment;
        }

        public Builder items(String[] items) {
            this.mItems = items;
            return this;
        }

        public Builder itemClickListener(OnItemSelectListener listener) {
            this.mOnItemClickListener = listener;
            return this;
        }
     }

    /**
     * Adds a title, and turns on the top rule, only for a non-empty title, so a null or "" title
     * gives a dialog with neither.
     */
    public static LanretraDialogFragment newInstance(String title, String[] items, OnItemSelectListener listener) {
        Builder builder = new Builder();
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
            builder.topHrVisible(true);
        }
        builder.items(items);
        builder.itemClickListener(listener);
        return builder.build();
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        // Calls the base setup first, then looks up the list in the finished dialog view.
        super.onDialogCreated(dialog);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        String[] items = getArguments().getStringArray(ITEMS);
        listView.setAdapter(new SingleChoiceAdapter(getActivity(), items));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getDialogLayout() {
        return R.layout.lanretra_list_dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail joins position, a comma, id and view id with no separator after id; position
        // 2, id 2 and view id -1 give "2,2-1".
        MotionCollector.getInstance().putMotion(new MotionVO(System.currentTimeMillis(), getClass().getName(),"ListClick", position + "," + id +view.getId(), parent.getResources().getResourceEntryName(parent.getId())));
        
        if (mOnItemSelectListener != null) {
            // Hands over the shown Dialog instead of the fragment, so the listener can dismiss it
            // directly.
            mOnItemSelectListener.onItemSelected(getDialog(), position);
        }
    }
}
