// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// services (these stand-ins) are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored; the library checks the device and can return SERVICE_MISSING,
		// SERVICE_DISABLED and other codes.
		return ConnectionResult.SUCCESS;
	}

	/** Missing, outdated or disabled services are problems the user can fix. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/** A plain dialog naming the problem; there is no store to send the user to. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
