package com.app.lottery.live.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue every request of the app goes through.
 */
public class RequestManager
{

	private static RequestQueue mRequestQueue;

	public static synchronized RequestQueue getnstance(Context context)
	{
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		return mRequestQueue;
	}

}
