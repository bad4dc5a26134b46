package com.app.lottery.live.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the signed-in user's session and choices, the GCM registration and
 * the number generator's spin count and purchase. Every value lives in one preferences file.
 */
public class AppPreferences {

	private static final String PREFS_NAME = "lottery_live_prefs";

	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_NOTIFICATION_ON = "notification_on";
	private static final String KEY_PREFFERED_LOTTERIES = "preffered_lotteries";
	private static final String KEY_LOTTERY_ID = "lottery_id";
	private static final String KEY_STATE_ID = "state_id";
	private static final String KEY_STATE_NAME = "state_name";
	private static final String KEY_LOTTERY_NAME = "lottery_name";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_GCM_ON_SERVER = "gcm_registered_on_server";
	private static final String KEY_NO_GEN_COUNT = "no_gen_count";
	private static final String KEY_NO_GEN_PURCHASED = "no_gen_purchased";

	private SharedPreferences mPrefs;

	private AppPreferences(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static AppPreferences getPreferenceInstance(Context context) {
		return new AppPreferences(context);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	private void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void saveToken(String token) {
		putString(KEY_TOKEN, token);
	}

	public String getToken() {
		return getString(KEY_TOKEN);
	}

	public void saveUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	public String getUserId() {
		return getString(KEY_USER_ID);
	}

	public void saveIsNotificationOn(boolean isOn) {
		mPrefs.edit().putBoolean(KEY_NOTIFICATION_ON, isOn).commit();
	}

	public boolean getIsNotificationOn() {
		return mPrefs.getBoolean(KEY_NOTIFICATION_ON, false);
	}

	/** The preferred lotteries as a JSON array string; "" when none are saved. */
	public void savePrefferedLottries(String lotteries) {
		putString(KEY_PREFFERED_LOTTERIES, lotteries);
	}

	public String getPrefferedLottries() {
		return getString(KEY_PREFFERED_LOTTERIES);
	}

	/** The preferred lottery currently selected, read back through getString with these keys. */
	public void setPrefferedPreference(String lotteryId, String stateId, String stateName, String lotteryName) {
		mPrefs.edit().putString(KEY_LOTTERY_ID, lotteryId).putString(KEY_STATE_ID, stateId)
				.putString(KEY_STATE_NAME, stateName).putString(KEY_LOTTERY_NAME, lotteryName).commit();
	}

	public void storeRegistrationId(String regId) {
		putString(KEY_REGISTRATION_ID, regId);
	}

	public String getRegistrationId() {
		return getString(KEY_REGISTRATION_ID);
	}

	public void setGcmRegisteredOnServer(boolean registered) {
		mPrefs.edit().putBoolean(KEY_GCM_ON_SERVER, registered).commit();
	}

	public boolean isGcmRegisteredOnServer() {
		return mPrefs.getBoolean(KEY_GCM_ON_SERVER, false);
	}

	public int getNoGenCount() {
		return mPrefs.getInt(KEY_NO_GEN_COUNT, 0);
	}

	/** Counts one more number-generator spin. */
	public void setNoGenCount() {
		mPrefs.edit().putInt(KEY_NO_GEN_COUNT, getNoGenCount() + 1).commit();
	}

	public boolean isNoGenPurchased() {
		return mPrefs.getBoolean(KEY_NO_GEN_PURCHASED, false);
	}

	public void setNoGenPurchased(boolean purchased) {
		mPrefs.edit().putBoolean(KEY_NO_GEN_PURCHASED, purchased).commit();
	}

	/**
	 * Forgets the signed-in user at logout. The device's GCM registration id, the spin count and
	 * the purchase stay, since they belong to the device rather than the user.
	 */
	public void clearUserData() {
		mPrefs.edit().remove(KEY_TOKEN).remove(KEY_USER_ID).remove(KEY_NOTIFICATION_ON)
				.remove(KEY_PREFFERED_LOTTERIES).remove(KEY_LOTTERY_ID).remove(KEY_STATE_ID)
				.remove(KEY_STATE_NAME).remove(KEY_LOTTERY_NAME).remove(KEY_GCM_ON_SERVER).commit();
	}
}
