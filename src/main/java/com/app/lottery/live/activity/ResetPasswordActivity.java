package com.app.lottery.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.lottery.live.R;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestApi;
import com.app.lottery.live.object.JsonModels;
import com.app.lottery.live.utils.UtilityFunctions;

/**
 * Opened from a link whose "rt" query parameter carries the reset token.
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, AppRequest {

	private EditText userPassword, userConfirmPassword;
	private String  mResetToken = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarTint();
		setContentView(R.layout.activity_reset_password);

		Intent i = getIntent();
		// The intent must carry a data Uri. If "rt" is absent, the token becomes null and is sent
		// as is.
		mResetToken = i.getData().getQueryParameter("rt");

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_send_request).setOnClickListener(this);
		userPassword = (EditText) findViewById(R.id.user_password);
		userConfirmPassword = (EditText) findViewById(R.id.user_confirm_password);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_send_request:
			sendRequest();
			break;

		default:
			break;
		}
	}

	public void sendRequest() {

		UtilityFunctions.hideKeyBoard(this);

		String isAuthenticationNeeded = "0";

		String pswd = userPassword.getText().toString();
		String confPswd = userConfirmPassword.getText().toString();

		// Same password rules as registration: non-empty, at least 6 characters, exact match with
		// the confirmation.
		if (!pswd.equalsIgnoreCase("")) {
			if (pswd.length() >= 6) {
				if (pswd.equals(confPswd)) {

					RequestApi.getInstance().resetPassword(this, mResetToken,

					pswd, confPswd, isAuthenticationNeeded, this);

				} else {
					displayToast(getString(R.string.error_password_not_matched));
				}
			} else {
				displayToast(getString(R.string.error_password_length));
			}
		} else {
			displayToast(getString(R.string.error_password_field_empty));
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
			// When the status is null, no toast is shown and only the progress dialog is hidden.
			if (data!=null) {
				if (data.code==200) {
					// On success the user is sent to login and this screen is closed.
					startActivity(ResetPasswordActivity.this, LoginActivity.class);
					finish();
				}
				displayToast(data.message);
			}
		}
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			displayToast(getString(R.string.error_please_try_again));
		}
		hideProgressDialog();
	}
}
