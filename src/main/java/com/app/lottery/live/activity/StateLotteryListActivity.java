/*
 * Shows one selectable list whose content depends on the "type" string in the launching intent's
 * "data" bundle. The list holds states, the lotteries of one state taken from cached state-lottery
 * data, or the lotteries of one state fetched from the server. onCreate picks the mode, builds the
 * matching adapter over an empty list and, where needed, starts a RequestApi call with this
 * activity as the callback. onRequestCompleted routes each finished task by its request URL and
 * swaps the parsed list from ParsedData into the adapter. Tapping a row returns only its position
 * to the caller.
 */
package com.app.lottery.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.adapter.LotteryListAdapter;
import com.app.lottery.live.adapter.StateListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;

import java.util.ArrayList;

public class StateLotteryListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AppRequest{
	
	ListView listView;
	
	StateListAdapter adapter;
	
	ArrayList<JsonModels.StateDataObject> listData;
	
	/* Vairables for lottery */
	String mRequestType = "state";
	
	LotteryListAdapter lotteryAdapter;
	
	String mStateId;
	
	ArrayList<JsonModels.LotteryDataObject> lotteryListData;
	
	/**
	 * Passed as the authentication flag on the state list and lottery list requests; the
	 * state-lottery request does not take it.
	 */
	String isAuthenticationNeeded = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_simple_list);
		loadAdd();
		
		
		Intent intent = getIntent();
		
		// The caller must put a "type" string in the "data" bundle, because every branch below
		// compares against it.
		mRequestType = intent.getBundleExtra("data").getString("type");
		
		listView = (ListView) findViewById(R.id.list_view);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		final TextView title = (TextView) findViewById(R.id.title);
		
		if (mRequestType.equalsIgnoreCase("state")) {
			
			title.setText(getString(R.string.states));
			
			listData = new ArrayList<JsonModels.StateDataObject>();
			
			adapter = new StateListAdapter(StateLotteryListActivity.this, listData);
			
			listView.setAdapter(adapter);
			
			
			RequestApi.getInstance().stateList(this, isAuthenticationNeeded, this);
		}else if (mRequestType.equalsIgnoreCase("lotteries")) {
			
			title.setText(getString(R.string.lotteries));
			
			lotteryListData = new ArrayList<JsonModels.LotteryDataObject>();
			
			lotteryAdapter = new LotteryListAdapter(this, lotteryListData);
			
			listView.setAdapter(lotteryAdapter);
			
			mStateId = intent.getBundleExtra("data").getString("state_id");
			
			// Reuses the state-lottery data already held by ParsedData, so the request is made
			// only when nothing is cached. With no cache and no connection, the list stays empty
			// and no request is sent.
			if (ParsedData.getInstance().getStateLotteryData() != null) {
				
				displayLotteryList();
				
			}else {
				
				if (isConnected()) {
					
					RequestApi.getInstance().stateLotteryList(this,this);
					
				}
				
			}
			
		}else{
			
			title.setText(getString(R.string.lotteries));
			
			lotteryListData = new ArrayList<JsonModels.LotteryDataObject>();
			
			lotteryAdapter = new LotteryListAdapter(this, lotteryListData);
			
			listView.setAdapter(lotteryAdapter);
			
			mStateId = intent.getBundleExtra("data").getString("state_id");
			
			RequestApi.getInstance().lotteryList(this, mStateId, isAuthenticationNeeded, this);
			
		}
		
		listView.setOnItemClickListener(this);
		
	}
	
	/**
	 * Finds the state whose id equals mStateId in the cached state-lottery data and shows its
	 * lotteries. If no state matches, lotteryListData stays the empty list made in onCreate.
	 */
	public void displayLotteryList() {
		
		
		
		JsonModels.StateData data = ParsedData.getInstance().getStateLotteryData();
		
		for (int j = 0; j < data.states.size(); j++) {
			
			JsonModels.StateDataObject stateObj = data.states.get(j);
			
			if (stateObj.id.contentEquals(mStateId)) {
				
				lotteryListData = stateObj.lotteries;
				
				break;
			}
		}
		
		lotteryAdapter.onDataSetChanged(lotteryListData);
		
		listView.setAdapter(lotteryAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		// Only the row index is returned, so the caller has to map it back onto the list it
		// expects this screen to show.
		bundle.putInt("position", position);
		
		intent.putExtra("data", bundle);
		
		setResult(RESULT_OK, intent);
		
		finish();
		
	}
	
	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}
	
	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
			
			JsonModels.Status data = task.getStatus();
			
			// A response without a status, or with a code other than 200, changes nothing apart
			// from closing the progress dialog.
			if (data != null && data.code == 200) {
				
				// Tasks are told apart by their request URL, which is BASE_URL plus the endpoint;
				// this branch and the next compare without regard to case.
				if (task.getTag().toString().equalsIgnoreCase(BASE_URL + "state_list/")) {

					listView.setAdapter(adapter);
					
					listData = ParsedData.getInstance().getStateData().states;
					
					adapter.onDataSetChanged(listData);
					
				}else if (task.getTag().toString().equalsIgnoreCase(BASE_URL + "lottery_list/")) {

					lotteryListData = ParsedData.getInstance().getLotteryData().lotteries;
					
					lotteryAdapter.onDataSetChanged(lotteryListData);
					
					listView.setAdapter(lotteryAdapter);
					
				}else if (task.getRequestTag().contentEquals(BASE_URL + "state_lottery_list/")) {
					
					// The state-lottery response is read back through the shared cache, the same
					// path onCreate uses when the data is already loaded.
					displayLotteryList();
					
				}
				
			}
		}
		hideProgressDialog();
	}
	
	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			
			// Every failed request shows the same retry message, and the list keeps whatever it
			// already held.
			displayToast(getString(R.string.error_please_try_again));
			
		}
		hideProgressDialog();
	}
	
}
