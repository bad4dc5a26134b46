/*
 * Shows a full-screen dialog listing lottery numbers, in one of two modes chosen by the "is_home"
 * argument. onCreateDialog sets the content view first; then bindViews finds the views,
 * setListeners wires the close button and initialize fills them, and this chain relies on that
 * order. Outside home mode, the dialog shows the single random-number entry at "data_position"
 * from ParsedData. In home mode, it lists every matching number from the parsed winning result,
 * relabels the close button and title for winnings, and reveals the numbers layout.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.YourTicketNumbersListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.object.JsonModels;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class YourNumberDialogFragment extends DialogFragment implements
        View.OnClickListener {

    TextView stateLottery, title;
    ListView numberList;
    Button close;
    LinearLayout yourNumbers;

    /**
     * Views are looked up through the dialog because they live in its content view.
     */
    Dialog dialog;

    YourTicketNumbersListAdapter numberAdapter;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(),
                R.style.CustomDialogTheme);
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.your_number_dialog, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false) in onCreateView, this leaves the close button as the
        // only way to leave.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        bindViews();

        return dialog;
    }

    private void bindViews() {

        stateLottery = (TextView) dialog.findViewById(R.id.state_lottery);
        numberList = (ListView) dialog.findViewById(R.id.number_list);
        close = (Button) dialog.findViewById(R.id.close);
        title = (TextView) dialog.findViewById(R.id.title);
        yourNumbers = (LinearLayout) dialog.findViewById(R.id.linear_layout);

        setListeners();
    }

    private void setListeners() {
        close.setOnClickListener(this);
        initialize();

    }

    private void initialize() {
        String stateLotteryStr;
        boolean isHome;
        ArrayList<JsonModels.TicketNumberObject> data = new ArrayList<JsonModels.TicketNumberObject>();

        stateLotteryStr = getArguments().getString("state_lottery");
        stateLottery.setText(stateLotteryStr);

        isHome = getArguments().getBoolean("is_home");

        if (!isHome) {
            // The index must be within random_numbers, and only that one entry is listed, so the
            // list has a single row.
            int dataPosition = getArguments().getInt("data_position");
            data.add(ParsedData.getInstance().getRandomData().random_numbers
                    .get(dataPosition));
            numberAdapter = new YourTicketNumbersListAdapter(getActivity(),
                    data, false, false);
        } else {
            // The elements are added to a new local list, so the adapter's list stays separate
            // from the one held by ParsedData.
            data.addAll(ParsedData.getInstance().getWinningData().result.matching_numbers);

            // The first adapter flag is true only in home mode.
            numberAdapter = new YourTicketNumbersListAdapter(getActivity(),
                    data, true, false);
            close.setText(getActivity().getResources().getString(
                    R.string.continue_txt));

            title.setText(getActivity().getResources().getString(
                    R.string.title_your_winnings));
            yourNumbers.setVisibility(View.VISIBLE);
        }
        numberList.setAdapter(numberAdapter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // DialogFragment applies this flag to the dialog, so the back key does not dismiss it.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Dismissing through the fragment removes the fragment together with its dialog.
                dismiss();
                break;

            default:
                break;
        }
    }
}
