/*
 * Tracks which row positions of a list adapter are currently swiped open and reports opens and
 * closes to an optional OnSlideListener. Any data refresh closes every row.
 */
package com.app.lottery.live.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public abstract class SlidingBaseAdapter extends BaseAdapter {

	private OnSlideListener mListener;
	protected ArrayList<Integer> openedList = new ArrayList<Integer>();

	public void setOnSlideListener(OnSlideListener listener) {
		mListener = listener;
	}

	public void setOpened(int position, boolean isOpen) {
		if (isOpen) {
			openedList.add(position);

			if (mListener != null)
				mListener.onOpen(position);

		} else {
			if (openedList.contains(position)) {
				// The index is looked up first because calling remove with an int on this Integer
				// list would remove by index, not by value.
				openedList.remove(openedList.indexOf(position));

				if (mListener != null)
					mListener.onClose(position);

			}
		}
	}

	public boolean isOpened(int position) {

		return openedList.contains(position);
	}

	public boolean isOpened() {

		return openedList.size() > 0;
	}

	public void closeAll() {
		openedList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		openedList.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Returns true, so the caller consumes the touch, only when the row was open. The row is then
	 * marked closed and slid back over 200 ms.
	 */
	public boolean closeDrawer(final View menuView, final int position) {
		boolean flag = false;
		if (isOpened(position)) {
			setOpened(position, false);
			ViewPropertyAnimator.animate(menuView).translationX(0)
					.setDuration(200);
			flag = true;
		}
		return flag;
	}

	public interface OnSlideListener {
		public void onOpen(final int position);

		public void onClose(final int position);
	}
}
