/*
 * Lists wallet entries as sliding rows, showing lottery name, jackpot and the raw draw date on a
 * top layer that can be shifted aside to reveal a delete control. Touches on the top layer go to
 * the inherited closeDrawer. A touch on the delete control of an opened row sends a walletDelete
 * request through RequestApi. Each row's ClickListener is also the callback for that request: it
 * shows a shared, non-cancelable progress dialog while the request runs and drops the row when the
 * status code is 200.
 */
package com.app.lottery.live.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.UtilityFunctions;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class MyWalletCurrentListAdapter extends SlidingBaseAdapter{
	Activity mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<JsonModels.WalletDataObject> mListData;
	ProgressDialog dialog;
	/**
	 * Holds the most recently bound row and is reassigned on every getView call, so listeners must
	 * capture their own copy.
	 */
	ViewHolder viewHolder = null;

	public MyWalletCurrentListAdapter(Activity context, ArrayList<JsonModels.WalletDataObject> listdata) {
		this.mContext = context;
		this.mListData = listdata;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(context.getString(R.string.text_processing));
		dialog.setCancelable(false);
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

	public void onDataChanged(ArrayList<JsonModels.WalletDataObject> listdata) {
		this.mListData = listdata;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_my_wallet_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();}
		// The first row gets a rounded top, the last a rounded bottom and the rest a plain
		// rectangle; a list of one row gets only the top rounding because the first test wins.
		if(position == 0){
			convertView.setBackgroundResource(R.drawable.bg_black_top_rounded_corner);
		}else if((position+1) == mListData.size()) {
			convertView.setBackgroundResource(R.drawable.bg_black_bottom_rounded_corner);
		}
		else {
			convertView.setBackgroundResource(R.drawable.bg_rect_black);

		}
			JsonModels.WalletDataObject data = mListData.get(position);

		viewHolder.ticketName.setText(data.lottery_name);
		viewHolder.ticketPrice.setText("$"+data.jackpot);
		viewHolder.ticketDate.setText("Draw Date:"+data.draw_date);
		// A final copy is needed because the viewHolder field will point at another row by the
		// time a touch arrives.
		final ViewHolder tempHolder = viewHolder;
		viewHolder.mainMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {return closeDrawer(tempHolder.mainMenu, position);
			}
		});
		// Recycled views are repositioned on every bind. Rows in openedList shift left at once by
		// 30 percent of the top layer's width, so a 400-pixel layer moves to -120; all other rows
		// return to 0.
		if (openedList.contains(position)) {
			ViewPropertyAnimator.animate(viewHolder.mainMenu).translationX(-viewHolder.mainMenu.getWidth()*0.3f).setDuration(0);

		} else {
			ViewPropertyAnimator.animate(viewHolder.mainMenu).translationX(0).setDuration(0);
		}
		viewHolder.deleteWallet.setOnTouchListener(new ClickListener(viewHolder,position));
		return convertView;
	}@SuppressLint("ClickableViewAccessibility")
	private class ClickListener implements View.OnTouchListener,AppRequest
	{
		private int currentPosition;
		public ClickListener(ViewHolder holder,int position)
		{
			currentPosition = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					// A closed row returns false and leaves the touch to other handlers. On an
					// opened row, ACTION_DOWN is consumed so that the following ACTION_UP is
					// delivered here as well.
					if (isOpened(currentPosition))
					{
						switch (v.getId())
						{
						}

						return true;
					}

					break;

				case MotionEvent.ACTION_UP:
					if (isOpened(currentPosition))
					{
						switch (v.getId())
						{

							case R.id.delete_wallet:
									// Without a connection no request is sent; only the network
									// error is shown.
									if (UtilityFunctions.isConnected(mContext)) {
										RequestApi.getInstance().walletDelete(this,
												mListData.get(currentPosition).wallet_id,
												mContext);
									} else
										UtilityFunctions.displayNetworkError(mContext);
								break;
						}
						return true;
					}
					break;
			}
			return false;
		}
		@Override
		public <T>void onRequestStarted(BaseTask<T> task) {
			if(!(mContext==null)&&!(dialog==null)) {
				dialog.show();
			}
		}
		@Override
		public <T>void onRequestCompleted(BaseTask<T> task) {
			if(!(mContext==null)&&!(dialog==null)) {
				dialog.dismiss();
			}
			JsonModels.Status data = task.getStatus();
			// Only status 200 removes the entry, at the position captured when the row was bound;
			// any other code leaves the list unchanged and shows nothing.
			if(data.code == 200)
			{
				mListData.remove(currentPosition);
				onDataChanged(mListData);
			}
		}
		@Override
		public <T>void onRequestFailed(BaseTask<T> task) {
			if(!(mContext==null)&&!(dialog==null)) {
				dialog.dismiss();
			}
			// On failure the row stays in the list and a network error is reported.
			UtilityFunctions.displayNetworkError(mContext);
		}
	}
	public class ViewHolder {
		TextView ticketName;
		TextView ticketPrice;
		TextView ticketDate;
		RelativeLayout mainMenu;
		TextView deleteWallet;

		public ViewHolder(View view) {
			this.ticketName = (TextView) view.findViewById(R.id.ticket_name);
			this.ticketPrice = (TextView) view.findViewById(R.id.ticket_price);
			this.ticketDate = (TextView) view.findViewById(R.id.ticket_draw_date);
			this.mainMenu = (RelativeLayout) view.findViewById(R.id.slider_top);
			this.deleteWallet = (TextView) view.findViewById(R.id.delete_wallet);
		}
	}
}
