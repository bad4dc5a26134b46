/*
 * Looks up one address for the point stored by the constructor on a background thread and hands it
 * to the listener on the main thread, with the activity serving only as the Geocoder's context.
 * The listener has to be set before the task completes, as onPostExecute calls it with no check.
 */
package com.app.lottery.live.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the point given to the constructor off the main thread. The strings passed to
 * execute are not read.
 */
public class AddressAsyncTask extends AsyncTask<String, String, Address> {

    Activity act;
    double latitude;
    double longitude;
    private OnPicAddressListener mOnPicAddressListener;

    public AddressAsyncTask(Activity act, double latitude, double longitude) {
        super();
        this.act = act;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Address doInBackground(String... params) {
        Address address = null;
        Geocoder geoCoder = new Geocoder(act, Locale.getDefault());
        // A lookup that throws IOException also ends with null, so the listener gets the same null
        // for a failed lookup as for no match.
        try {
            List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
            if (list != null && list.size() > 0) {
                address = list.get(0);
            }
        } catch (IOException e) {

        }
        return address;
    }

    @Override
    protected void onPostExecute(Address result) {
        super.onPostExecute(result);
        // Runs on the main thread; the listener gets null when nothing was found.
        mOnPicAddressListener.onPicAddress(result);
    }

    public void setOnPicAddressListener(OnPicAddressListener onPicAddressListener) {
        this.mOnPicAddressListener = onPicAddressListener;
    }

    public interface OnPicAddressListener {
        public void onPicAddress(Address address);
    }
}
