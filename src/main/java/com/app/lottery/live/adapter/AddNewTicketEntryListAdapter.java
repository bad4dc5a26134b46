/*
 * Shows editable ticket lines in a ListView, one row per line, built from number boxes made in
 * code: mNormalNumber plain boxes followed by mSpecialNumber red ones, each holding at most
 * mDigitCount characters. getView copies a line's stored values from mListData into the boxes, and
 * saveData copies typed values from the attached rows back into mListData. That is why addRow and
 * getData save first: rebinding would otherwise overwrite unsaved input. manangeMovement links
 * neighbouring boxes so focus jumps forward when a normal box is full and back on backspace in an
 * empty box. The adapter starts with one blank line.
 */
package com.app.lottery.live.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.lottery.live.R;
import com.app.lottery.live.object.ItemTicketLine;
import com.app.lottery.live.widget.ExtendedEditText;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AddNewTicketEntryListAdapter extends BaseAdapter {
    int mDigitCount = 1; //lottery info
    int mNormalNumber = 4;
    int mSpecialNumber = 0;
    int offset = 1;
    Activity mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<ItemTicketLine> mListData;
    ListView mListView;
    /**
     * Screen width in pixels, read once in the constructor; below 540 the rows use the small box
     * size.
     */
    int mWidth = 0;
    String mTicketNumbers = "";

    /**
     * lv must be the ListView this adapter feeds, because saveData reads its attached rows to
     * recover typed values.
     */
    public AddNewTicketEntryListAdapter(Activity context, int digit, int normalNum, int specialNum, ListView lv) {
        this.mContext = context;
        this.mDigitCount = digit;
        this.mNormalNumber = normalNum;
        this.mSpecialNumber = specialNum;
        this.mListData = new ArrayList<ItemTicketLine>();
        mListData.add(new ItemTicketLine(this.mDigitCount, this.mNormalNumber, this.mSpecialNumber));
        this.mListView = lv;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
    }

    /**
     * Keeps the caller's list as given; the next saveData works on a copy of it, so writes never
     * reach the caller's list.
     */
    public void setData(ArrayList<ItemTicketLine> listdata) {
        mListData = listdata;
        notifyDataSetChanged();
    }

    public void clearData() {
        this.mListData.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Saving first matters because notifyDataSetChanged rebinds the visible rows from mListData,
     * which would wipe values typed but not yet stored.
     */
    public void addRow() {
        saveData();
        mListData.add(new ItemTicketLine(this.mDigitCount, this.mNormalNumber, this.mSpecialNumber));
        notifyDataSetChanged();
    }

    public int getCount() {
        return mListData.size();
    }

    public Object getItem(int position) {
        return mListData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row keeps its boxes, so only the text is rebound. The line's getTicketData must
     * hold at least mNormalNumber + mSpecialNumber values, in box order.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_new_ticket_entry, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            viewHolder.position = position;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemTicketLine item = mListData.get(position);
        ArrayList<String> numbersList = item.getTicketData();
        for (int i = 0; i < viewHolder.numberViews.length; i++) {
            viewHolder.numberViews[i].setText(numbersList.get(i));
        }
        return convertView;
    }

    /**
     * Reads the rows currently attached to mListView back into their lines of mListData; lines
     * scrolled out of view keep what they hold. Each attached row must be a ViewGroup whose direct
     * children are all EditTexts, read left to right.
     */
    public void saveData() {
        // Writes go into a copy, so a list passed to setData or returned earlier by getData keeps
        // its old lines.
        this.mListData = new ArrayList<ItemTicketLine>(this.mListData);
        int first = this.mListView.getFirstVisiblePosition();
        // The size check stops the loop when more rows are attached than there are lines.
        for (int i = 0; i < this.mListView.getChildCount() && first + i < this.mListData.size(); i++) {
            ViewGroup v = (ViewGroup) this.mListView.getChildAt(i);
            ArrayList<String> data = new ArrayList<String>();
            for (int j = 0; j < v.getChildCount(); j++) {
                data.add(((EditText) v.getChildAt(j)).getText().toString());
            }
            ItemTicketLine newLine = new ItemTicketLine(this.mDigitCount, this.mNormalNumber, this.mSpecialNumber);
            newLine.fillLine(data);
            this.mListData.set(first + i, newLine);
        }
        notifyDataSetChanged();
    }

    /**
     * A later saveData replaces mListData with a fresh copy, so the list returned here stops
     * following later edits.
     */
    public ArrayList<ItemTicketLine> getData() {
        saveData();
        return this.mListData;
    }

    /**
     * Creates one box per number and adds them to the row's linear_layout container; box order is
     * the order values are bound and read back.
     */
    public class ViewHolder {
        public LinearLayout container;
        public int position;
        public ExtendedEditText[] numberViews;

        public ViewHolder(View view) {
            // One length filter is shared by every box, capping each at mDigitCount characters.
            InputFilter inputFilter = new InputFilter.LengthFilter(mDigitCount);
            container = (LinearLayout) view.findViewById(R.id.linear_layout);
            numberViews = new ExtendedEditText[(mNormalNumber + mSpecialNumber)];
            for (int i = 0; i < mNormalNumber + mSpecialNumber; i++) {
                numberViews[i] = new ExtendedEditText(mContext);
                numberViews[i].setTextColor(mContext.getResources().getColor(R.color.white));
                numberViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_small));
                int boxSize;
                // Width chooses the standard or small box, but more than two digits per box always
                // takes the large size; 3 digits on a 480-pixel screen still gets large_box_size.
                if (mWidth < 540) {
                    boxSize =  mContext.getResources().getDimensionPixelSize(R.dimen.box_size_small);
                } else {
                    boxSize =  mContext.getResources().getDimensionPixelSize(R.dimen.box_size);
                }
                if (mDigitCount > 2) {
                    boxSize =  mContext.getResources().getDimensionPixelSize(R.dimen.large_box_size);
                }
                int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_small);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
                lp.setMargins(margin, 0, margin, 0);
                numberViews[i].setLayoutParams(lp);
                numberViews[i].setGravity(Gravity.CENTER);
                numberViews[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                numberViews[i].setSingleLine();
                numberViews[i].setFilters(new InputFilter[]{inputFilter});
                // Boxes from index mNormalNumber on hold the special numbers; with 5 normal and 1
                // special, only index 5 is red.
                if (i >= mNormalNumber) {
                    numberViews[i].setBackgroundColor(mContext.getResources().getColor(R.color.red));
                } else {
                    numberViews[i].setBackgroundColor(mContext.getResources().getColor(R.color.box_color));
                }
                this.container.addView(numberViews[i]);
                // Each box is linked to the one before it, so box 0 gets no backspace listener and
                // the last box gets no auto-advance watcher.
                if (i > 0) {
                    manangeMovement(i - 1, this.numberViews[i - 1], this.numberViews[i]);
                }
            }
        }
    }

    /**
     * position is the index of editText within its row and nextText is the box after it. onKey
     * returns false, so the delete key still edits the box as usual.
     */
    public void manangeMovement(final int position, final EditText editText, final EditText nextText) {

        if (nextText != null) {
            // Backspace in an empty box moves focus back to the previous box
            nextText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && nextText.getText().toString().length() == 0) {
                        editText.requestFocus(View.FOCUS_BACKWARD);
                        editText.setSelection(editText.getText().length());
                    }
                    return false;
                }
            });
        }

        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only normal boxes advance, once they reach mDigitCount characters. With 4 normal
                // boxes and 2 digits, typing 07 into box 3 moves focus into the first special box;
                // special boxes never advance.
                if (position < mNormalNumber && editText.getText().toString().length() == mDigitCount && nextText != null) {
                    nextText.requestFocus(View.FOCUS_FORWARD);
                    nextText.setSelection(nextText.getText().length());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
}
