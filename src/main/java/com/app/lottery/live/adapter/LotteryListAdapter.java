package com.app.lottery.live.adapter;

import android.app.Activity;

import com.app.lottery.live.object.JsonModels;

import java.util.ArrayList;

/**
 * One row per lottery, showing its name.
 */
public class LotteryListAdapter extends SimpleListAdapter<JsonModels.LotteryDataObject> {

	public LotteryListAdapter(Activity context, ArrayList<JsonModels.LotteryDataObject> listdata) {
		super(context, listdata);
	}

	@Override
	protected String getName(JsonModels.LotteryDataObject item) {
		return item.name;
	}
}
