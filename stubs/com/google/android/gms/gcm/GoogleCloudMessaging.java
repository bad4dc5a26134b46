// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: hands out a
// registration id of its own and tells the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging sInstance;
	private String mRegistrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	/** The same id for every call on this instance, made on the first one. */
	public synchronized String register(String... senderIds) throws IOException {
		// Sender ids are ignored and no server is contacted; the library's register asks the GCM
		// servers for the id and may throw IOException.
		if (mRegistrationId == null) {
			mRegistrationId = UUID.randomUUID().toString();
		}
		return mRegistrationId;
	}

	/**
	 * The intent's "message_type" extra, a plain message when it has none; null for an intent that
	 * is not a received message.
	 */
	public String getMessageType(Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
