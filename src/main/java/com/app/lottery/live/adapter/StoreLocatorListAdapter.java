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
 * One row per store found: retailer, address and phone.
 */
public class StoreLocatorListAdapter extends BaseAdapter {
	Activity mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<JsonModels.StoresDataObject> mListData;

	public StoreLocatorListAdapter(Activity context, ArrayList<JsonModels.StoresDataObject> listdata) {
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

	public void onDataChanged(ArrayList<JsonModels.StoresDataObject> listdata) {
		this.mListData = listdata;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_store_locator, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JsonModels.StoresDataObject data = mListData.get(position);
		viewHolder.retailer.setText(data.retailer);
		viewHolder.address.setText(data.address);
		viewHolder.phone.setText(data.phone);
		return convertView;
	}

	public class ViewHolder {
		TextView retailer;
		TextView address;
		TextView phone;

		public ViewHolder(View view) {
			this.retailer = (TextView) view.findViewById(R.id.store_retailer);
			this.address = (TextView) view.findViewById(R.id.store_address);
			this.phone = (TextView) view.findViewById(R.id.store_phone);
		}
	}
}
