package com.app.lottery.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.object.JsonModels;

import java.util.ArrayList;

/**
 * One row per state, showing its name.
 */
public class StateListAdapter extends BaseAdapter {
	Activity mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<JsonModels.StateDataObject> mListData;

	public StateListAdapter(Activity context, ArrayList<JsonModels.StateDataObject> listdata) {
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
		return (long) position;
	}

	public void onDataSetChanged(ArrayList<JsonModels.StateDataObject> listdata) {
		this.mListData = listdata;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_simple_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(mListData.get(position).name);
		return convertView;
	}

	public class ViewHolder {
		TextView name;

		public ViewHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.item_name);
		}
	}
}
