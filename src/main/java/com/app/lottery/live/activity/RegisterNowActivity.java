package com.app.lottery.live.activity;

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
 * Sign-up form. On success the activity closes and the server's message is shown.
 */
public class RegisterNowActivity extends BaseActivity implements View.OnClickListener, AppRequest {

	private EditText userFirstName, userLastName, userEmail, userPassword, userConfirmPassword;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBarTint();
		setContentView(R.layout.activity_register_now);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		userFirstName = (EditText) findViewById(R.id.user_first_name);
		userLastName = (EditText) findViewById(R.id.user_last_name);
		userEmail = (EditText) findViewById(R.id.user_email);
		userPassword = (EditText) findViewById(R.id.user_password);
		userConfirmPassword = (EditText) findViewById(R.id.user_confirm_password);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			UtilityFunctions.hideKeyBoard(RegisterNowActivity.this);
			finish();
			break;

		case R.id.btn_register:
			sendUserRequest();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order, and only the first failure shows its toast. Names and email are checked
	 * first, then a password of at least 6 characters ("abc12" fails), then that the confirmation
	 * matches exactly. Names made of spaces pass.
	 */
	private void sendUserRequest() {

		UtilityFunctions.hideKeyBoard(RegisterNowActivity.this);

		String isAuthenticationNeeded = "0";

		String fName = userFirstName.getText().toString();
		String lName = userLastName.getText().toString();
		String pswd = userPassword.getText().toString();
		String confPswd = userConfirmPassword.getText().toString();
		String email = userEmail.getText().toString();

		if (!fName.equalsIgnoreCase("")) {
			if (!lName.equalsIgnoreCase("")) {
				if (UtilityFunctions.isEmailValid(email)) {
					if (!pswd.equalsIgnoreCase("")) {
						if (pswd.length() >= 6) {
							if (pswd.equals(confPswd)) {

								RequestApi.getInstance().register(
										RegisterNowActivity.this, fName, lName,
										pswd, confPswd, isAuthenticationNeeded,
										email, this);

							} else {
								displayToast(getString(R.string.error_password_not_matched));
							}
						} else {
							displayToast(getString(R.string.error_password_length));
						}
					} else {
						displayToast(getString(R.string.error_password_field_empty));
					}
				} else {
					displayToast(getString(R.string.error_email));
				}
			} else {
				displayToast(getString(R.string.error_user_last_name));
			}
		} else {
			displayToast(getString(R.string.error_user_first_name));
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		// The progress dialog opened here is hidden in both onRequestCompleted and
		// onRequestFailed.
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		if (this != null) {
			JsonModels.Status data = task.getStatus();

			// The server message is toasted whether or not the code is 200.
			if (data.code==200) {
				finish();
			}
			displayToast(data.message);
		}
		hideProgressDialog();
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		if (this != null) {
			displayNetworkError();
		}
		hideProgressDialog();
	}
}
