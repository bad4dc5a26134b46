package com.app.lottery.live.activity;

import android.os.Bundle;
import android.os.Handler;

import com.app.lottery.live.data.AppPreferences;

/**
 * Waits SPLASH_TIME ms (2000), then routes by stored token: an empty token goes to login, any
 * other token goes to the menu.
 */
public class SplashActivity extends BaseActivity {
	public static final int SPLASH_TIME = 2000;
	private boolean isBackPressed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String token = AppPreferences.getPreferenceInstance(
						SplashActivity.this).getToken();
				// The delayed runnable still fires after Back, but this check stops it from
				// opening a new screen.
				if (!isBackPressed) {
					if (token.isEmpty()) {
						startActivity(SplashActivity.this, LoginActivity.class);
					} else {
						startActivity(SplashActivity.this, MenuActivity.class);
					}
					finish();
				}

			}
		}, SPLASH_TIME);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBackPressed = true;
	}
}
