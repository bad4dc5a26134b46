package com.app.lottery.live.data;

import com.app.lottery.live.object.JsonModels;

/**
 * Holds the last parsed server response of each kind. AppRequestObject saves a response here on
 * its worker thread before the listener is called on the main thread, which reads it back.
 */
public class ParsedData {

	private static ParsedData mInstance;

	private JsonModels.Userobject mUserData;
	private JsonModels.StateData mStateData;
	private JsonModels.StateData mStateLotteryData;
	private JsonModels.LotteryData mLotteryData;
	private JsonModels.WalletData mWalletData;
	private JsonModels.WalletDetails mWalletDetails;
	private JsonModels.StoresData mStoresData;
	private JsonModels.RandomNumberData mRandomData;
	private JsonModels.WinningData mWinningData;
	private String mCurrentJackpot;

	private ParsedData() {
	}

	public static synchronized ParsedData getInstance() {
		if (mInstance == null)
			mInstance = new ParsedData();
		return mInstance;
	}

	public void saveUserData(JsonModels.Userobject userData) {
		mUserData = userData;
	}

	public void saveStateData(JsonModels.StateData stateData) {
		mStateData = stateData;
	}

	public JsonModels.StateData getStateData() {
		return mStateData;
	}

	public void saveStateLotteryData(JsonModels.StateData stateLotteryData) {
		mStateLotteryData = stateLotteryData;
	}

	public JsonModels.StateData getStateLotteryData() {
		return mStateLotteryData;
	}

	public void setLotteryData(JsonModels.LotteryData lotteryData) {
		mLotteryData = lotteryData;
	}

	public JsonModels.LotteryData getLotteryData() {
		return mLotteryData;
	}

	public void setWalletData(JsonModels.WalletData walletData) {
		mWalletData = walletData;
	}

	public JsonModels.WalletData getWalletData() {
		return mWalletData;
	}

	public void setWalletDetails(JsonModels.WalletDetails walletDetails) {
		mWalletDetails = walletDetails;
	}

	public JsonModels.WalletDetails getWalletDetails() {
		return mWalletDetails;
	}

	public void saveStoresData(JsonModels.StoresData storesData) {
		mStoresData = storesData;
	}

	public JsonModels.StoresData getStoreData() {
		return mStoresData;
	}

	public void saveCurrentJackpot(String jackpot) {
		mCurrentJackpot = jackpot;
	}

	public String getCurrentJackpot() {
		return mCurrentJackpot;
	}

	public void saveRandomData(JsonModels.RandomNumberData randomData) {
		mRandomData = randomData;
	}

	public JsonModels.RandomNumberData getRandomData() {
		return mRandomData;
	}

	public void saveWinningData(JsonModels.WinningData winningData) {
		mWinningData = winningData;
	}

	public JsonModels.WinningData getWinningData() {
		return mWinningData;
	}
}
