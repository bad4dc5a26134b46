/*
 * Common base for the app's Volley requests. Subclasses supply a body as a form map, a raw string
 * or a multipart entity, and this class turns it into bytes and a matching content type when
 * Volley sends the request. Parsed results are stored on the task as a JSON object, JSON array,
 * string or status instead of being returned, so listeners read them back from the task. A
 * subclass calls sendMessage after processing, which posts to the main thread, where
 * deliverresponse hands the task to its AppRequest listener. Headers, the tag and the listener are
 * set before the request is queued and are read later by Volley or by the callback.
 */
package com.app.lottery.live.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.app.lottery.live.data.LotteryLiveConstant;
import com.app.lottery.live.object.JsonModels;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak warning is suppressed because sendMessage builds an anonymous Handler subclass
 * that holds a reference to this task.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseTask<T> extends Request<T> implements LotteryLiveConstant
{

	/**
	 * A new handler is created on every sendMessage call, always bound to the main looper.
	 */
	protected Handler mHandler;
	/**
	 * Holds the form fields from addNameValuePairs; it is null until that method is called and is
	 * replaced whole on each call.
	 */
	protected Map<String, String> mBundle;
	/**
	 * Raw request body, which getBody encodes as UTF-8 only when no multipart entity is set.
	 */
	protected String mRequestBody;
	protected String response;
	/**
	 * Filled through setResponse, either from a successful parse in a subclass or from a JSON
	 * error body in parseNetworkError.
	 */
	protected JSONObject jsonResponse;
	protected JSONArray jsonArrayResponse;
	/**
	 * Server status parsed by a subclass, which listeners read through getStatus.
	 */
	public JsonModels.Status status;

	/** Default charset for JSON request. */
	protected static final String PROTOCOL_CHARSET = "utf-8";

	/** Content type for request. */
	protected static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	/**
	 * Multipart body; when it is non-null it takes precedence over mRequestBody in getBody and
	 * also supplies the content type.
	 */
	protected MultipartEntity entity;

	protected static final int MY_SOCKET_TIMEOUT_MS = 25000;
	protected static final int DEFAULT_MAX_RETRIES = 2;
	protected static final int DEFAULT_BACKOFF_MULT = 2;
	/**
	 * getHeaders sends this map as it is; setHeader overwrites any header with the same name.
	 */
	protected Map<String, String> headers = new HashMap<String, String>();
	protected String requestTag;
	protected AppRequest requestlistener;

	/**
	 * Instantiates a new base task.
	 * 
	 * @param method
	 *            the method
	 * @param url
	 *            the URL
	 * @param listener
	 *            the error listener
	 */
	public BaseTask(int method, String url, Response.ErrorListener listener)
	{
		super(method, url, listener);
		// Caching is turned off so every call goes to the network.
		setShouldCache(false);

	}

	/**
	 * Instantiates a new base task.
	 * 
	 * @param method
	 *            the method
	 * @param url
	 *            the URL
	 * @param listener
	 *            the error listener
	 * @param tag
	 *            the request Tag
	 * @param requestListener
	 *            the request Listener
	 */
	public BaseTask(int method, String url, Response.ErrorListener listener, String tag, AppRequest requestListener)
	{
		super(method, url, listener);
		setShouldCache(false);
		// A 25000 ms timeout with zero retries and a zero backoff multiplier means each request is
		// tried exactly once.
		setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 0.0f));
		requestTag = tag;
		requestlistener = requestListener;
		// Volley's own tag gets the same value, so the queue can cancel requests by it, while
		// requestTag is the value subclasses dispatch on.
		this.setTag(tag);
	}

	/*
	 * Process the data in respective of the tags
	 */
	public abstract void processData();

	public void finish()
	{

	}

	/*
	 * Add Name value pair to the request bundle
	 */
	protected void addNameValuePairs(String... data)
	{
		// Arguments alternate key and value, so the count must be even; for example
		// ("a","1","b","2") gives {a=1, b=2}, and a repeated key keeps its last value.
		int count = data.length;
		// Each call builds a new map, so earlier pairs are dropped instead of merged.
		mBundle = new HashMap<String, String>();
		for (int iterator = 0; iterator < count; iterator = iterator + 2)
		{
			mBundle.put(data[iterator], data[iterator + 1]);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{

		// Returns null when addNameValuePairs has not been called.
		return mBundle;
	}

	/* Add the String parameters */
	protected void addStringBody(String... data) throws UnsupportedEncodingException
	{
		// The entity is created lazily, so text and binary parts from several calls build up in
		// one entity.
		if (entity == null)
			entity = new MultipartEntity();
		int count = data.length;
		for (int iterator = 0; iterator < count; iterator = iterator + 2)
		{
			// A pair with a null key or null value is skipped, and the loop still steps by two so
			// the later pairs stay aligned.
			if (data[iterator] != null && data[iterator + 1] != null)
				entity.addPart(data[iterator], new StringBody(data[iterator + 1], Charset.forName(PROTOCOL_CHARSET)));
		}

	}

	/* Add the ByteArrayBody like images */
	protected void addStringBody(String header, byte[]... data) throws UnsupportedEncodingException
	{
		if (entity == null)
			entity = new MultipartEntity();
		int count = data.length;
		for (int iterator = 0; iterator < count; iterator++)
		{
			// Each part is named with the header plus the array index; for example, header "image"
			// with three arrays gives image0, image1 and image2. A null entry is skipped but still
			// uses up its index, and each part is labelled JPEG with a millisecond-timestamp
			// filename.
			if (data[iterator] != null)
				entity.addPart(header + iterator, new ByteArrayBody(data[iterator], "image/jpeg", String.valueOf(System.currentTimeMillis()) + ".jpg"));
		}

	}

	/* print network error */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError)
	{
		NetworkResponse res = volleyError.networkResponse;
		try
		{
			// The status code is printed whenever a response exists, even one with no body.
			if (res != null)
			{
				System.out.println("  " + res.statusCode);
			}
			if (res != null && res.data != null)
			{

				// The error body is decoded with the platform default charset. If it is JSON it is
				// stored as the task's response, so a failure listener can read the server's
				// message; a body that is not JSON only prints a stack trace.
				JSONObject jsonerror = new JSONObject(new String(res.data));
				setResponse(jsonerror);
				System.out.println(jsonerror + "  " + res.statusCode);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The error is passed on to Volley's handling in every case.
		return super.parseNetworkError(volleyError);
	}

	@Override
	public String getBodyContentType()
	{
		// The multipart content type carries the boundary string, so it must come from the same
		// entity that getBody writes.
		return entity == null ? PROTOCOL_CONTENT_TYPE : entity.getContentType().getValue();
	}

	/*
	 * get the request body
	 */
	@Override
	public byte[] getBody() throws AuthFailureError
	{

		byte[] postBody = null;
		if (entity != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				// If an IOException occurs, the bytes written so far are still returned as the
				// body.
				entity.writeTo(bos);
			}
			catch (IOException e)
			{
				VolleyLog.e("IOException writing to ByteArrayOutputStream");
			}
			postBody = bos.toByteArray();

		}
		else
			try
			{
				// With neither a multipart entity nor a raw body set, the body is null.
				postBody = mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
			}
			catch (UnsupportedEncodingException uee)
			{
				VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
			}

		return postBody;

	}

	public void setRequestlistener(AppRequest requestlistener)
	{
		this.requestlistener = requestlistener;
	}

	public AppRequest getRequestlistener()
	{
		return requestlistener;
	}

	public void setRequestTag(String requestTag)
	{
		this.requestTag = requestTag;
	}

	public String getRequestTag()
	{
		return requestTag;
	}

	protected Map<String, String> getmBundle()
	{
		return mBundle;
	}

	protected void setmBundle(Map<String, String> mBundle)
	{
		this.mBundle = mBundle;
	}

	protected void setHeader(String headerName, String headerValue)
	{
		headers.put(headerName, headerValue);

	}

	/* The headers set above go out with the request */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// Returns the live map, not a copy.
		return headers;
	}

	public JSONObject getResponse()
	{
		return jsonResponse;
	}

	public void setResponse(JSONObject response)
	{
		jsonResponse = response;
	}

	public void setArrayResponse(JSONArray response)
	{
		jsonArrayResponse = response;
	}

	public void setStringResponse(String response)
	{
		this.response = response;
	}

	public String getStringResponse()
	{
		return response;
	}

	/*
	 * Request Handler
	 */
	protected void sendMessage()
	{
		// Because the handler is bound to the main looper, deliverresponse runs on the UI thread
		// whichever thread calls sendMessage.
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				deliverresponse();
			}
		};
		// The message content is not used; its arrival alone triggers delivery.
		mHandler.sendEmptyMessage(0);

	}

	protected void deliverresponse()
	{
		if (requestlistener != null)
		{
			// The listener receives the task itself and reads results through its getters; the
			// printouts that follow run only after the listener returns.
			requestlistener.onRequestCompleted(this);
		}
		if (response != null)
			System.out.println(response);
		if (jsonResponse != null)
		{
			System.out.println(jsonResponse);
		}

		if (jsonArrayResponse != null)
			System.out.println(jsonArrayResponse);
	}

	public void setStatus(JsonModels.Status status)
	{
		this.status = status;
	}

	public JsonModels.Status getStatus()
	{
		return status;
	}

}
