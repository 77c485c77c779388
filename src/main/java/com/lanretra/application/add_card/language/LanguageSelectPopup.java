/*
 * Shows a dropdown of the user's preferred languages followed by one extra "other languages" row,
 * anchored to a given view. The language list is read once, when the popup is constructed. A tap
 * dismisses the window and reports either the chosen Language or a request for more languages
 * through OnLanguageListener.
 */
package com.lanretra.application.add_card.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanretra.android.R;
import com.lanretra.application.data.Language;
import com.lanretra.application.data_provider.LanguageProvider;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.json.UserJson;
import com.lanretra.custom_view.LanretraDropdownWindow;
import com.lanretra.framework.DipPixelHelper;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;
import org.holoeverywhere.widget.ArrayAdapter;

public class LanguageSelectPopup {
    private LanguageAdapter mAdapter;
    private LanretraDropdownWindow mWindow;

    private OnLanguageListener mListener;

    /**
     * The last position is the extra row because the adapter's count includes it: with two
     * languages the count is 3, position 2 calls onShowMore, and positions 0 and 1 call
     * onSelected.
     */
    private AdapterView.OnItemClickListener languageClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MotionCollector.getInstance().putMotion(
                    new MotionVO(System.currentTimeMillis(), this.getClass().getName(),
                            "ListClick", position + "," + id + view.getId(),
                            parent.getResources().getResourceEntryName(
                                    parent.getId())));
            mWindow.dismiss();
            // the last row is the "more languages" entry
            if (position == (mAdapter.getCount() - 1)) {
                mListener.onShowMore();
            } else {
                Language language = mAdapter.getItem(position);
                mListener.onSelected(language);
            }
        }
    };

    /**
     * The languages are read from preferences only here, so later preference changes appear only
     * in a new popup instance.
     */
    public LanguageSelectPopup(Context context, OnLanguageListener listener) {
        mListener = listener;

        mAdapter = new LanguageAdapter(context, getPreferenceLanguages(context));
        mWindow = new LanretraDropdownWindow(context);
        mWindow.setAdapter(mAdapter);
        mWindow.setDivider(context.getResources().getColor(R.color.grey_hex_eb));
        mWindow.setDividerHeight(DipPixelHelper.getPixel(context, 1.0f));
        mWindow.setAllowScrollingAnchorParent(true);
        mWindow.setBackgroundResource(R.drawable.ad_dropdown_menu_dropshadow);
        mWindow.setOnItemClickListener(languageClick);

    }

    public void dismiss() {
        mWindow.dismiss();
    }

    /**
     * The device language always comes first. If it equals the first language and the preferred
     * language differs and is known, the result is [device, preferred]. If it differs from the
     * first language and the first language is known, the result is [device, first]. Otherwise it
     * is [device] alone. For example, device "en", first "en" and preference "fr" give [en, fr].
     * The current user and the device code must be non-null, since both are dereferenced.
     */
    protected Language[] getPreferenceLanguages(Context context) {
        UserJson user = LanretraInstanceData.getCurrentUser(context);
        String deviceLangCode = LanretraPreference.getDefaultLanguageCode(context);
        String firstCode = user.first_language;
        String prefCode = user.language_preference;
        Language currentLanguage = LanguageProvider.getInstance().getLanguage(deviceLangCode);
        if (deviceLangCode.equals(firstCode)) {
            if (!deviceLangCode.equals(prefCode)) {
                Language prefLanguage = LanguageProvider.getInstance().getLanguage(prefCode);
                if (prefLanguage != null) {
                    return new Language[]{
                            currentLanguage,
                            prefLanguage
                    };
                }
            }
        } else {
            Language firstLanguage = LanguageProvider.getInstance().getLanguage(firstCode);
            if (firstLanguage != null) {
                return new Language[]{
                        currentLanguage,
                        firstLanguage
                };
            }
        }
        return new Language[]{currentLanguage};
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * The anchor is set again on every show, so one popup can be opened from different views.
     */
    public void show(View anchor) {
        mWindow.setAnchorView(anchor);
        mWindow.show();
    }

    public interface OnLanguageListener {
        void onSelected(Language language);

        void onShowMore();
    }

    /**
     * The layout id 0 passed to the super constructor is never used because getView inflates its
     * own row. The count is one more than the backing array to make room for the trailing row.
     */
    private class LanguageAdapter extends ArrayAdapter<Language> {
        public LanguageAdapter(Context context, Language... objects) {
            super(context, 0, objects);
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, so both branches below set the text and the visibility of
            // the more indicator to clear stale state.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.publish_language_select_dropdown_item, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.language);
            View more = view.findViewById(R.id.more);
            if (position == getCount() - 1) {
                textView.setText(R.string.select_other_languages);
                more.setVisibility(View.VISIBLE);
            } else {
                Language language = getItem(position);
                textView.setText(language.mName);
                more.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
