package com.velvaza.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.core.callback.ResultCallback;
import app.database.NetworkHelper;
import app.dialog.LoadingDialog;

/**
 * Sends params[0] to the url as an application/json POST body and passes the trimmed reply to
 * the callback on the UI thread. A failed connection or a status outside 2xx passes the
 * failedtoconnect text instead (NetworkHelper).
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
        String body = params.length > 0 ? params[0] : null;
        return post ? NetworkHelper.getInstance().postJson(context, url, body) : NetworkHelper.getInstance().getText(context, url);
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
