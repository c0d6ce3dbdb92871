/*
 * Fetches the time server's reply off the UI thread, then on the UI thread turns it into a clock
 * offset and reports the outcome by toast and callback. The progress dialog is made in
 * onPreExecute only when showProgress is set, and it is dismissed first in onPostExecute. As an
 * AsyncTask, each instance can be executed only once.
 */
package com.velvaza.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.database.NetworkHelper;
import app.main.listener.ProgressCallback;
import com.velvaza.app.MyApplication;
import com.gov.in.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the time server (ntpUrl of the first PROM_RESPONSE entry) and stores the offset
 * local seconds - server seconds. Started from SettingActivity and HomeActivity.
 * The callback (may be null) gets onFinished(1) on success and onFinished(0) on failure.
 */
public class ClockSyncTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final boolean showProgress;
        private final ProgressCallback callback;
        ProgressDialog progressDialog;

        public ClockSyncTask(Context context, boolean showProgress, ProgressCallback callback) {
            this.context = context;
            this.showProgress = showProgress;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response;
            // The stored text must be a JSON array whose first object has ntpUrl. Bad JSON, an
            // empty array or a missing key throws JSONException, and the reply becomes
            // "Exception", which is treated as a failure below.
            String promDataJson = MyApplication.getInstance().getStringPref(AppConstants.PROM_RESPONSE_KEY, context);
            JSONObject promDataJsonObject = new JSONObject();
            try {
                JSONArray promDataJsonArray = new JSONArray(promDataJson);
                promDataJsonObject = promDataJsonArray.getJSONObject(0);
                String ntpUrl = promDataJsonObject.getString("ntpUrl");
                response = NetworkHelper.getInstance().getText(context, ntpUrl);
                NetworkHelper.getInstance().getServerTimeOffset(context);
            } catch (JSONException e) {
                response = "Exception";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            int result = 0;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            try {
                Toast toast;
                // An empty reply or one containing any of these markers counts as a failure. A
                // null reply throws here and is caught, so no toast is shown and the callback
                // still gets 0.
                if (response.contains("Exception") || response.contains("Bad Request")
                        || response.contains(context.getString(R.string.failedtoconnect)) || response.isEmpty()) {
                    toast = Toast.makeText(context, R.string.timeserver_failed_connection, Toast.LENGTH_LONG);
                } else {
                    // The reply is read as epoch milliseconds. For example, server 1700000000500
                    // gives 1700000000 s, and local 1700000030 s gives a saved offset of 30.
                    // Non-numeric text throws NumberFormatException, which is caught, so nothing
                    // is saved and result stays 0.
                    long serverTimeStamp = Long.parseLong(response) / 1000;
                    long localTimeStamp = System.currentTimeMillis() / 1000;
                    long diff = localTimeStamp - serverTimeStamp;
                    AppUtilityHelper.saveOffset(context, diff);
                    toast = Toast.makeText(context, R.string.clock_synced_success_msg, Toast.LENGTH_LONG);
                    result = 1;
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the toast whether parsing succeeded or not, so the caller always hears
            // back unless the callback is null.
            if (callback != null) {
                callback.onFinished(result);
            }
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Please wait...");
                progressDialog.setMessage("loading...");
                progressDialog.show();
            }
            super.onPreExecute();
        }
}
