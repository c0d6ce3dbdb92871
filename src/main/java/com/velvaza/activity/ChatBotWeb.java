/*
 * Hosts a WebView under a toolbar labelled ChatBot whose home icon goes back. onCreate sets up the
 * toolbar first, then loads one fixed page with JavaScript on and file access turned off.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gov.in.R;

public class ChatBotWeb extends AppCompatActivity {
    WebView webView;
    TextView toolbarLeftText;
    ImageView toolbarCenterImage;


    private void setupToolbar() {
        toolbarLeftText = findViewById(R.id.toolbar_left_tv);
        toolbarCenterImage = findViewById(R.id.toolbar_center_img);
        toolbarLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_home_24, 0, 0, 0);
        toolbarLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLeftText.setText("ChatBot");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupToolbar();
        final String url = "http://192.168.1.116/index.html";
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the page. The three file settings that follow stop the WebView
        // from opening file URLs and stop file-URL pages from reading other files or origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.loadUrl(url);
    }
}
