/*
 * JSON-object request. The response body is parsed into a JSONObject, stored on the task and
 * handed to the request pool manager. processData then maps it by request tag into shared
 * parsed-data and preference stores, and a server status of 409 with a saved token logs the
 * activity out instead. Whatever path processData takes, it ends with sendMessage, so the listener
 * always hears of completion on the main thread.
 */
package com.app.lottery.live.network.request;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.app.lottery.live.activity.BaseActivity;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.ParsedData;
import com.app.lottery.live.network.AppRequest;
import com.app.lottery.live.network.BaseTask;
import com.app.lottery.live.network.RequestPoolManager;
import com.app.lottery.live.object.JsonModels;
import com.google.gson.Gson;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRequestObject extends BaseTask<JSONObject>
{
	/**
	 * Used for preferences and logout; it stays null when the second constructor receives a
	 * context that is not an Activity.
	 */
	Activity context;

	public AppRequestObject(MultipartEntity entity, int method, String url, Response.ErrorListener listener, String tag, AppRequest requestListener, Activity context)
	{
		super(method, url, listener, tag, requestListener);
		// Replaces any entity, so the multipart body and its content type both come from the
		// caller.
		this.entity = entity;
		this.context = context;
	}

	public AppRequestObject(int method, String url, Response.ErrorListener listener, String tag, AppRequest requestListener, Context context)
	{
		super(method, url, listener, tag, requestListener);
		if (context instanceof Activity)
			this.context = (Activity) context;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{

		JSONObject json = null;
		try
		{
			// The bytes are decoded with the platform default charset.
			json = new JSONObject(new String(response.data));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// A body that is not JSON reaches the caller as a failure, not as an empty success.
			return Response.error(new ParseError(e));
		}
		return Response.success(json, getCacheEntry());
	}

	@Override
	protected void deliverResponse(JSONObject response)
	{
		// The parsed object is stored before the task is handed on, so later processing finds it
		// in jsonResponse.
		setResponse(response);
		RequestPoolManager.getInstance().executeRequest(this);
	}

	/*
	 * Request handling
	 */
	@Override
	public void processData()
	{
		// A null response skips parsing but still falls through to sendMessage.
		if (jsonResponse != null)
		{
			try
			{

				// Every response is first read as a status wrapper, and the same JSON is then
				// parsed again into the model that matches the tag.
				JsonModels.StatusObject parsedData = new Gson().fromJson(jsonResponse.toString(), JsonModels.StatusObject.class);
				setStatus(parsedData.status);
				// A 409 logs out only when a token is saved; the context must be a BaseActivity,
				// or the cast throws and the exception is caught below.
				if (parsedData.status.code == 409 && !AppPreferences.getPreferenceInstance(context).getToken().isEmpty())
				{
					((BaseActivity) context).logout();
				}
				else
				{
					// Tags are compared with full URLs, so a tag must equal BASE_URL plus the
					// endpoint path exactly; the three sign-in endpoints share one user model.
					if (requestTag.contentEquals(BASE_URL + "login/") || requestTag.contentEquals(BASE_URL + "facebook/") || requestTag.contentEquals(BASE_URL + "twitter/"))
					{
						JsonModels.Userobject userobject = new Gson().fromJson(jsonResponse.toString(), JsonModels.Userobject.class);
						ParsedData.getInstance().saveUserData(userobject);

						AppPreferences pref = AppPreferences.getPreferenceInstance(context);
						pref.saveToken(userobject.user.auth_token);
						pref.saveUserId(userobject.user.id);
						pref.saveIsNotificationOn(userobject.user.notifications_enabled);
						// Lottery preferences are saved as the list's toString and only when the
						// list is non-empty, so an empty list leaves any earlier saved value in
						// place.
						if (userobject.user.lottery_preferences.size() > 0)
							pref.savePrefferedLottries(userobject.user.lottery_preferences.toString());
					}
					else if (requestTag.contentEquals(BASE_URL + "state_list/"))
					{
						JsonModels.StateData stateData = new Gson().fromJson(jsonResponse.toString(), JsonModels.StateData.class);
						ParsedData.getInstance().saveStateData(stateData);
					}
					else if (requestTag.contentEquals(BASE_URL + "lottery_list/"))
					{
						JsonModels.LotteryData lotteryData = new Gson().fromJson(jsonResponse.toString(), JsonModels.LotteryData.class);
						ParsedData.getInstance().setLotteryData(lotteryData);
					}
					else if (requestTag.contentEquals(BASE_URL + "wallet_list/"))
					{
						JsonModels.WalletData walletData = new Gson().fromJson(jsonResponse.toString(), JsonModels.WalletData.class);
						ParsedData.getInstance().setWalletData(walletData);
					}
					else if (requestTag.contentEquals(BASE_URL + "wallet_details/"))
					{
						JsonModels.WalletDetails walletDetails = new Gson().fromJson(jsonResponse.toString(), JsonModels.WalletDetails.class);
						ParsedData.getInstance().setWalletDetails(walletDetails);
					}
					else if (requestTag.contentEquals(BASE_URL + "state_lottery_list/"))
					{
						// Uses the same model as state_list but is saved to a separate store.
						JsonModels.StateData stateData = new Gson().fromJson(jsonResponse.toString(), JsonModels.StateData.class);
						ParsedData.getInstance().saveStateLotteryData(stateData);
					}
					else if (requestTag.contentEquals(BASE_URL + "store_locator/"))
					{
						JsonModels.StoresData storesData = new Gson().fromJson(jsonResponse.toString(), JsonModels.StoresData.class);
						ParsedData.getInstance().saveStoresData(storesData);
					}
					else if (requestTag.contentEquals(BASE_URL + "jackpot/"))
					{
						// The value is read straight off the JSON, and optString does not throw
						// when the key is missing.
						String jackpot=jsonResponse.optString("jackpot");
						ParsedData.getInstance().saveCurrentJackpot(jackpot);
					}
					else if (requestTag.contentEquals(BASE_URL + "quick_pick/"))
					{
						JsonModels.RandomNumberData randomData = new Gson().fromJson(jsonResponse.toString(), JsonModels.RandomNumberData.class);
						ParsedData.getInstance().saveRandomData(randomData);
					}
					else if (requestTag.contentEquals(BASE_URL + "winning_matching_numbers/") || requestTag.contentEquals(BASE_URL + "past_result/"))
					{
						// Winning-number matches and past results share one model and one store.
						JsonModels.WinningData winningData = new Gson().fromJson(jsonResponse.toString(), JsonModels.WinningData.class);
						ParsedData.getInstance().saveWinningData(winningData);
					}
				}
			}
			catch (Exception e)
			{
				// Any parse, null or cast failure is printed and swallowed, so the task still
				// notifies its listener.
				e.printStackTrace();
			}
		}

		// Runs on every path, including logout and a null response.
		sendMessage();
	}

}
