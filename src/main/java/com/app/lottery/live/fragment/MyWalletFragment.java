/*
 * Shows two paged ticket lists, current (type 1) and past (type 0), in one ListView; the tab
 * buttons swap its adapter and swipe touch listener. Pages of 10 are fetched through RequestApi
 * when scrolling nears the end of the list. Only one request runs at a time, guarded by isLoading,
 * and mLoadingType records which list the answer belongs to. onRequestCompleted appends results
 * from ParsedData to that list, while a failure rolls the page counter back through undoPage so
 * the same page is requested again. Tapping a row that is not slid open starts
 * WalletDetailActivity with the type and the wallet id.
 */
package com.app.lottery.live.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.activity.WalletDetailActivity;
import com.app.lottery.live.adapter.MyWalletListAdapter;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.widget.SlidingTouchListener;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MyWalletFragment extends BaseFragment implements
		View.OnClickListener, AppRequest, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	TextView btnCurrentList, btnPastList;
	ListView listTicket;
	/**
	 * Set when a request is sent and cleared by the completion or failure callback; while it is
	 * true, no further page is requested.
	 */
	boolean isLoading = false;

	ArrayList<JsonModels.WalletDataObject> mCurrentTicketList;
	MyWalletListAdapter mCurrentTicketAdapter;
	ArrayList<JsonModels.WalletDataObject> mPastTicketList;
	MyWalletListAdapter mPastTicketAdapter;

	/**
	 * The selected tab: 1 for current, 0 for past. It is also the type sent to the server and put
	 * into the detail bundle.
	 */
	public int mType = 1;

	/**
	 * The next page index to request for each list; each counter is incremented right after a
	 * request is made.
	 */
	int mPageCurrent = 0;
	int mPagePast = 0;

	/**
	 * The list size when the last page was requested. Starting at -1 lets the first scroll over an
	 * empty list load (0 > -1), and later pages load only after the list has grown past this
	 * value.
	 */
	int mCurrentCount = -1;
	int mPastCount = -1;

	/** The type of the page request in flight, whose answer goes to that type's list. */
	int mLoadingType = 1;

	/**
	 * One swipe listener per adapter; the list always carries the one that matches the adapter it
	 * shows.
	 */
	SlidingTouchListener pastTicket;
	SlidingTouchListener currentTicket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentTicketList = new ArrayList<JsonModels.WalletDataObject>();
		mPastTicketList = new ArrayList<JsonModels.WalletDataObject>();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_my_wallet, null);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the activity, so the inflated fragment layout must already
		// be attached when this runs.
		btnCurrentList = (TextView) getActivity().findViewById(
				R.id.btn_current_list);
		btnCurrentList.setOnClickListener(this);
		btnCurrentList.setSelected(true);

		btnPastList = (TextView) getActivity().findViewById(R.id.btn_past_list);
		btnPastList.setOnClickListener(this);
		btnPastList.setSelected(false);

		listTicket = (ListView) getActivity().findViewById(
				R.id.my_wallet_ticket_list);

		mCurrentTicketAdapter = new MyWalletListAdapter(getActivity(),
				mCurrentTicketList);
		mPastTicketAdapter = new MyWalletListAdapter(getActivity(),
				mPastTicketList);

		listTicket.setAdapter(mCurrentTicketAdapter);
		listTicket.setOnScrollListener(this);

		pastTicket = new SlidingTouchListener(listTicket, mPastTicketAdapter,
				R.id.slider_top, false, 0.3f);
		currentTicket = new SlidingTouchListener(listTicket,
				mCurrentTicketAdapter, R.id.slider_top, false, 0.3f);
		// The current tab is shown first, matching the initial mType of 1 and the button selection
		// above.
		listTicket.setOnTouchListener(currentTicket);
		listTicket.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_current_list:
			mType = 1;
			btnPastList.setSelected(false);
			btnCurrentList.setSelected(true);

			listTicket.setAdapter(mCurrentTicketAdapter);
			listTicket.setOnTouchListener(currentTicket);
			break;
		case R.id.btn_past_list:
			mType = 0;
			// The past list is fetched only on a switch while it is empty and no other page is
			// loading; the page counter is then 1, so scrolling continues with the next page.
			// While another page loads, the counter stays, so scrolling fetches the first page.
			if (mPastTicketList.size() == 0 && !isLoading) {
				mPagePast = 0;
				getMyWalletData(mType, mPagePast);
				mPagePast++;
			}
			btnPastList.setSelected(true);
			btnCurrentList.setSelected(false);

			listTicket.setAdapter(mPastTicketAdapter);
			listTicket.setOnTouchListener(pastTicket);
			break;
		}
	}

	public void getMyWalletData(int type, int offset) {

		String isAuthenticationNeeded = "1";
		String perPageCount = "10";

		// Turn the page index into the item offset sent to the server
		if (offset > 0) {
			// Page 0 gives offset 0, page 1 gives 11, and page 2 gives 21.
			offset = ((offset * 10) + 1);
		}
		// While a request is in flight, this call sends nothing.
		if (!isLoading) {
			isLoading = true;
			mLoadingType = type;
			RequestApi.getInstance().myWalletList(this, String.valueOf(type),
					perPageCount, String.valueOf(offset), isAuthenticationNeeded,
					getActivity());
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
			JsonModels.Status data = task.getStatus();
			// Only a 200 status on the wallet_list request appends data; a non-200 status on that
			// request rolls its page back instead.
			if (data.code == 200) {
				if (task.getRequestTag().contentEquals(
						BASE_URL + "wallet_list/")) {

					JsonModels.WalletData walletData = ParsedData.getInstance()
							.getWalletData();
					// Results go to the list of the type that was requested, whichever tab is
					// selected when the response arrives.
					if (mLoadingType == 1) {
						mCurrentTicketList.addAll(walletData.wallets);
						mCurrentTicketAdapter.onDataChanged(mCurrentTicketList);
					} else {
						mPastTicketList.addAll(walletData.wallets);
						mPastTicketAdapter.onDataChanged(mPastTicketList);
					}
				}
			} else if (task.getRequestTag().contentEquals(BASE_URL + "wallet_list/")) {
				undoPage();
			}

			// The server message is shown for every completed request, whether it succeeded or
			// not.
			displayToast(data.message);
		}
		isLoading = false;
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			displayNetworkError();
		}
		undoPage();
		isLoading = false;
		hideProgressDialog();
	}

	/**
	 * A page that did not come back is asked for again: its type's page counter steps back and its
	 * count drops below the list size, so the next scroll to the end repeats the request.
	 */
	private void undoPage() {
		if (mLoadingType == 1) {
			mPageCurrent--;
			mCurrentCount = mCurrentTicketList.size() - 1;
		} else {
			mPagePast--;
			mPastCount = mPastTicketList.size() - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads once fewer than two rows remain below the visible ones. For example, with first 0,
		// visible 8 and total 9, 10 > 9 triggers a load, but a total of 10 does not.
		if ((firstVisibleItem + visibleItemCount + 2) > totalItemCount
				&& !isLoading) {
			if (mType == 1 && mCurrentTicketList.size() > mCurrentCount) {
				mCurrentCount = mCurrentTicketList.size();
				getMyWalletData(mType, mPageCurrent);
				mPageCurrent++;
			} else if (mType == 0 && mPastTicketList.size() > mPastCount) {
				mPastCount = mPastTicketList.size();
				getMyWalletData(mType, mPagePast);
				mPagePast++;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", mType);
		if (mType == 0) {
			// Rows the adapter reports as opened do not open the detail screen.
			if (!mPastTicketAdapter.isOpened(position)) {
				bundle.putString("wallet_id",
						mPastTicketList.get(position).wallet_id);
				startActivityWithData(getActivity(),
						WalletDetailActivity.class, bundle);
			}
		} else {
			if (!mCurrentTicketAdapter.isOpened(position)) {
				bundle.putString("wallet_id",
						mCurrentTicketList.get(position).wallet_id);
				startActivityWithData(getActivity(),
						WalletDetailActivity.class, bundle);
			}

		}
	}

	/**
	 * Deletes only from the past list, with position indexing mPastTicketList.
	 */
	public void onWalletDelete(int position) {
		mPastTicketList.remove(position);
		mPastTicketAdapter.onDataChanged(mPastTicketList);
	}
}
