package com.app.lottery.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lottery.live.R;

import java.util.ArrayList;

/**
 * One row per item of a picker list, showing the item's name.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
	Activity mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<T> mListData;

	public SimpleListAdapter(Activity context, ArrayList<T> listdata) {
		this.mContext = context;
		this.mListData = listdata;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void onDataSetChanged(ArrayList<T> listdata) {
		this.mListData = listdata;
		notifyDataSetChanged();
	}

	protected abstract String getName(T item);

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_simple_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(getName(mListData.get(position)));
		return convertView;
	}

	public class ViewHolder {
		TextView name;

		public ViewHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.item_name);
		}
	}
}
