package com.app.lottery.live.adapter;

import android.app.Activity;

import com.app.lottery.live.object.JsonModels;

import java.util.ArrayList;

/**
 * One row per state, showing its name.
 */
public class StateListAdapter extends SimpleListAdapter<JsonModels.StateDataObject> {

	public StateListAdapter(Activity context, ArrayList<JsonModels.StateDataObject> listdata) {
		super(context, listdata);
	}

	@Override
	protected String getName(JsonModels.StateDataObject item) {
		return item.name;
	}
}
