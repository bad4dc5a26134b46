/*
 * Lets the user pick a state and then one of its lotteries on StateLotteryListActivity, then asks
 * the server for that lottery's current jackpot and shows it in a dialog. Each pick comes back as
 * a list position, which is looked up in the lists held by the ParsedData singleton and stored in
 * the selection fields. The jackpot request reports back through the AppRequest callbacks. A
 * progress dialog shows while it runs, a successful jackpot answer opens the result dialog, and a
 * failure shows a network error. A lottery can only be picked once a state is chosen, and the
 * request is only sent once a lottery is chosen.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.UtilityFunctions;

public class CurrentJackpotsFragment extends BaseFragment implements
		View.OnClickListener, AppRequest {

	TextView enterLottery, enterState;

	/**
	 * A null or empty mStateId or mLotteryId means nothing is selected yet. Both onClick and
	 * getJackpots check for this before going on.
	 */
	String mStateId, mLotteryId, mLotteryName, mLotteryDate;

	String mStateName = "";

	LinearLayout btnViewJackpots;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The views are found through the activity in onActivityCreated rather than here, so this
		// layout must be attached to the activity's view tree by then.
		return inflater.inflate(R.layout.fragment_current_jackpots, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enterState = (TextView) getActivity().findViewById(R.id.text_state);
		enterState.setOnClickListener(this);

		enterLottery = (TextView) getActivity().findViewById(R.id.text_lottery_name);
		enterLottery.setOnClickListener(this);

		btnViewJackpots = (LinearLayout) getActivity().findViewById(R.id.btn_send_request);
		btnViewJackpots.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One intent carries the "data" bundle for both pickers, and its "type" tells the list
		// screen which list to show. Request code 2000 (state) or 2001 (lottery) is matched again
		// in onActivityResult.
		Intent intent = new Intent(getActivity(), StateLotteryListActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {

		case R.id.btn_send_request:

			getJackpots();
			break;
		case R.id.text_state:

			// Choosing a new state clears the state and lottery selection, because a lottery id
			// belongs to the state it was picked under.
			mStateId = "";
			mLotteryId = "";
			enterState.setText("");
			enterLottery.setText("");
			bundle.clear();
			bundle.putString("type", "state");
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 2000);

			break;

		case R.id.text_lottery_name:
			// The lottery list is asked for by state id, so tapping the lottery field before a
			// state is chosen only shows a toast.
			if (null != mStateId && !mStateId.isEmpty()) {
				bundle.clear();
				bundle.putString("type", "lottery");
				bundle.putString("state_id", mStateId);
				intent.putExtra("data", bundle);
				startActivityForResult(intent, 2001);
			} else {
				displayToast(getString(R.string.error_please_select_state_first));
			}

			break;
		default:
			break;
		}

	}

	private void getJackpots() {

		// With no lottery chosen, the user gets a toast and no request is sent.
		if (null != mLotteryId && !mLotteryId.isEmpty()) {
			RequestApi.getInstance().getCurrentJackpot(this, mLotteryId, getActivity());
		} else {
			displayToast(getString(R.string.error_please_select_lottery));
		}

	}

	public void setStateData(int position) {
		// The returned position indexes the state list currently held in ParsedData, so that list
		// must still be the one the user picked from.
		JsonModels.StateDataObject stateObj = ParsedData.getInstance().getStateData().states.get(position);
		mStateId = stateObj.id;
		mStateName = stateObj.name;
		enterState.setText(mStateName);
	}

	public void setLotteryData(int position) {
		// The next draw date is kept only to build the title of the jackpot dialog.
		JsonModels.LotteryDataObject lotObj = ParsedData.getInstance().getLotteryData().lotteries.get(position);
		mLotteryId = lotObj.id;
		enterLottery.setText(lotObj.name);
		mLotteryName = lotObj.name;
		mLotteryDate = lotObj.next_draw_date;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing here; a state tap has already cleared the selection.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2000:
				// The list screen returns the chosen index as "position" inside the "data" bundle
				// extra.
				setStateData(data.getBundleExtra("data").getInt("position"));
				break;

			case 2001:
				setLotteryData(data.getBundleExtra("data").getInt("position"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		// A fragment that has been detached gets no dialog or toast, but the progress dialog is
		// still hidden below.
		if (getActivity() != null) {
			JsonModels.Status data = task.getStatus();
			if (data.code == 200) {
				// Only an answer tagged with the jackpot endpoint opens the dialog. The status
				// message is toasted for every answer, including those whose code is not 200.
				if (task.getRequestTag().contentEquals(BASE_URL + "jackpot/")) {

					String jackpot = ParsedData.getInstance().getCurrentJackpot();
					showJackResultDialog(jackpot);

				}
			}
			displayToast(data.message);
		}
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			displayNetworkError();
		}
		hideProgressDialog();
	}

	public void showJackResultDialog(final String jackpot) {

		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.current_jackpot_dialog);
		// The dialog cannot be cancelled, so the close button is the only way to dismiss it.
		dialog.setCancelable(false);

		TextView jackpotName = (TextView) dialog.findViewById(R.id.jackpot_text);
		TextView jackpotPrice = (TextView) dialog.findViewById(R.id.jackpot_price);

		// The title is built as the lottery name, then "on", then the draw date as formatted by
		// UtilityFunctions, each on its own line.
		jackpotName.setText(mLotteryName + "\n on \n" + UtilityFunctions.getDrawDate(mLotteryDate));
		try{
		// Drops every ".00", so "1500000.00" shows as "$1500000". If this throws, the raw string
		// is shown instead.
		jackpotPrice.setText("$" + jackpot.replace(".00", ""));
		} catch (Exception e) {
			jackpotPrice.setText("$" + jackpot);
		}

		Button close = (Button) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

}
