/*
 * Shows the bundled index.html asset in a WebView, passing the "file" string extra of the
 * launching intent as the page's query string so the page can pick what to display. onCreate
 * inflates the layout, sets up the toolbar, then configures the WebView. Configuring must come
 * before loading, because configureWebView assigns the webView field. The toolbar's home icon
 * follows the same non-empty items rule as the other web screens.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.gov.in.R;

public class WebActivityAll extends BaseActivity {

    WebView webView;
    ImageView toolbarCenterImage;
    TextView toolbarLeftText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupToolbar();
        configureWebView();

        String filePath = getIntent().getStringExtra("file");
        // A file value of docs/a.pdf gives index.html?docs/a.pdf; if the extra is absent, string
        // concatenation turns null into "?null".
        webView.loadUrl("file:///android_asset/index.html"+"?"+filePath);
    }

    private void configureWebView() {
        // Enable JavaScript and file access for the bundled page
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Pages loaded from file URLs may read other file URLs, while universal access is set off
        // so they cannot reach other origins.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);


    }


    private void setupToolbar()
    {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);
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
}
