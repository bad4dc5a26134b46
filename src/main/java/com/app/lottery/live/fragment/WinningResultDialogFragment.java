/*
 * Shows a full-screen, titleless dialog with the "winning_number" argument as its jackpot text,
 * and dismisses it when its content is touched. onCreateDialog has to set the content view before
 * bindViews, because the text view is looked up through the dialog.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.lottery.live.R;

public class WinningResultDialogFragment extends DialogFragment {

    TextView jackpotText, jackpotPrice;

    /**
     * Kept in a field so that bindViews and the touch listener can reach the dialog.
     */
    Dialog dialog;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(),
                R.style.CustomDialogTheme);
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.winnings_result_dialog, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        bindViews();

        v.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                // Returning false leaves the touch unconsumed after dismissal has been requested.
                return false;
            }
        });

        return dialog;
    }

    private void bindViews() {
        jackpotText = (TextView) dialog.findViewById(R.id.jackpot_text);

        // Callers must pass arguments containing this key.
        String winningNumber = getArguments().getString("winning_number");
        jackpotText.setText(winningNumber);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // DialogFragment later applies this flag to its dialog, which overrides the
        // setCancelable(true) call made in onCreateDialog.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
