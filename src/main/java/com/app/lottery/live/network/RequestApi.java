/*
 * Builds and sends the app's server calls. Each public method puts its arguments into a params
 * JSON object. Calls made as a signed-in user also fill an auth object with user_id and token from
 * AppPreferences. getMultipart wraps both objects into one multipart POST body. The resulting
 * AppRequestObject is added to the Volley queue that RequestManager returns for the activity, the
 * queue is started, and the caller's AppRequest gets onRequestStarted. Failures come back through
 * the inner VolleyErrorListener, which passes the same request object to onRequestFailed. All
 * callers share the one instance from getInstance, whose queue field is replaced on every call.
 */
package com.app.lottery.live.network;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.lottery.live.data.AppPreferences;
import com.app.lottery.live.data.LotteryLiveConstant;
import com.app.lottery.live.network.request.AppRequestObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing LotteryLiveConstant is what lets every method use BASE_URL unqualified. Each
 * endpoint URL is BASE_URL plus a path with a trailing slash, for example BASE_URL + "login/".
 */
public class RequestApi implements LotteryLiveConstant {

    /**
     * Created by getInstance on first use and never cleared or replaced anywhere in this class.
     */
    private static RequestApi sInstance;
    /**
     * Reassigned at the start of every request method to the queue RequestManager.getnstance gives
     * for that call's activity. Each method reads it only within its own call, so no value carries
     * over between requests.
     */
    RequestQueue mRequestQueue;

    /**
     * Creates the instance on the first call and returns that same object after that. Apart from
     * mRequestQueue the class keeps no per-caller state, so one instance serves every screen.
     */
    public static RequestApi getInstance() {
        if (sInstance == null) {
            sInstance = new RequestApi();
        }
        return sInstance;
    }

