/*
 * Shows a full-screen, untitled dialog that offers one of two in-app purchases, chosen by the
 * "inapp_type" argument: the remove-ads product, or the number generator for any other value.
 * onCreateDialog builds the dialog, and bindViews then fills in its title and text and wires the
 * confirm button. That button passes the choice to the hosting BaseActivity and closes the dialog.
 */
package com.app.lottery.live.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.BaseActivity;
import com.app.lottery.live.data.LotteryLiveConstant;

public class InAppDialogFragment extends DialogFragment implements
		LotteryLiveConstant {
	private String type;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.inapp_purchase_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// bindViews looks up its views through the dialog, so it must run after setContentView has
		// installed the inflated layout.
		bindViews();
		return dialog;
	}

	private void bindViews() {
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView info = (TextView) dialog.findViewById(R.id.info);
		Button confirm = (Button) dialog.findViewById(R.id.confirm);

		type = getArguments().getString("inapp_type");

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses the same comparison as the text choice below, so the purchase that
				// starts always matches the product described.
				if (type.equals("com.inapp.lotterylive.removeads")) {
					((BaseActivity) getActivity()).onRemoveAddButtonClicked();
				} else {
					((BaseActivity) getActivity()).onNoGenButtonClicked();
				}
				dismiss();
			}
		});
		if (type.equals("com.inapp.lotterylive.removeads")) {
			title.setText(getString(R.string.remove_ads));
			info.setText(getString(R.string.info_remove_ads));
		} else {
			title.setText(getString(R.string.number_gen));
			info.setText(getString(R.string.info_num_gen));
		}
	}
}
