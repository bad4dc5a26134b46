/*
 * Looks up a place name on a background thread with the platform Geocoder and passes the first
 * match, or null, to a listener on the UI thread. The name comes from the constructor, not from
 * the arguments given to execute. setOnPicLocationListener must be called before the task
 * finishes, because onPostExecute calls the listener without a null check.
 */
package com.app.lottery.live.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAsyncTask extends AsyncTask<String, String, Address> {

    Activity act;
    String strAddresses;
    private OnPicLocationListener mOnPicLocationListener;

    public LocationAsyncTask(Activity act, String address) {
        super();
        this.act = act;
        strAddresses = address;
    }

    @Override
    protected Address doInBackground(String... params) {
        Address address = null;
        Geocoder geoCoder = new Geocoder(act, Locale.getDefault());
        try {
            // Asks for at most five matches but keeps only the first; a null list, an empty list
            // or an IOException all leave the result null.
            List<Address> list = geoCoder.getFromLocationName(
                    strAddresses, 5);
            if (list == null) {
                address = null;
            } else if (list.size() > 0) {
                address = list.get(0);
            }
        } catch (IOException e) {

        }
        return address;
    }

    @Override
    protected void onPostExecute(Address result) {
        super.onPostExecute(result);
        mOnPicLocationListener.onPicLocation(result);
    }


    public void setOnPicLocationListener(OnPicLocationListener onPicLocationListener) {
        this.mOnPicLocationListener = onPicLocationListener;
    }

    public interface OnPicLocationListener {
        public void onPicLocation(Address address);
    }
}
