package com.velvaza.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.core.callback.ResultCallback;
import app.dialog.LoadingDialog;

import com.gov.in.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends params[0] to the url as an application/json POST body and passes the trimmed reply to
 * the callback on the UI thread. A failed connection or a status outside 2xx passes the
 * failedtoconnect text instead.
 */
public class ServerRequestTask extends AsyncTask<String, Integer, String> {

    Context context;
    String url;
    ResultCallback callback;
    boolean showProgress;
    boolean post;
    LoadingDialog progressDialog;

    /**
     * @param showProgress shows a LoadingDialog until the reply arrives; needs an Activity context.
     * @param isHttps whether url is https; the url's own scheme decides the connection.
     * @param post POST when true, GET otherwise.
     */
    public ServerRequestTask(Context context, String url, ResultCallback callback, boolean showProgress, boolean isHttps, boolean post) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.showProgress = showProgress;
        this.post = post;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new LoadingDialog(context);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AppConstants.TIMEOUT_MS);
            connection.setReadTimeout(AppConstants.TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write((params.length > 0 && params[0] != null ? params[0] : "").getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                return context.getString(R.string.failedtoconnect);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.failedtoconnect);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
