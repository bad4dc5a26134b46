/*
 * Shows the settings screen: a push-notification switch, a sign-out button and a list of preferred
 * state and lottery pairs stored as a JSON array string in AppPreferences. The list is built by
 * matching that stored array against the state and lottery names in ParsedData, which are fetched
 * first when not cached. Adding a pair goes through AddPreferenceDialogFragment; the pair waits in
 * newAddedItem and newPrefferedLottries while an update_settings request is sent, and is saved and
 * shown only when the server answers with code 200. All requests report to one onRequestCompleted,
 * which tells them apart by request tag. Touch listeners decide whether the outer
 * LockableScrollView may scroll, so sliding a list row and scrolling the page do not both happen.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.BaseActivity;
import com.app.lottery.live.adapter.PreferenceListAdapter;
import com.app.lottery.live.adapter.SlidingBaseAdapter;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.ItemPeference;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.IHSwitch;
import com.app.lottery.live.widget.LockableScrollView;
import com.app.lottery.live.widget.SlidingTouchListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SettingsFragment extends BaseFragment implements View.OnClickListener, AppRequest {

    IHSwitch notificationSwitch;
    Button signout;
    ListView prefList;
    TextView addPreference;
    PreferenceListAdapter prefAdapter;
    AddPreferenceDialogFragment prefDialog;
    /**
     * Copy of the stored notification flag read when the views are bound; the switch shows its
     * inverse.
     */
    boolean isNotificationOn;
    AppPreferences pref;
    SlidingTouchListener slidingTouch;
    LockableScrollView scrollview;
    /**
     * Pending add, set when the dialog picks a pair and cleared after the update_settings answer,
     * a failure, a duplicate or no network. While it is set, setPreferencedata leaves the list
     * alone.
     */
    ItemPeference newAddedItem;
    /**
     * The stored array plus the new pair, as sent to the server; written to preferences only after
     * a 200 answer.
     */
    JSONArray newPrefferedLottries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public void onResume() {
        // When the names are not cached, the list is built later from onRequestCompleted after the
        // state_lottery_list request; offline nothing is loaded.
        if (ParsedData.getInstance().getStateLotteryData() != null) {
            setPreferencedata();
        } else {
            if (isConnected()) {
                RequestApi.getInstance().stateLotteryList(this, getActivity());
            }
        }

        super.onResume();
    }

    /**
     * A stored pair becomes a row only if its state id and its lottery id are both found in the
     * cached data, which also supplies the names. Example: a stored entry with state_id "3" and
     * lottery_id "7" gives one row when state 3 lists lottery 7, and no row otherwise.
     */
    private void setPreferencedata() {
        if (newAddedItem == null) {
            try {
                // An empty stored string is not a valid JSON array, so this throws, the exception
                // is logged and the list is left as it is.
                JSONArray prefferedLottries = new JSONArray(pref.getPrefferedLottries());
                JsonModels.StateData data = ParsedData.getInstance().getStateLotteryData();
                ArrayList<ItemPeference> listData = new ArrayList<>();
                for (int i = 0; i < prefferedLottries.length(); i++) {
                    JSONObject obj = prefferedLottries.optJSONObject(i);
                    if (obj != null) {
                        String stateid = obj.optString("state_id");
                        String lotteryid = obj.optString("lottery_id");
                        for (int j = 0; j < data.states.size(); j++) {
                            JsonModels.StateDataObject stateObj = data.states.get(j);
                            if (stateObj.id.contentEquals(stateid)) {
                                for (int k = 0; k < stateObj.lotteries.size(); k++) {
                                    JsonModels.LotteryDataObject lotteryObj = stateObj.lotteries.get(k);
                                    if (lotteryObj.id.contentEquals(lotteryid)) {
                                        listData.add(new ItemPeference(stateid, lotteryid, stateObj.name, lotteryObj.name));
                                    }
                                }
                                // Only the first state with a matching id is searched.
                                break;
                            }

                        }
                    }
                    // The adapter gets the list after each stored entry, so the last call carries
                    // the full list; an empty stored array never calls setData.
                    prefAdapter.setData(listData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        notificationSwitch = (IHSwitch) getView().findViewById(R.id.push_switch);
        signout = (Button) getView().findViewById(R.id.signout);
        prefList = (ListView) getView().findViewById(R.id.list);
        addPreference = (TextView) getView().findViewById(R.id.add_preference);
        prefAdapter = new PreferenceListAdapter(getActivity());
        prefList.setAdapter(prefAdapter);
        scrollview = (LockableScrollView) getView().findViewById(R.id.scrollview);
        pref = AppPreferences.getPreferenceInstance(getActivity());
        isNotificationOn = pref.getIsNotificationOn();
        // The switch is set before its listener is attached below, so this first setting sends no
        // update request.
        setNotification(isNotificationOn);
        prefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap selects a row only while that row is not slid open.
                if (!prefAdapter.isOpened(position)) {
                    prefAdapter.setSelected(position);
                }
            }
        });
        slidingTouch = new CustomTouchListener(prefList, prefAdapter, R.id.slider_top, false, 0.3f);
        prefList.setOnTouchListener(slidingTouch);
        // Touches on the scroll view, scroll changes and touches on up_container all turn
        // scrolling back on after CustomTouchListener turned it off.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollview.setScrollingEnabled(true);
                return false;
            }
        });

                    scrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {
                            scrollview.setScrollingEnabled(true);
                        }
                    });

                    getView().findViewById(R.id.up_container).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            scrollview.setScrollingEnabled(true);
                            return false;
                        }
                    });


        notificationSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isConnected()) {
                    try {
                        // The switch is inverted: checked means notifications are off, so
                        // !isChecked is sent as the notification flag. No stored lotteries ("")
                        // are sent as an empty array.
                        RequestApi.getInstance().updateSettings(SettingsFragment.this, getActivity(), !isChecked, new JSONArray(pref.getPrefferedLottries().isEmpty() ? "[]" : pref.getPrefferedLottries()));
                        // The new flag is saved as soon as the request is sent, not when the
                        // server answers.
                        pref.saveIsNotificationOn(!isChecked);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    displayNetworkError();
                }
            }
        });
        signout.setOnClickListener(this);
        addPreference.setOnClickListener(this);
        // With no stored pairs, either "" or "[]", the add dialog opens straight away.
        if (AppPreferences.getPreferenceInstance(getActivity()).getPrefferedLottries().equalsIgnoreCase("") || AppPreferences.getPreferenceInstance(getActivity()).getPrefferedLottries().equalsIgnoreCase("[]")) {
            showPrefDialog();
        }
    }

    /**
     * Turns off the outer scroll view's scrolling on every touch on the list before the sliding
     * logic handles it, so a row can be slid sideways without the page moving.
     */
    private class CustomTouchListener extends com.app.lottery.live.widget.SlidingTouchListener {

        public CustomTouchListener(ListView list, SlidingBaseAdapter slidedItems,
                                   int sliderViewId, boolean clickable, float sensitivity) {
            super(list, slidedItems, sliderViewId, clickable, sensitivity);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scrollview.setScrollingEnabled(false);
            return super.onTouch(view, motionEvent);
        }
    }

    /**
     * Checked means notifications off, so the switch shows the inverse of the flag.
     */
    private void setNotification(boolean isNotificationOn) {
        if (isNotificationOn) {
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_preference:
                showPrefDialog();
                break;
            case R.id.signout:
                if (isConnected()) {
                    RequestApi.getInstance().logout(this, getActivity());
                } else {
                    displayNetworkError();
                }
                break;
        }
    }

    /**
     * A new dialog is made on each call and kept in prefDialog, which onActivityResult uses to
     * hand on picker results.
     */
    private void showPrefDialog() {
        prefDialog = new AddPreferenceDialogFragment();
        prefDialog.setDialogButtonClickListener(new AddPreferenceDialogFragment.OnAddPereferenceDialogButtonClickListener() {

            @Override
            public void onContinue(View v, String stateId, String lotteryId, String stateName, String lotteryName) {
                // Both ids must be present, otherwise the dialog's continue does nothing here.
                if (stateId != null && lotteryId != null) {
                    JsonModels.LotteryPreferences item = new JsonModels.LotteryPreferences();
                    item.lottery_id = lotteryId;
                    item.state_id = stateId;
                    newAddedItem = new ItemPeference(stateId, lotteryId, stateName, lotteryName);
                    try {
                        // "" is treated as no stored pairs, since new JSONArray("") would throw.
                        if (pref.getPrefferedLottries().equalsIgnoreCase("")) {
                            newPrefferedLottries = new JSONArray();
                        } else {
                            newPrefferedLottries = new JSONArray(pref.getPrefferedLottries());
                        }
                        // A pair already stored is not sent again; the pending fields are cleared
                        // instead.
                        boolean found = false;
                        for (int j = 0; j < newPrefferedLottries.length(); j++) {
                            JSONObject obj = newPrefferedLottries.optJSONObject(j);
                            if (obj.optString("state_id").contentEquals(stateId) && obj.optString("lottery_id").contentEquals(lotteryId)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            if (isConnected()) {
                                newPrefferedLottries.put(new JSONObject(new Gson().toJson(item)));
                                // The current notification flag is sent unchanged along with the
                                // longer list; the server answer decides whether the list is
                                // saved.
                                RequestApi.getInstance().updateSettings(SettingsFragment.this, getActivity(), pref.getIsNotificationOn(), newPrefferedLottries);
                            } else {
                                displayNetworkError();
                                newAddedItem = null;
                                newPrefferedLottries = null;
                            }
                        } else {
                            newAddedItem = null;
                            newPrefferedLottries = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        prefDialog.show(getChildFragmentManager(), AddPreferenceDialogFragment.class.getName());
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
        showProgressDialog(getString(R.string.text_processing));
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        // A request can finish after the fragment has left its activity; then the answer is
        // dropped and the progress dialog is not touched.
        if (getActivity() == null)
            return;
        JsonModels.Status data = task.getStatus();
        if (data.code == 200) {
            // Requests are told apart by their tag, the full endpoint URL.
            if (task.getRequestTag().contentEquals(BASE_URL + "logout/")) {
                ((BaseActivity) getActivity()).logout();
            } else if (task.getRequestTag().contentEquals(BASE_URL + "state_lottery_list/")) {
                setPreferencedata();
            } else if (task.getRequestTag().contentEquals(BASE_URL + "update_settings/")) {
                // A switch change also ends here; with no pending add there is nothing to store.
                if (newPrefferedLottries != null && newAddedItem != null) {
                    prefAdapter.addData(newAddedItem);
                    newAddedItem = null;
                    // An empty array is stored as "", the value the other checks read as no pairs.
                    if (newPrefferedLottries.length() == 0) {
                        pref.savePrefferedLottries("");
                    } else {
                        pref.savePrefferedLottries(newPrefferedLottries.toString());
                    }
                    newPrefferedLottries = null;
                }
            }
        } else if (task.getRequestTag().contentEquals(BASE_URL + "update_settings/")) {
            // A refused update discards the pending add, as a failed one does.
            newAddedItem = null;
            newPrefferedLottries = null;
        }
        // The server message is shown for every answered request, whatever its code.
        displayToast(data.message);
        hideProgressDialog();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        if (getActivity() == null)
            return;
        displayNetworkError();
        // Only a failed update_settings discards the pending add; other failures leave it.
        if (task.getRequestTag().contentEquals(BASE_URL + "update_settings/")) {
            newAddedItem = null;
            newPrefferedLottries = null;
        }
        hideProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with codes 2000 and 2001 are handed on to the current add dialog; super is
        // called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    prefDialog.onActivityResult(requestCode, resultCode, data);
                    break;
                case 2001:
                    prefDialog.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
