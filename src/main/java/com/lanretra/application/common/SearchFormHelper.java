package com.lanretra.application.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanretra.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the search_form layout. Typing in search_input asks, once the typing pauses, for the
 * items matching the text: the subclass makes the request, the Requester sends it, and the
 * subclass hands the answer to setResults. search_result_list shows the answer by title; tapping a
 * result selects it as a bubble in search_bubbles and empties the input, tapping a bubble
 * unselects it.
 */
public abstract class SearchFormHelper<T> {

    public interface Requester {
        void onRequest(Request request);
    }

    public interface InputBubbleCountChangeListener {
        void onInputBubbleCountChanged(int size);
    }

    private static final long SEARCH_DELAY = 300;

    protected Context mContext;
    private Handler mHandler;
    private EditText mInput;
    private ViewGroup mBubbles;
    private ArrayAdapter<String> mResultAdapter;
    private final List<T> mResults = new ArrayList<T>();
    private final List<T> mSelected = new ArrayList<T>();
    private Requester mRequester;
    private InputBubbleCountChangeListener mBubbleCountChangeListener;

    private final Runnable mSearch = new Runnable() {
        @Override
        public void run() {
            String query = mInput.getText().toString().trim();
            if (query.length() == 0) {
                setResults(new ArrayList<T>());
            } else {
                mRequester.onRequest(createRequest(query));
            }
        }
    };

    /** The request for the items matching query; its answer goes to setResults. */
    protected abstract Request createRequest(String query);

    /** The text a result and a bubble show. Items with the same title are the same item. */
    protected abstract String getItemTitle(T item);

    public void init(Context context, Handler handler, View root) {
        mContext = context;
        mHandler = handler;
        mInput = (EditText) root.findViewById(R.id.search_input);
        mBubbles = (ViewGroup) root.findViewById(R.id.search_bubbles);

        ListView resultList = (ListView) root.findViewById(R.id.search_result_list);
        mResultAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        resultList.setAdapter(mResultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addBubble(mResults.get(position));
                mInput.setText("");
            }
        });

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the text standing when typing pauses is searched.
                mHandler.removeCallbacks(mSearch);
                mHandler.postDelayed(mSearch, SEARCH_DELAY);
            }
        });
    }

    public void setRequester(Requester requester) {
        mRequester = requester;
    }

    public void setBubbleListCountChangeListener(InputBubbleCountChangeListener listener) {
        mBubbleCountChangeListener = listener;
    }

    protected void setResults(List<T> results) {
        mResults.clear();
        mResults.addAll(results);
        mResultAdapter.clear();
        for (T item : results) {
            mResultAdapter.add(getItemTitle(item));
        }
    }

    /** Selects the item as a bubble, unless an item with its title is selected already. */
    protected void addBubble(final T item) {
        final String title = getItemTitle(item);
        for (T selected : mSelected) {
            if (getItemTitle(selected).equals(title)) {
                return;
            }
        }
        mSelected.add(item);

        TextView bubble = new TextView(mContext);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        bubble.setBackgroundColor(mContext.getResources().getColor(R.color.lanretra_blue));
        bubble.setTextColor(Color.WHITE);
        bubble.setText(title);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected.remove(item);
                mBubbles.removeView(v);
                notifyBubbleCountChanged();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        mBubbles.addView(bubble, params);
        notifyBubbleCountChanged();
    }

    private void notifyBubbleCountChanged() {
        if (mBubbleCountChangeListener != null) {
            mBubbleCountChangeListener.onInputBubbleCountChanged(getBubbleCount());
        }
    }

    public List<T> getSelectedList() {
        return mSelected;
    }

    public int getBubbleCount() {
        return mSelected.size();
    }
}
