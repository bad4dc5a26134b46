/*
 * Shows a full-screen dialog where the user picks a state and then a lottery, each through
 * StateLotteryListActivity, and reports the choice to a listener on Continue. A pick comes back to
 * onActivityResult as a list position (request 2000 for state, 2001 for lottery), which is looked
 * up in ParsedData to fill the id, name and label fields. Choosing a new state clears any lottery
 * picked before it. Continue closes the dialog and passes whatever ids and names are set, which
 * may still be null.
 */
package com.app.lottery.live.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.StateLotteryListActivity;
import com.app.lottery.live.data.LotteryLiveConstant;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.object.JsonModels;

public class AddPreferenceDialogFragment extends DialogFragment implements View.OnClickListener, LotteryLiveConstant {

	Dialog dialog;

	LinearLayout stateContainer, lotteryContainer;
	TextView lottery, state;
	Button continueBtn;
	String stateId, lotteryId;
	String stateName, lotteryName;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is kept in a field because bindViews finds its views through it rather than
		// through a fragment view.
		dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.add_preference_dialog, null);

		// Android requires window features to be requested before setContentView, so the title is
		// removed first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		// Both sizes are set to MATCH_PARENT and applied after the content is set, so the dialog
		// fills the window.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setLayout(params.width, params.height);
		// Views are looked up in the dialog, so binding only works after setContentView above.
		bindViews();
		return dialog;
	}

	private void bindViews() {
		stateContainer = (LinearLayout) dialog.findViewById(R.id.state_container);
		lotteryContainer = (LinearLayout) dialog.findViewById(R.id.lottery_container);
		lottery = (TextView) dialog.findViewById(R.id.lottery);
		state = (TextView) dialog.findViewById(R.id.state);
		continueBtn = (Button) dialog.findViewById(R.id.continue_btn);

		setListeners();
	}

	private void setListeners() {
		continueBtn.setOnClickListener(this);
		stateContainer.setOnClickListener(this);
		lotteryContainer.setOnClickListener(this);
		initialize();
	}

	private void initialize() {
		
	}

	/*
	 * ---------------------------------------------- Listener section
	 * ----------------------------------------------
	 */

	public interface OnAddPereferenceDialogButtonClickListener {
		/**
		 * Called once on Continue; any argument is null if that item was never picked.
		 */
		public void onContinue(View view, String stateId, String lotteryId,
				String stateName, String lotteryName);
	}

	OnAddPereferenceDialogButtonClickListener mListener;

	public void setDialogButtonClickListener(
			OnAddPereferenceDialogButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Together with setCanceledOnTouchOutside(false), this leaves Continue as the dialog's
        // only own way to close.
        setCancelable(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), StateLotteryListActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.state_container:
			bundle.clear();
			bundle.putString("type", "state");
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 2000);
			break;
		case R.id.lottery_container:
			bundle.clear();
			bundle.putString("type", "lottery");
			// stateId is null until a state is picked, and is then sent as null.
			bundle.putString("state_id", stateId);
			intent.putExtra("data", bundle);
			startActivityForResult(intent, 2001);
			break;
		case R.id.continue_btn:
			// The dialog is dismissed before the listener runs.
			dismiss();
			if (mListener != null) {	
				mListener.onContinue(v, stateId, lotteryId, stateName, lotteryName);
			}
			break;
		}
	}

	public void setStateData(int position) {
		// position comes from the picker result and indexes the parsed state list; an index
		// outside the list throws here.
		JsonModels.StateDataObject temp = ParsedData.getInstance().getStateData().states.get(position);
		stateId = temp.id;
		stateName = temp.name;
		state.setText(stateName);
		// A lottery picked before belongs to the previous state, so it is dropped.
		lotteryId = null;
		lotteryName = null;
		lottery.setText("");
	}

	public void setLotteryData(int position) {
		try {
			// position indexes the whole parsed lottery list; if the lookup throws, the exception
			// is swallowed and the previous lottery stays.
			JsonModels.LotteryDataObject temp = ParsedData.getInstance().getLotteryData().lotteries.get(position);
			lotteryName = temp.name;
			lotteryId = temp.id;
			lottery.setText(lotteryName);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only OK results are handled; the picker returns the chosen row as "position" inside the
		// "data" bundle.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2000:
				int position = data.getBundleExtra("data").getInt("position");
				setStateData(position);

				break;
			case 2001:
				position = data.getBundleExtra("data").getInt("position");
				setLotteryData(position);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
