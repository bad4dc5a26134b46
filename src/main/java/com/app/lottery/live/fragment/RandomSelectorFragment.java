/*
 * Lets the user pick a state and then a lottery through a list screen, fetches sets of random
 * numbers for that lottery, and plays each set back as a timed ball draw on a SpinnerView. Picks
 * come back through onActivityResult with request codes 2000 and 2001. The lottery pick starts the
 * network request, and onRequestCompleted stores the result and only then gives the spin button
 * its click listener. Each spin tap runs the spinnerTimeLine state machine on mHandler, which
 * shows one ball per step, then a dialog with the set, and then moves currentSpinNo to the next
 * set. The pick fields and the spin button are made unclickable for the length of a draw and
 * clickable again when it ends.
 */
package com.app.lottery.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.spinner.Ball;
import com.app.lottery.live.spinner.SpinnerView;

public class RandomSelectorFragment extends BaseFragment implements View.OnClickListener, AppRequest {
    /**
     * Hold the current pick; onRequestCompleted puts them back to these starting values when the
     * fetched data has no number sets.
     */
    String mStateId = "0";
    String mStateName = "'";
    String mLotteryId = "0";
    String mLotteryName = "";

    private SpinnerView spinnerView;
    private ImageButton spinButton;
    TextView enterState, enterLottery;
    JsonModels.RandomNumberData randomData;

    /**
     * Total balls per draw, normal plus special, counted from the first fetched set and used for
     * every set; noOfBallsOut counts the balls shown so far in the current draw.
     */
    private int noOfBallsToGenerate = 0;
    private int noOfBallsOut = 0;

    /**
     * Normal and special ball counts per draw; the two Out counters index into the current set's
     * normal_groups and special_groups as balls are shown.
     */
    int normalNumbers = 0, specialNumbers = 0;
    int normalNumberOut = 0, specialNoOut = 0;

    /**
     * Current step of spinnerTimeLine; it returns to STATE_START_SPIN at the end of each draw, so
     * the next tap begins a fresh draw.
     */
    private int state = 0;
    private static final int STATE_START_SPIN = 0;
    private static final int STATE_GENERATE_BALL = 1;
    private static final int STATE_END_SPIN = 2;

