package com.app.lottery.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.app.lottery.live.activity.BaseActivity;
import com.app.lottery.live.data.LotteryLiveConstant;

/**
 * The BaseActivity helpers for fragments; each one goes through the hosting BaseActivity. An answer
 * that arrives after the fragment left its activity shows nothing.
 */
public class BaseFragment extends Fragment implements LotteryLiveConstant {

	private BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void startActivityWithData(Activity activity, Class<?> cls, Bundle data) {
		((BaseActivity) activity).startActivityWithData(activity, cls, data);
	}

	public void showProgressDialog(String message) {
		getBaseActivity().showProgressDialog(message);
	}

	public void hideProgressDialog() {
		if (getBaseActivity() != null) {
			getBaseActivity().hideProgressDialog();
		}
	}

	public void displayToast(String message) {
		if (getBaseActivity() != null) {
			getBaseActivity().displayToast(message);
		}
	}

	public void displayNetworkError() {
		if (getBaseActivity() != null) {
			getBaseActivity().displayNetworkError();
		}
	}

	public boolean isConnected() {
		return getBaseActivity().isConnected();
	}
}
