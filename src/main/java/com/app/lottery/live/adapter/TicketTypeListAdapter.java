package com.app.lottery.live.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * One row per ticket play type, showing its text.
 */
public class TicketTypeListAdapter extends SimpleListAdapter<String> {

	public TicketTypeListAdapter(Activity context, ArrayList<String> listdata) {
		super(context, listdata);
	}

	@Override
	protected String getName(String item) {
		return item;
	}
}
