/*
 * Lets the user pick interests through a search form, preselected from the fragment arguments, and
 * posts the chosen list as a PublishInterestSelectEvent on the event bus. The done button, the
 * home item and back each post the selection before navigating back. mSearchHelper is built in
 * onViewCreated, and onActivityCreated, onInitActionBar and the listeners all use it, so they
 * depend on the view being created first. The done button sits in the action bar's custom view,
 * which is shown only while the search helper holds at least one bubble.
 */
package com.lanretra.application.add_card.interest;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.lanretra.android.R;
import com.lanretra.application.add_card.helper.AddCardDataConverter;
import com.lanretra.application.common.SearchFormHelper;
import com.lanretra.application.common.LanretraFragment;
import com.lanretra.application.events.activity_events.BackPressedWithoutPropagationToFragmentEvent;
import com.lanretra.application.events.add_card.PublishInterestSelectEvent;
import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.InterestJson;
import com.lanretra.framework.KeyboardHelper;
import com.lanretra.framework.LanretraEventBus;

import java.util.ArrayList;
import java.util.List;

import org.cerberus.event.collection.MotionCollector;
import org.cerberus.scenario.MotionVO;
import org.cerberus.util.ClassCastUtil;

public class PublishInterestsFragment extends LanretraFragment implements View.OnClickListener, SearchFormHelper.Requester,
        SearchFormHelper.InputBubbleCountChangeListener {
    /**
     * Created in onViewCreated and null before it, so any method touching it must run after the
     * view exists.
     */
    private PublishInterestsSearchHelper mSearchHelper;
    /**
     * Read from the "view_name" argument and used as the prefix of the analytics view name; it
     * stays null when no arguments were passed.
     */
    private String mViewPrefix;

    /**
     * Back navigation goes out as a bus event rather than a direct call; while the soft keyboard
     * is open the post is delayed 500 ms.
     */
    private void callBackPressEventByKeyboardState() {
        if (KeyboardHelper.isKeyboardOn(getActivity())) {
            // give the keyboard time to close before going back
            LanretraEventBus.getInstance().postDelayed(new BackPressedWithoutPropagationToFragmentEvent(), 500);
        } else {
            LanretraEventBus.getInstance().post(new BackPressedWithoutPropagationToFragmentEvent());
        }
    }

    /**
     * Copies only id and title into each SimpleInterest, in the same order; the list is presized
     * to the input, and an empty input gives an empty list.
     */
    private List<CardJson.SimpleInterest> getSimpleInterests(List<InterestJson> interests) {
        List<CardJson.SimpleInterest> simpleInterests = new ArrayList<CardJson.SimpleInterest>(interests.size());

        for (InterestJson interest : interests) {
            CardJson.SimpleInterest simpleInterest = new CardJson.SimpleInterest();

            simpleInterest.id = interest.id;
            simpleInterest.setTitle(interest.getTitle());

            simpleInterests.add(simpleInterest);
        }

        return simpleInterests;
    }

    /**
     * Called from the done click, the home item and onBackPressed, so every way out posts the
     * current selection, even when it is empty.
     */
    private void sendSelectedInterests() {
        List<CardJson.SimpleInterest> simpleInterests = getSimpleInterests(mSearchHelper.getSelectedList());
        LanretraEventBus.getInstance().post(new PublishInterestSelectEvent(simpleInterests));
    }

    /**
     * The done button lives in the custom view, so toggling custom display shows or hides it: a
     * count of 0 hides it, and 1 or more shows it.
     */
    private void updateDoneButtonVisibility(int bubbleCount) {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        if (bubbleCount > 0) {
            actionBar.setDisplayShowCustomEnabled(true);
        } else {
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are optional; without them nothing is preselected, no language code is set and
        // mViewPrefix stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String interestsJson = bundle.getString("interests");

            // The "interests" argument is a JSON string, converted here and added as the
            // preselected bubbles; this works because onViewCreated has already built
            // mSearchHelper.
            List<CardJson.SimpleInterest> interests = AddCardDataConverter.
                    getSimpleInterestsFromJson(interestsJson);
            mSearchHelper.addSelectedList(interests);
            mViewPrefix = bundle.getString("view_name");
            mSearchHelper.setLanguageCode(bundle.getString("language_code"));
        }
    }

    @Override
    public boolean onBackPressed() {
        sendSelectedInterests();
        // The selection is posted before the base class handles back, so listeners get it before
        // the fragment goes away.
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        System.out.println("d");
        // Records the click under the view's resource entry name; if that lookup throws, for
        // instance for a view without an id resource, a TextView is recorded by its text instead.
        try {
            MotionCollector.getInstance().putMotion(
                    new MotionVO(System.currentTimeMillis(), this.getClass().getName(),
                            "Click", "", v.getResources().getResourceEntryName(
                            v.getId())));
        } catch (Exception e) {
            if (v instanceof TextView) {
                MotionCollector.getInstance().putMotion(
                        new MotionVO(System.currentTimeMillis(), this.getClass().getName(),
                                "TextClick", ((TextView) v).getText().toString(), ""));
            }
        }
        System.out.println("d");
        switch (v.getId()) {
            // Done posts the selection first and then asks to go back, waiting for the keyboard if
            // needed.
            case R.id.done:
                sendSelectedInterests();
                callBackPressEventByKeyboardState();
                break;
        }
    }

    @Override
    protected boolean onCreateOptionsMenuImpl(Menu menu, MenuInflater inflater) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_form, null);
        return root;
    }

    @Override
    protected void onInitActionBar(ActionBar bar) {
        super.onInitActionBar(bar);

        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(false);

        // Enabled unconditionally here, but updateDoneButtonVisibility at the end of this method
        // re-evaluates it from the bubble count.
        bar.setDisplayShowCustomEnabled(true);
        bar.setTitle(getString(R.string.select_interests));

        showActionbarUpIcon();

        // Inflated without a parent and given explicit ActionBar layout params, so the button
        // wraps its content and sits right-aligned and vertically centred.
        View doneActionView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_done, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        bar.setCustomView(doneActionView, layoutParams);

        View doneButton = doneActionView.findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        updateDoneButtonVisibility(mSearchHelper.getBubbleCount());
    }

    @Override
    public void onInputBubbleCountChanged(int size) {
        // Ignores the size argument and reads the count from the helper instead.
        updateDoneButtonVisibility(mSearchHelper.getBubbleCount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("d");
        // Reads the item id by reflection to record the click; any failure is caught and ignored,
        // so recording never blocks the menu handling.
        try {
            MotionCollector.getInstance().putMotion(
                    new MotionVO(System.currentTimeMillis(), this.getClass().getName(),
                            "Click", "",
                            ClassCastUtil.getResource(this).getResourceEntryName((int) item.getClass().
                                    getMethod("getItemId").invoke(item))));
        } catch (Exception e) {

        }
        System.out.println("d");
        // Home acts like done and consumes the event by returning true; every other item returns
        // false.
        if (isHomeMenuItem(item)) {
            sendSelectedInterests();
            callBackPressEventByKeyboardState();
            return true;
        }

        return false;
    }

    @Override
    public void onRequest(Request request) {
        // Cancels any pending request with the same tag before sending, so a newer search request
        // replaces an older one.
        getLanretraService().cancelRequest(request.getTag());
        getLanretraService().request(request);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The helper is wired to this fragment both as its requester and as its bubble-count
        // listener; sHandler is provided by the base class.
        mSearchHelper = new PublishInterestsSearchHelper();
        mSearchHelper.init(getActivity(), sHandler, view);
        mSearchHelper.setRequester(this);
        mSearchHelper.setBubbleListCountChangeListener(this);
    }

    @Override
    public boolean sendGAView() {
        // Logs the view as "Select_Interests" under mViewPrefix and returns true.
        sendGAView(mViewPrefix, "Select_Interests");
        return true;
    }
}
