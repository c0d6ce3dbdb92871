/*
 * Displays one of several pages in a WebView, chosen by an integer key carried in the "bundle"
 * extra of the launching intent. onCreate inflates the layout, sets up the toolbar, finds the
 * WebView and calls loadContent. onNewIntent swaps in the new intent and repeats toolbar setup and
 * loading, so a reused activity shows the newly requested page. loadContent resets the WebView,
 * applies settings and sets the toolbar title to match the page, and onBackPressed tears the
 * WebView down after the normal back handling.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.gov.in.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WebActivity extends BaseActivity {

    WebView webView;
    ImageView toolbarCenterImage;
    TextView toolbarLeftText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupToolbar();
        findWebView();
        prepareContent();
        loadContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setupToolbar();
        loadContent();
    }

    /**
     * Fetches a stream on a background thread from the first argument, which must be an https URL
     * because the connection is cast to HttpsURLConnection; the result is a buffered stream only
     * on HTTP 200, and null for other codes or on IOException.
     */
    class StreamLoader extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... params) {
            BufferedInputStream bis = null;
            try {
                URL url = new URL(params[0]);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                if (con.getResponseCode() == 200) {
                    bis = new BufferedInputStream(con.getInputStream());
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            return bis;
        }

        @Override
        protected void onPostExecute(InputStream result) {

        }
    }

    private void findWebView() {
        webView = findViewById(R.id.webView);
    }

    private void prepareContent() {

    }

    private void loadContent() {
        // instanceof also rejects null, so nothing happens if the layout has no webView.
        if (webView instanceof WebView) {
            // Clearing cache and history first means a page loaded for an earlier intent cannot be
            // returned to with back navigation inside the WebView.
            webView.clearCache(true);
            webView.clearHistory();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            // 0 is a fully transparent ARGB color, letting the layout behind the WebView show
            // through.
            webView.setBackgroundColor(0);
            webView.setWebViewClient(new WebViewClient() {
                // Loading the URL in the same view keeps link navigation inside this WebView
                // rather than handing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (bundle != null) {
                    // getInt returns 0 when the bundle has no "key" entry, so such a bundle loads
                    // the webmail page; -1 and values outside 0 to 5 load nothing and leave the
                    // title unchanged.
                    int key = bundle.getInt("key");

                    if (key != -1) {

                        if (key == 0) {


                            toolbarLeftText.setText("WEBMAIL");

                            webView.loadUrl("file:///android_asset/weblogin.gif");
                        } else if (key == 1) {


                            toolbarLeftText.setText("IMAP");

                            webView.loadUrl("file:///android_asset/launchmail.gif");

                        }
                        else if (key == 2) {

                            toolbarLeftText.setText("Policy");

                            // Keys 2 to 4 wrap a remote PDF address in an embedded document viewer
                            // URL so the WebView renders it as a page.
                            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+"https://mail-portal.example/videos/docs/privacy-policy.pdf");


                        } else if (key == 3) {


                            toolbarLeftText.setText("EMAIL FAQ");


                            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+ "https://app-portal.example/opt/faq/email-template-faq.pdf");


                        }

                        else if (key == 4) {

                            toolbarLeftText.setText("KAVACH FAQ");


                            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+ "https://app-portal.example/opt/faq/app-faq.pdf");


                        } else if (key == 5) {

                            toolbarLeftText.setText("VIDEO");
                            String vidtitle = bundle.getString("VIDTITLE");
                            String vidurl = bundle.getString("VIDURLKEY");
                            String thumbnailurl = bundle.getString("THUMBURLKEY");

                            // The video case replaces the client set above with a plain
                            // WebViewClient, so the custom link handling no longer applies.
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                            // setMediaPlaybackRequiresUserGesture exists only from API 17, hence
                            // the version check; with it false, media may start without a tap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                            }
                            webView.setWebChromeClient(new WebChromeClient());
                            // The page comes from the VIDURLKEY string in the bundle, which the
                            // sender must supply for anything to load.
                            webView.loadUrl(vidurl);


                        }
                    }
                }
            }
        }

    }

    /**
     * Setup content to be shown in layout
     */
    private void setupToolbar()
    {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);
        // A non-empty inherited items list gives a home icon that calls onBackPressed; otherwise
        // the icon is removed and taps do nothing.
        if(items!=null && items.size()!=0)
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        else
        {
            toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbarLeftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The WebView is destroyed only after the default back handling and must not be used
        // afterwards; webView can be null if findWebView found no view.
        super.onBackPressed();

        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
    }
}
