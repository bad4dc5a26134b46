/*
 * Supplies the side-menu rows: each label comes from the left_menu string array and is shown with
 * an icon above it, taken by position from one of two parallel drawable arrays. setselected stores
 * which position is highlighted and redraws. getView gives that row the selected icon and theme
 * colour, and every other row the plain icon in white.
 */
package com.app.lottery.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lottery.live.R;

public class LeftMenuAdapter extends BaseAdapter {

    /**
     * Indexed by menu position and parallel to imgs; left_menu must not list more than these eight
     * entries, or getView indexes past the end.
     */
    int[] selectedImgs = {R.drawable.ic_menu_home_selected,
            R.drawable.ic_menu_add_ticket_selected,
            R.drawable.ic_menu_my_wallet_selected,
            R.drawable.ic_menu_store_locator_selected,
            R.drawable.ic_menu_current_jackpots_selected,
            R.drawable.ic_menu_past_result_selected,
            R.drawable.ic_menu_random_selected,
            R.drawable.ic_menu_settings_selected};

    int[] imgs = {R.drawable.ic_menu_home,
            R.drawable.ic_menu_add_ticket,
            R.drawable.ic_menu_my_wallet,
            R.drawable.ic_menu_store_locator,
            R.drawable.ic_menu_current_jackpots,
            R.drawable.ic_menu_past_result,
            R.drawable.ic_menu_random,
            R.drawable.ic_menu_settings};

    /**
     * Starts on index 7, the last of the eight icon entries, until setselected is called.
     */
    int selectedPosition = 7;
    Context mContext;
    String[] menuTxt;
    LayoutInflater mLayoutInflater;

    public LeftMenuAdapter(Context context) {
        this.mContext = context;
        menuTxt = context.getResources().getStringArray(R.array.left_menu);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return menuTxt.length;
    }

    public void setselected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return menuTxt[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_left_menu, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Icon and colour are both set on every bind, because a recycled row may still carry the
        // highlight of another position.
        viewHolder.textView.setText(menuTxt[position]);
        if (selectedPosition == position) {
            viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, selectedImgs[position], 0, 0);
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
        } else {
            viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, imgs[position], 0, 0);
            viewHolder.textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            this.textView = (TextView) view.findViewById(R.id.text);

        }
    }
}