    /**
     * Wraps the body fields and the credentials into one JSON object and sends it as a single
     * multipart part named "data", for example data =
     * {"params":{"lottery_id":"7","isAuthenticationNeeded":"1"},"auth":{"user_id":...,"token":...}}.
     * Every request method in this class goes through here. The part is UTF-8, so names and
     * passwords outside ASCII reach the server as typed.
     */
    public MultipartEntity getMultipart(JSONObject auth, JSONObject params) {
        // The entity starts empty. If building the JSON or the part throws, the catch blocks only
        // print the trace, and an entity without a "data" part is returned rather than null.
        MultipartEntity contentBody = new MultipartEntity();
        JSONObject finalData = new JSONObject();
        try {
            // Both objects are nested as JSON values. Callers that have no credentials pass an
            // empty JSONObject, so the body still carries "auth":{} rather than dropping the key.
            finalData.put("params", params);
            finalData.put("auth", auth);
            contentBody.addPart("data", new StringBody(finalData.toString(), Charset.forName("UTF-8")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentBody;
    }

    /**
     * Asks for one page of wallet entries. per_page_count and offset are forwarded as the caller's
     * strings with no parsing or arithmetic, so paging math belongs to the caller.
     */
    public void myWalletList(final AppRequest listener, String type, String perpagecount, String offset,
                             String isAuthenticationNeeded, Activity activity) {
        // If either argument is null the method returns at once. Nothing is queued and no listener
        // method is called, so the caller receives no callback of any kind.
        if (listener != null && activity != null) {
            // The queue is looked up per call from the given activity instead of being cached, so
            // each request goes to whatever queue RequestManager hands out for that activity.
            mRequestQueue = RequestManager.getnstance(activity);
            // A new error listener per request ties a failure to exactly this request's listener
            // and task; sharing one would let a later call overwrite the target.
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "wallet_list/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("type", type);
                jsonRequest.put("per_page_count", perpagecount);
                jsonRequest.put("offset", offset);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
                // Credentials are read from AppPreferences at call time, so a token saved after
                // sign-in is used by the next call without touching this singleton.
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The AppRequestObject receives the multipart body, POST, the URL and the error
            // listener. It is also the BaseTask passed to setRequestLister, so the object seen in
            // onRequestStarted is the same one later given to onRequestFailed.
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            // Adding the request before start() matters, because start() launches the dispatchers
            // that take requests off this queue.
            mRequestQueue.add(request);
            // Fills the two fields that onErrorResponse reads; onErrorResponse calls a method on
            // listener, so this must be set before any error is delivered.
            error.setRequestLister(listener, request);
            // Volley's start() stops any running dispatchers and launches new ones, so every
            // request method restarts the shared queue's workers.
            mRequestQueue.start();
            // Called last, after the request is queued and the queue is running, so the listener
            // can keep or cancel the exact request object it is given.
            listener.onRequestStarted(request);
        }
    }

    /**
     * Fetches a single wallet by wallet_id. It sends the same type string and credentials as the
     * list call, so the caller must pass the type the entry was listed under.
     */
    public void myWalletDetails(final AppRequest listener, String type, String wallet_id,
                                String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "wallet_details/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("type", type);
                jsonRequest.put("wallet_id", wallet_id);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends an empty auth object because the user is not signed in; the reset_token carries the
     * identity instead. password and confirm_password go out exactly as given, and no check here
     * compares them.
     */
    public void resetPassword(final AppRequest listener, String resetToken, String password, String confirmPassword,
                              String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "reset_password/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("reset_token", resetToken);
                jsonRequest.put("password", password);
                jsonRequest.put("confirm_password", confirmPassword);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * The params hold only the isAuthenticationNeeded flag, so the server gets no filter and the
     * full state list is asked for.
     */
    public void stateList(final AppRequest listener, String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "state_list/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Narrows the lottery list to one state_id. A null stateId makes put drop the key, so the
     * server sees no state filter at all.
     */
    public void lotteryList(final AppRequest listener, String stateId, String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "lottery_list/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("state_id", stateId);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Unlike stateList and lotteryList, the flag is fixed to the string "1" here instead of being
     * taken from the caller.
     */
    public void stateLotteryList(final AppRequest listener, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "state_lottery_list/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends state_id and lottery_id together with the fixed "1" flag and the stored credentials.
     */
    public void winningMatchingNumbers(final AppRequest listener, String state_id, String lotteryId, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "winning_matching_numbers/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("state_id", state_id);
                jsonRequest.put("lottery_id", lotteryId);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Records a ticket for one state, lottery and draw date. type is the one optional field; the
     * others are always put, and Android's org.json drops any key whose value is null.
     */
    public void addTicket(final AppRequest listener, String type, String stateid, String lotteryId, String drawdate,
                          JSONArray ticket_numbers, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "add_ticket/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("state_id", stateid);
                jsonRequest.put("lottery_id", lotteryId);
                jsonRequest.put("draw_date", drawdate);
                // Leaves "type" out when it is null or empty: for example type "" produces no
                // "type" key, while "scan" would be sent as "type":"scan". equalsIgnoreCase("")
                // matches only the empty string.
                if (type != null && !type.equalsIgnoreCase("")) {
                    jsonRequest.put("type", type);
                }
                // The ticket numbers go in as a nested JSON array, not a string, so the server
                // sees structured values; a null array removes the key.
                jsonRequest.put("ticket_numbers", ticket_numbers);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Identifies the wallet entry to delete only by wallet_id, with the stored user_id and token
     * in auth.
     */
    public void walletDelete(final AppRequest listener, String walletid, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "wallet_delete/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("wallet_id", walletid);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Latitude and longitude are sent as strings in whatever format the caller produced; no
     * rounding or range check happens here.
     */
    public void getStoreData(final AppRequest listener, String latitude, String longitude, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "store_locator/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("latitude", latitude);
                jsonRequest.put("longitude", longitude);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);

            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends only the lottery_id and the fixed flag, so the jackpot is asked for per lottery with
     * no state or date.
     */
    public void getCurrentJackpot(final AppRequest listener, String lottery_id, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "jackpot/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("lottery_id", lottery_id);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Unlike addTicket, type is put without a guard. An empty string is sent as "type":"", and
     * only a null type drops the key.
     */
    public void getPastResult(final AppRequest listener, String stateid, String lotteryId, String drawdate, JSONArray ticket_numbers,
                              String type, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "past_result/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("state_id", stateid);
                jsonRequest.put("lottery_id", lotteryId);
                jsonRequest.put("draw_date", drawdate);
                jsonRequest.put("ticket_numbers", ticket_numbers);
                jsonRequest.put("type", type);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Posts to the quick_pick endpoint with just the lottery_id, so the numbers to return are
     * chosen entirely by the server.
     */
    public void getRandomNumbers(final AppRequest listener, String lotteryId, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "quick_pick/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("lottery_id", lotteryId);
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Registers the device for this user. device_token comes from the registration id stored in
     * AppPreferences, and device_type is always the literal "android".
     */
    public void deviceInfo(final AppRequest listener, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "device_info/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                // If no registration id is stored and the getter returns null, put removes the
                // key, so the body then carries no device_token.
                jsonRequest.put("device_token", AppPreferences.getPreferenceInstance(activity).getRegistrationId());
                jsonRequest.put("device_type", "android");
                jsonRequest.put("isAuthenticationNeeded", "1");
                jsonAuth.put("user_id", AppPreferences.getPreferenceInstance(activity).getUserId());
                jsonAuth.put("token", AppPreferences.getPreferenceInstance(activity).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends only fb_access_token. There is no isAuthenticationNeeded key and auth is empty,
     * because the user is still signing in.
     */
    public void fbLogin(final AppRequest listener, String facebookToken, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "facebook/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("fb_access_token", facebookToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * The caller's userId goes in params as twitter_id. It is not placed in auth as user_id, since
     * auth stays empty for this sign-in call.
     */
    public void twitterLogin(final AppRequest listener, String userId, String firstname, String lastname, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "twitter/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("twitter_id", userId);
                jsonRequest.put("first_name", firstname);
                jsonRequest.put("last_name", lastname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends only the email and the caller's flag, with an empty auth object.
     */
    public void forgotPassword(final AppRequest listener, String email, String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "forgot_password/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("email", email);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Email and password go in params with an empty auth. This method does not write the user_id
     * and token that later calls read from AppPreferences.
     */
    public void login(final AppRequest listener, String email, String password, String isAuthenticationNeeded, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            final VolleyErrorListener error = new VolleyErrorListener();
            String url = BASE_URL + "login/";
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("password", password);
                jsonRequest.put("email", email);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * The body has two password fields plus first and last name and email. Nothing in this method
     * compares password with confirmpassword.
     */
    public void register(final AppRequest listener, String firstname, String lastname, String password, String confirmpassword,
                         String isAuthenticationNeeded, String email, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            String url = BASE_URL + "registration/";
            final VolleyErrorListener error = new VolleyErrorListener();
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            try {
                jsonRequest.put("password", password);
                jsonRequest.put("confirm_password", confirmpassword);
                jsonRequest.put("first_name", firstname);
                jsonRequest.put("last_name", lastname);
                jsonRequest.put("email", email);
                jsonRequest.put("isAuthenticationNeeded", isAuthenticationNeeded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Sends the notification switch and the preferred lotteries with the stored credentials.
     */
    public void updateSettings(final AppRequest listener, Activity activity, boolean isNotificationOn, JSONArray prefferedlotteries) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            String url = BASE_URL + "update_settings/";
            final VolleyErrorListener error = new VolleyErrorListener();
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            // One AppPreferences lookup is reused for both credentials. The other methods call
            // getPreferenceInstance once per field, which reads the same token and user_id.
            AppPreferences pref = AppPreferences.getPreferenceInstance(activity);
            try {
                // The flag is the integer 1 here, which serializes as 1, while most other methods
                // send the string "1"; the server therefore receives two different JSON types for
                // this key.
                jsonRequest.put("isAuthenticationNeeded", 1);
                // gps_enabled is always "0" from this method, whatever the device state.
                jsonRequest.put("gps_enabled", "0");
                // Maps the boolean to a string, so true becomes "1" and false becomes "0".
                jsonRequest.put("notifications_enabled", isNotificationOn ? "1" : "0");
                // Sent as a nested JSON array. A null array makes put remove the key, so the body
                // would then have no preferred_lotteries.
                jsonRequest.put("preferred_lotteries", prefferedlotteries);
                jsonAuth.put("token", pref.getToken());
                jsonAuth.put("user_id", pref.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Signs out with the stored credentials and always sends the literal "0" as device_token.
     */
    public void logout(final AppRequest listener, Activity activity) {
        if (listener != null && activity != null) {
            mRequestQueue = RequestManager.getnstance(activity);
            String url = BASE_URL + "logout/";
            final VolleyErrorListener error = new VolleyErrorListener();
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonAuth = new JSONObject();
            AppPreferences pref = AppPreferences.getPreferenceInstance(activity);
            try {
                // The integer 1 again, as in updateSettings, rather than the string "1".
                jsonRequest.put("isAuthenticationNeeded", 1);
                jsonRequest.put("device_token", "0");
                jsonAuth.put("token", pref.getToken());
                jsonAuth.put("user_id", pref.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppRequestObject request = new AppRequestObject(getMultipart(jsonAuth, jsonRequest), Request.Method.POST, url,
                    error, url, listener, activity);
            mRequestQueue.add(request);
            error.setRequestLister(listener, request);
            mRequestQueue.start();
            listener.onRequestStarted(request);
        }
    }

    /**
     * Non-static inner class that turns Volley's error callback into the app's AppRequest
     * callback. Each request method creates its own instance and fills it through setRequestLister
     * after building the request.
     */
    class VolleyErrorListener implements Response.ErrorListener {

        /**
         * Receiver of the failure callback; stays null until setRequestLister runs.
         */
        AppRequest listener;
        /**
         * The request object handed back on failure, typed as BaseTask so AppRequestObject can be
         * passed in directly.
         */
        BaseTask<?> task;

        /**
         * Sets both fields in one step, so listener and task always describe the same request.
         */
        void setRequestLister(AppRequest listener, BaseTask<?> task) {
            this.listener = listener;
            this.task = task;
        }

        /**
         * Volley calls this when the request fails. The VolleyError itself is not passed on, so
         * through this path the listener sees which task failed but not why.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onRequestFailed(task);
        }
    }
}
