package com.app.lottery.live.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.app.lottery.live.R;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.LotteryLiveConstant;
import com.app.lottery.live.utils.SystemBarTintManager;
import com.app.lottery.live.utils.UtilityFunctions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import billing.BillingService;

/**
 * Helpers shared by every screen: navigation, progress dialog, toasts, connectivity, the banner
 * ad, logout and the two in-app products.
 */
public class BaseActivity extends FragmentActivity implements LotteryLiveConstant {

	public static final String PRODUCT_REMOVE_ADS = "com.inapp.lotterylive.removeads";
	public static final String PRODUCT_NUMBER_GENERATOR = "com.inapp.lotterylive.numbergenerator";

	private ProgressDialog mProgressDialog;

	public void startActivity(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	/** The bundle travels as the extra "data", which every receiver reads with getBundleExtra. */
	public void startActivityWithData(Context context, Class<?> cls, Bundle data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("data", data);
		startActivity(intent);
	}

	/** Colours the status bar area like the top bar. */
	protected void setStatusBarTint() {
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.bg_top_bar_gradient);
	}

	/** Loads a banner into the screen's ad view, reporting through ToastAdListener. */
	public void loadAdd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.setAdListener(new ToastAdListener(this));
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(message);
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void displayToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void displayNetworkError() {
		UtilityFunctions.displayNetworkError(this);
	}

	public boolean isConnected() {
		return UtilityFunctions.isConnected(this);
	}

	/** Clears the user's data and opens the login screen as a new task. */
	public void logout() {
		AppPreferences.getPreferenceInstance(this).clearUserData();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public void onRemoveAddButtonClicked() {
		BillingService.purchase(this, PRODUCT_REMOVE_ADS, new BillingService.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String productId, boolean purchased) {
				if (purchased && findViewById(R.id.adView) != null) {
					findViewById(R.id.adView).setVisibility(View.GONE);
				}
			}
		});
	}

	public void onNoGenButtonClicked() {
		BillingService.purchase(this, PRODUCT_NUMBER_GENERATOR, new BillingService.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String productId, boolean purchased) {
				if (purchased) {
					AppPreferences.getPreferenceInstance(BaseActivity.this).setNoGenPurchased(true);
				}
			}
		});
	}
}
