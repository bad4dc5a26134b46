/*
 * Shows lottery tickets as rows of number boxes, one per normal group followed by one per special
 * group, with an optional winning amount and an optional letter label. The box counts are read
 * once from the first ticket, and each row's ViewHolder builds that many TextViews in code, sized
 * by screen width. getView fills the boxes, counts the groups whose match field is "1", and
 * chooses the box backgrounds. Two flags passed to the constructor decide whether the amount and
 * the letter are shown.
 */
package com.app.lottery.live.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.object.JsonModels;

import java.text.NumberFormat;
import java.util.ArrayList;

public class YourTicketNumbersListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<JsonModels.TicketNumberObject> mListData;
    int mNormalNumber = 0;
    int mSpecialNumber = 0;
    int mWidth = 0;
    boolean isWinningAmount = false;
    boolean isAlpha = false;
    /**
     * Letter labels by row index: with isAlpha set, row 0 is labelled "a.", and rows past 26 would
     * index beyond this array.
     */
    String[] alpha = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};


    /**
     * Every ticket must have the same number of normal and special groups as the first one,
     * because a ticket with more would index past numberViews. A null or empty list leaves both
     * counts at 0.
     */
    public YourTicketNumbersListAdapter(Activity context, ArrayList<JsonModels.TicketNumberObject> listData, boolean isWinningAmount, boolean isAlpha) {
        this.mContext = context;
        this.mListData = listData;
        if (listData != null && listData.size() > 0) {
            mNormalNumber = listData.get(0).normal_groups.size();
            mSpecialNumber = listData.get(0).special_groups.size();
        }
        this.isWinningAmount = isWinningAmount;
        this.isAlpha = isAlpha;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Screen width in pixels, used by ViewHolder to choose the box size.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;

    }

    /**
     * The group counts are not recomputed here, so new data must keep the counts of the list given
     * to the constructor.
     */
    public void setData(ArrayList<JsonModels.TicketNumberObject> listdata) {
        this.mListData = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_ticket, null);
            tempHolder = new ViewHolder(convertView);
            convertView.setTag(tempHolder);
            // Set only when the view is first created, so a recycled view keeps the position it
            // was built for.
            tempHolder.position = position;
        } else {
            tempHolder = (ViewHolder) convertView.getTag();
        }
        JsonModels.TicketNumberObject data = mListData.get(position);
        ArrayList<JsonModels.NormalGroupObject> normalNumbers = data.normal_groups;
        ArrayList<JsonModels.NormalGroupObject> specialNumbers = data.special_groups;
        int j = 0;
        int count = 0;
        // j runs across both loops, so special groups fill the boxes right after the normal ones.
        // For example, 5 normal groups and 1 special group fill boxes 0 to 4 and then box 5.
        for (int i = 0; i < normalNumbers.size(); i++) {
            tempHolder.numberViews[j].setText(normalNumbers.get(i).group);
            if (normalNumbers.get(i).match.equalsIgnoreCase("1"))
                count++;
            j++;
        }

        for (int i = 0; i < specialNumbers.size(); i++) {
            tempHolder.numberViews[j].setText(specialNumbers.get(i).group);
            if (specialNumbers.get(i).match.equalsIgnoreCase("1"))
                count++;
            j++;
        }
        // When every normal and special group is marked "1", all boxes switch to the purple
        // background; otherwise a recycled row gets its normal and special backgrounds back.
        if (count == mNormalNumber + mSpecialNumber) {
            for (int i = 0; i < mNormalNumber + mSpecialNumber; i++) {
                tempHolder.numberViews[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_lottery_number_purple));
            }
        } else {
            for (int i = 0; i < mNormalNumber + mSpecialNumber; i++) {
                tempHolder.numberViews[i].setBackgroundDrawable(mContext.getResources().getDrawable(i >= mNormalNumber ? R.drawable.bg_special_number : R.drawable.bg_normal_number));
            }
        }
        // Visibility is set in both branches because a recycled row may carry the other state.
        if (isWinningAmount) {
            tempHolder.winningAmountContainer.setVisibility(View.VISIBLE);
            tempHolder.divider.setVisibility(View.VISIBLE);
            tempHolder.winningAmount.setVisibility(View.VISIBLE);
            // Two text values are handled first: the no-payout message is shown as it is, and
            // "false" becomes "$0".
            if (data.winning_amount.equalsIgnoreCase("No payout data available")) {
                tempHolder.winningAmount.setText(data.winning_amount);
            } else if (data.winning_amount.equalsIgnoreCase("false")) {
                tempHolder.winningAmount.setText("$0");
            } else {
                // Any other value is parsed as a number and formatted without decimals for the
                // default locale. For example, "1234567.8" becomes "$1,234,568" in an English
                // locale, while text that does not parse is shown unchanged after "$".
                NumberFormat mFormatter = NumberFormat.getIntegerInstance();
                try {
                    tempHolder.winningAmount.setText("$" + mFormatter.format(Double.parseDouble(data.winning_amount)));
                } catch (Exception e) {
                    tempHolder.winningAmount.setText("$" + data.winning_amount);
                }
            }
        } else {
            tempHolder.divider.setVisibility(View.GONE);
            tempHolder.winningAmount.setVisibility(View.GONE);
            tempHolder.winningAmountContainer.setVisibility(View.GONE);
        }
        if (isAlpha) {

            tempHolder.alphabet.setVisibility(View.VISIBLE);
            tempHolder.alphabet.setText(alpha[position] + ".");
        } else {
            tempHolder.alphabet.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one row's views. The number boxes are created here rather than in the layout, so their
     * count is fixed when the holder is built.
     */
    public class ViewHolder {

        public LinearLayout container;
        public int position;
        public View divider;
        public LinearLayout winningAmountContainer;
        public TextView[] numberViews;
        public TextView winningAmount;
        public TextView alphabet;

        public ViewHolder(View v) {

            container = (LinearLayout) v.findViewById(R.id.linear_layout);
            divider = v.findViewById(R.id.divider);
            winningAmountContainer = (LinearLayout) v.findViewById(R.id.winning_amount_container);
            winningAmount = (TextView) v.findViewById(R.id.winning_amount);
            alphabet = (TextView) v.findViewById(R.id.alpha);
            if (isWinningAmount) {
                winningAmount.setVisibility(View.VISIBLE);
                winningAmountContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
            numberViews = new TextView[mNormalNumber + mSpecialNumber];
            for (int i = 0; i < (mNormalNumber + mSpecialNumber); i++) {
                numberViews[i] = new TextView(mContext);
                numberViews[i].setTextColor(mContext.getResources().getColor(R.color.white));
                numberViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_xsmall));
                int size;

                // Displays under 540 px wide use box_size_small and others use box_size, both as
                // square boxes with 2 px side margins.
                if (mWidth < 540) {
                    size = mContext.getResources().getDimensionPixelSize(R.dimen.box_size_small);
                } else {
                    size = mContext.getResources().getDimensionPixelSize(R.dimen.box_size);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(2, 0, 2, 0);
                numberViews[i].setLayoutParams(params);
                numberViews[i].setGravity(Gravity.CENTER);
                numberViews[i].setSingleLine();
                numberViews[i].setPadding(2, 2, 2, 2);
                // Indexes from mNormalNumber upward are special groups. For example, with 5 normal
                // groups, box 5 is the first special one.
                if (i >= mNormalNumber) {
                    numberViews[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_special_number));
                } else {
                    numberViews[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_normal_number));
                }
                // Boxes are appended in index order to the linear_layout container, after whatever
                // views it already holds.
                container.addView(numberViews[i]);

            }
        }
    }
}
