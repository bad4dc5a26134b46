/*
 * Backs a list of saved lottery preferences. Each row can be swiped open to reveal a delete
 * control, and one row is marked as the preferred lottery. getView marks a row by comparing its
 * lottery id with the "lottery_id" stored in AppPreferences, and on first use it stores row 0 as
 * that preference. Touching delete builds a copy of the stored preferred-lottery JSON array
 * without that row and sends it through RequestApi.updateSettings. Only when the server answers
 * with status 200 is the row removed and the new array saved. One ProgressDialog is shared by
 * every row's request.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lottery.live.R;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.ItemPeference;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.UtilityFunctions;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceListAdapter extends SlidingBaseAdapter {

	Activity mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ItemPeference> mListData;
	ProgressDialog dialog;
	/**
	 * Row index treated as selected, where 10000 means none. getView resets it for each row it
	 * draws, so its value only holds between calls.
	 */
	int selected = 10000;

	public PreferenceListAdapter(Activity context) {

		this.mContext = context;
		this.mListData = new ArrayList<ItemPeference>();
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once and made non-cancelable, so the back key cannot close it while a delete
		// request is running.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.text_processing));
		dialog.setCancelable(false);
	}

	/**
	 * Keeps the passed list itself rather than a copy. The refresh also closes every opened row,
	 * because the base class clears its opened positions.
	 */
	public void setData(ArrayList<ItemPeference> mListData) {
		this.mListData = mListData;
		notifyDataSetChanged();
	}

	public void addData(ItemPeference Data) {
		if (mListData == null)
			mListData = new ArrayList<ItemPeference>();
		mListData.add(Data);
		notifyDataSetChanged();
	}

	public ArrayList<ItemPeference> getData() {
		return mListData;
	}

	/**
	 * An empty list or a negative position is ignored, but the position must still be below the
	 * size or ArrayList.remove throws.
	 */
	public void deleteData(int position) {
		if (mListData != null && mListData.size() > 0 && position >= 0) {
			// When the first of several rows is deleted, row 1 is stored as the preferred lottery
			// first, so after the removal the new first row is the preference.
			if (position == 0 && mListData.size() > 1) {
				setSelected(position + 1);
			}
			mListData.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder tempHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_preference_list, null);
			tempHolder = new ViewHolder(convertView);
			convertView.setTag(tempHolder);
		} else {
			tempHolder = (ViewHolder) convertView.getTag();
		}

		ItemPeference data = mListData.get(position);
		tempHolder.stateName.setText(data.state_name);
		tempHolder.lotteryName.setText(data.lottery_name);
		String lotteryId = AppPreferences.getPreferenceInstance(mContext)
				.getString("lottery_id");
		// With nothing stored yet, the row drawn at position 0 becomes the preference and is
		// written to AppPreferences right away.
		if (lotteryId.equalsIgnoreCase("")
				&& position == 0) {
			selected = 0;
			AppPreferences.getPreferenceInstance(mContext)
					.setPrefferedPreference(data.lottery_id, data.state_id,
							data.state_name, data.lottery_name);
		} else {
			selected = 10000;
		}
		// For example, a stored id of "5" shows the selector only on rows whose lottery_id equals
		// "5", compared without regard to case.
		if (lotteryId.equalsIgnoreCase(data.lottery_id) || selected == 0) {
			tempHolder.selector.setVisibility(View.VISIBLE);
		} else {
			tempHolder.selector.setVisibility(View.INVISIBLE);
		}

		// A touch on an opened row slides it closed and consumes the event. On a closed row
		// closeDrawer returns false, so the touch passes on.
		tempHolder.mainMenu.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return closeDrawer(tempHolder.mainMenu, position);
			}
		});
		// Recycled views keep their old translation, so every row is set with zero duration.
		// Opened rows shift left by 30% of their width, and all others return to 0.
		if (openedList.contains(position)) {
			ViewPropertyAnimator.animate(tempHolder.mainMenu)
					.translationX(-tempHolder.mainMenu.getWidth() * 0.3f)
					.setDuration(0);
		} else {
			ViewPropertyAnimator.animate(tempHolder.mainMenu).translationX(0)
					.setDuration(0);
		}
		// Each drawn row gets a new listener bound to its own position.
		tempHolder.deleteWallet.setOnTouchListener(new ClickListener(
				tempHolder, position));

		return convertView;
	}

	public class ViewHolder {

		TextView stateName;
		TextView lotteryName;
		ImageView selector;

		// Setting some sliderlayout

		LinearLayout mainMenu;
		TextView deleteWallet;

		public ViewHolder(View v) {

			stateName = (TextView) v.findViewById(R.id.state);
			lotteryName = (TextView) v.findViewById(R.id.lottery);
			selector = (ImageView) v.findViewById(R.id.selector);
			mainMenu = (LinearLayout) v.findViewById(R.id.slider_top);
			deleteWallet = (TextView) v.findViewById(R.id.delete_wallet);

		}

	}

	/**
	 * Handles one row's delete control and also receives the result of the settings request it
	 * starts. currentPosition and newPrefferedLottries carry the pending delete from the touch to
	 * the callback.
	 */
	private class ClickListener implements View.OnTouchListener, AppRequest {

		private int currentPosition = -1;
		AppPreferences pref;
		JSONArray newPrefferedLottries;

		public ClickListener(ViewHolder tempHolder, int position) {
			currentPosition = position;
			pref = AppPreferences.getPreferenceInstance(mContext);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The down event is consumed only on an opened row, so the matching up event is
				// delivered here.
				if (isOpened(currentPosition)) {
					switch (v.getId()) {
					case R.id.delete_wallet:
						break;

					default:
						break;
					}
					ret = true;
				}

				break;
			case MotionEvent.ACTION_UP:
				if (isOpened(currentPosition)) {
					switch (v.getId()) {
					case R.id.delete_wallet:
						try {
							JSONArray mPrefferedLottries = new JSONArray(
									pref.getPrefferedLottries());
							newPrefferedLottries = new JSONArray();
							// Assumes the row position matches the index in the stored JSON array.
							// For example, with entries 0 to 2 and row 1 deleted, entries 0 and 2
							// are kept.
							for (int i = 0; i < mPrefferedLottries.length(); i++) {
								if (i != currentPosition)
									newPrefferedLottries.put(mPrefferedLottries
											.optJSONObject(i));
							}
							if (UtilityFunctions.isConnected(mContext)) {
								RequestApi
										.getInstance()
										.updateSettings(
												this,
												mContext,
												pref.getIsNotificationOn(),
												newPrefferedLottries);
							} else {
								UtilityFunctions
										.displayNetworkError(mContext);
								// Clearing the pending array turns any later completion callback
								// into a no-op; the row keeps its position for a retry.
								newPrefferedLottries = null;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}

					ret = true;
				}
				break;
			default:
				break;
			}
			return ret;
		}

		@Override
		public <T> void onRequestStarted(BaseTask<T> task) {
			if (mContext != null && dialog != null) {
				dialog.show();
			}
		}

		@Override
		public <T> void onRequestCompleted(BaseTask<T> task) {
			if (mContext != null && dialog != null) {
				dialog.dismiss();
			}
			JsonModels.Status data = task.getStatus();
			if (data.code == 200) {
				// Both values are set by the touch and cleared below, so a repeated callback
				// cannot delete a second row.
				if (currentPosition != -1 && newPrefferedLottries != null) {
					// If the deleted row was the selected one, the selection moves to 0 before the
					// removal.
					if (currentPosition == selected) {
						selected = 0;
					}
					deleteData(currentPosition);
					currentPosition = -1;
					// The shortened array is saved only after the server has accepted it.
					pref.savePrefferedLottries(newPrefferedLottries.toString());
					newPrefferedLottries = null;
				}
			}
		}

		@Override
		public <T> void onRequestFailed(BaseTask<T> task) {
			if (mContext != null && dialog != null) {
				dialog.dismiss();
			}
			// On failure the row stays in the list and the stored array is left unchanged.
			UtilityFunctions.displayNetworkError(mContext);

		}

	}

	/**
	 * Stores the row at this position as the preferred lottery. The position must be a valid index
	 * of the current list.
	 */
	public void setSelected(int position) {
		this.selected = position;
		ItemPeference data = mListData.get(selected);
		AppPreferences.getPreferenceInstance(mContext)
				.setPrefferedPreference(data.lottery_id, data.state_id,
						data.state_name, data.lottery_name);
		notifyDataSetChanged();
	}
}
