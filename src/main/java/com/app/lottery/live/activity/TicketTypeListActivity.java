/*
 * Lets the user pick an entry from a fixed list of strings chosen by the "type" in the launching
 * intent's "data" bundle. It returns both the picked index and its text to the caller. The list is
 * filled once in onCreate from a constant array, and nothing is loaded from the network.
 */
package com.app.lottery.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.TicketTypeListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class TicketTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	ListView listView;
	
	TicketTypeListAdapter adapter;
	
	ArrayList<String> listData;
	
	/* Vairables for lottery */
	String mTicketType = "MEGA Millions";
	
	String mStateId; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_simple_list);
		loadAdd();
		
		Intent intent = getIntent();
		
		mTicketType = intent.getBundleExtra("data").getString("type");
		
		listView = (ListView) findViewById(R.id.list_view);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listData = new ArrayList<String>();
		
		adapter = new TicketTypeListAdapter(TicketTypeListActivity.this, listData);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		
		// The comparison ignores case; a type that matches none of the three branches leaves the
		// list empty.
		if (mTicketType.equalsIgnoreCase("MEGA Millions")) {
			
			listData.clear();
			listData.addAll(Arrays.asList(MEGA_MILLIONS_LIST));
			
		}else if (mTicketType.equalsIgnoreCase("Pick3") || mTicketType.equalsIgnoreCase("Pick4")) {
			// Pick3 and Pick4 share the same list.
			listData.clear();
			listData.addAll(Arrays.asList(PICK_3_LIST));
		}else if (mTicketType.equalsIgnoreCase("Powerball")) {
			listData.clear();
			listData.addAll(Arrays.asList(POWER_BALL_LIST));
		}
		
		adapter.onDataSetChanged(listData);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		bundle.putInt("position", position);
		
		// Sends back the text as well as the index, so the caller does not need to hold the same
		// list.
		bundle.putString("type", listData.get(position));
		
		intent.putExtra("data", bundle);
		
		setResult(RESULT_OK, intent);
		
		finish();
		
	}
}