    /**
     * Index into randomData.random_numbers of the set the next spin plays; it advances after each
     * draw and goes back to 0 when new data arrives.
     */
    int currentSpinNo = 0;

    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_random_selector, container, false);
    }

    /**
     * Views are looked up on the activity, so the layout must be attached by now; the spin button
     * gets no listener here and does nothing until onRequestCompleted sets one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enterState = (TextView) getActivity().findViewById(R.id.text_state);
        enterState.setOnClickListener(this);
        enterLottery = (TextView) getActivity().findViewById(R.id.text_lottery_name);
        enterLottery.setOnClickListener(this);
        spinnerView = (SpinnerView) getActivity().findViewById(R.id.spinner);
        spinnerView.setup();
        spinButton = (ImageButton) getActivity().findViewById(R.id.spinButton);
        mHandler = new Handler();
    }

    /**
     * Called before a draw starts so no new pick or second spin can begin mid draw; setListeners
     * undoes it in the end step.
     */
    private void setListenersNull() {
        spinButton.setClickable(false);
        enterLottery.setClickable(false);
        enterState.setClickable(false);
    }

    private void setListeners() {
        spinButton.setClickable(true);
        enterLottery.setClickable(true);
        enterState.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        // Both pick fields open the same list activity; the "type" extra chooses states or
        // lotteries, and the request code tells onActivityResult which setter to call.
        Intent intent = new Intent(getActivity(), StateLotteryListActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.text_state:
                // Picking a state again clears the old state and lottery, because the lottery list
                // depends on the chosen state_id.
                mLotteryId = "";
                mStateName = "";
                mLotteryName = "";
                mStateId = "";
                enterState.setText("");
                enterLottery.setText("");
                bundle.clear();
                bundle.putString("type", "state");
                intent.putExtra("data", bundle);
                startActivityForResult(intent, 2000);
                break;
            case R.id.text_lottery_name:
                bundle.clear();
                bundle.putString("type", "lottery");
                // Before any state is picked this is "0", and after the state field has been
                // tapped it is "" until a state comes back.
                bundle.putString("state_id", mStateId);
                intent.putExtra("data", bundle);
                startActivityForResult(intent, 2001);
                break;
            case R.id.spinButton:
                //offer the in-app purchase once the free spins are used up
                if (AppPreferences.getPreferenceInstance(getActivity()).getNoGenCount() >= 5 &&
                        !AppPreferences.getPreferenceInstance(getActivity()).isNoGenPurchased()) {
                    InAppDialogFragment inAppFragment = new InAppDialogFragment();
                    Bundle bun = new Bundle();
                    bun.putString("inapp_type", "com.inapp.lotterylive.numbergenerator");
                    inAppFragment.setArguments(bun);
                    inAppFragment.show(getChildFragmentManager(), InAppDialogFragment.class.getName());
                } else {
                    // currentSpinNo indexes the fetched sets. Once every set has been shown,
                    // further taps do nothing. The spin button only has this listener while loaded
                    // data holds number sets, so randomData is set by the time this runs.
                    if (currentSpinNo < randomData.random_numbers.size()) {
                        // Clicks are turned off before the timeline is posted, so a second tap
                        // cannot post spinnerTimeLine twice.
                        setListenersNull();
                        startSpinner();
                        AppPreferences.getPreferenceInstance(getActivity()).setNoGenCount();

                    }
                }
                break;
        }
    }

    /**
     * position indexes the state list held in ParsedData, the list the picker activity showed.
     */
    public void setStateData(int position) {
        JsonModels.StateDataObject data = ParsedData.getInstance().getStateData().states.get(position);
        mStateId = data.id;
        mStateName = data.name;
        enterState.setText(mStateName);

    }

    /**
     * Choosing a lottery fetches its number sets straight away; the answer arrives through the
     * AppRequest callbacks below.
     */
    public void setLotteryData(int position) {
        JsonModels.LotteryDataObject data = ParsedData.getInstance().getLotteryData().lotteries.get(position);
        mLotteryName = data.name;
        enterLottery.setText(data.name);
        if (isConnected()) {
            RequestApi.getInstance().getRandomNumbers(this, data.id, getActivity());
        } else {
            displayNetworkError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored and the previous choice stays.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2000:
                    setStateData(data.getBundleExtra("data").getInt("position"));
                    break;
                case 2001:
                    setLotteryData(data.getBundleExtra("data").getInt("position"));
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The view is reset first, and the first timeline step follows one second later.
     */
    public void startSpinner() {
        spinnerView.reset();
        mHandler.postDelayed(spinnerTimeLine, 1000);
    }

    /**
     * Each step schedules the next, so a draw is a chain of delayed posts. Example with 5 normal
     * and 1 special ball: the spin starts at 1 s, balls appear at 4, 7, 10, 13, 16 and 19 s, and
     * the result dialog shows at 22 s. With no balls the dialog shows at 9 s.
     */
    private Runnable spinnerTimeLine = new Runnable() {
        @Override
        public void run() {
            switch (state) {
                case STATE_START_SPIN:
                    spinnerView.spin(true);
                    noOfBallsOut = 0;
                    normalNumberOut = 0;
                    specialNoOut = 0;
                    if (noOfBallsToGenerate == 0) {
                        state = STATE_END_SPIN;
                        mHandler.postDelayed(spinnerTimeLine, 8000);
                    } else {
                        state = STATE_GENERATE_BALL;
                        mHandler.postDelayed(spinnerTimeLine, 3000);
                    }
                    break;
                case STATE_GENERATE_BALL:
                    Ball ball = null;
                    // All normal balls are shown first, then the special ones, each taken in order
                    // from the current set.
                    if (noOfBallsOut < normalNumbers) {
                        ball = new Ball(randomData.random_numbers.get(currentSpinNo).normal_groups.get(normalNumberOut).group);
                        normalNumberOut += 1;
                    } else if (noOfBallsOut < noOfBallsToGenerate) {
                        ball = new Ball(Ball.TYPE_SPECIAL, randomData.random_numbers.get(currentSpinNo).special_groups.get(specialNoOut).group);
                        specialNoOut += 1;
                    }

                    spinnerView.generateBall(ball);
                    noOfBallsOut += 1;
                    // After the last ball the end step follows after the same 3 s gap.
                    if (noOfBallsToGenerate == noOfBallsOut) {
                        state = STATE_END_SPIN;
                        mHandler.postDelayed(spinnerTimeLine, 3000);
                    } else {
                        state = STATE_GENERATE_BALL;
                        mHandler.postDelayed(spinnerTimeLine, 3000);
                    }
                    break;
                case STATE_END_SPIN:
                    // The dialog is shown before currentSpinNo advances, so its data_position is
                    // the set just drawn.
                    showYourNumberDialog();
                    currentSpinNo += 1;
                    spinnerView.spin(false);
                    setListeners();
                    state = STATE_START_SPIN;
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // A spin still running when the screen goes is stopped, so it no longer drives the views.
        mHandler.removeCallbacks(spinnerTimeLine);
        super.onDestroyView();
    }

    private void showYourNumberDialog() {
        // This runs on a delay; the timeline is removed with the view, and a detached fragment
        // shows nothing.
        if (getActivity() != null) {
            YourNumberDialogFragment yourNoFragment = new YourNumberDialogFragment();
            Bundle b = new Bundle();
            b.putString("state_lottery", "for\n\n" + mStateName + "-" + mLotteryName);
            b.putInt("data_position", currentSpinNo);
            b.putBoolean("is_home", false);
            yourNoFragment.setArguments(b);
            yourNoFragment.show(getChildFragmentManager(), YourNumberDialogFragment.class.getName());
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
        showProgressDialog(getString(R.string.text_processing));
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        hideProgressDialog();
        // The parsed result is read from the ParsedData singleton, not from task.
        randomData = ParsedData.getInstance().getRandomData();
        if (randomData.random_numbers != null) {
            // Only the first set's group counts are read; every later set is drawn with the same
            // number of balls.
            normalNumbers = randomData.random_numbers.get(0).normal_groups.size();
            specialNumbers = randomData.random_numbers.get(0).special_groups.size();
            noOfBallsToGenerate = normalNumbers + specialNumbers;
            // Spins start again from the first set of the new data.
            currentSpinNo = 0;
            spinButton.setOnClickListener(this);
        } else {
            // With no sets left to show, the spin button stops responding.
            spinButton.setOnClickListener(null);
            displayToast(getString(R.string.error_in_data));
            enterLottery.setText("");
            enterState.setText("");
            mStateId = "0";
            mStateName = "'";
            mLotteryId = "0";
            mLotteryName = "";
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        // On failure randomData and the spin listener stay as they were.
        displayNetworkError();
        hideProgressDialog();
    }
}
