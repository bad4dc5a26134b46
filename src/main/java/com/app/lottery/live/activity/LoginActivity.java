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

import social.SocialSignIn;

/**
 * Sign-in form: email and password, or the Facebook or Twitter account of the typed email, with
 * links to registration and to forgot password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AppRequest {

	private EditText userEmail, userPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_login);

		userEmail = (EditText) findViewById(R.id.user_email);
		userPassword = (EditText) findViewById(R.id.user_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_twitter).setOnClickListener(this);
		findViewById(R.id.forgot_password).setOnClickListener(this);
		findViewById(R.id.register_now).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UtilityFunctions.hideKeyBoard(this);
		String email = userEmail.getText().toString();
		switch (v.getId()) {
		case R.id.btn_login:
			String pswd = userPassword.getText().toString();
			if (!UtilityFunctions.isEmailValid(email)) {
				displayToast(getString(R.string.error_email));
			} else if (pswd.equalsIgnoreCase("")) {
				displayToast(getString(R.string.error_password_field_empty));
			} else {
				RequestApi.getInstance().login(this, email, pswd, "0", this);
			}
			break;

		case R.id.btn_facebook:
		case R.id.btn_twitter:
			// The social sign-in takes the typed email as the person's account.
			if (!UtilityFunctions.isEmailValid(email)) {
				displayToast(getString(R.string.error_email));
			} else if (v.getId() == R.id.btn_facebook) {
				RequestApi.getInstance().fbLogin(this, SocialSignIn.facebookToken(email), this);
			} else {
				String[] user = SocialSignIn.twitterUser(email);
				RequestApi.getInstance().twitterLogin(this, user[0], user[1], user[2], this);
			}
			break;

		case R.id.forgot_password:
			if (UtilityFunctions.isEmailValid(email)) {
				RequestApi.getInstance().forgotPassword(this, email, "0", this);
			} else {
				displayToast(getString(R.string.error_email));
			}
			break;

		case R.id.register_now:
			startActivity(this, RegisterNowActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> task) {
		showProgressDialog(getString(R.string.text_processing));
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> task) {
		hideProgressDialog();
		JsonModels.Status data = task.getStatus();
		if (data == null) {
			return;
		}
		String tag = task.getRequestTag();
		// The facebook and twitter logins store the account like a login does.
		if (data.code == 200 && (tag.contentEquals(BASE_URL + "login/") || tag.contentEquals(BASE_URL + "facebook/")
				|| tag.contentEquals(BASE_URL + "twitter/"))) {
			startActivity(this, MenuActivity.class);
			finish();
		} else {
			displayToast(data.message);
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> task) {
		hideProgressDialog();
		displayNetworkError();
	}
}
