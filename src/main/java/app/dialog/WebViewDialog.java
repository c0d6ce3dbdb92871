/*
 * Shows a themed dialog that plays a raw GIF resource through Glide above a button that dismisses
 * it. The layout is set in onCreate, while sizing, image loading and the click listener are
 * applied in onStart, so they run again each time the dialog starts. The image and button widths
 * both follow the screen width.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.gov.in.R;

/*
This is dailog class to show an animated GIF with a proceed button
 */
public class WebViewDialog extends Dialog{
    /**
     * Despite the webview id it is looked up by, this is an ImageView that Glide fills.
     */
    ImageView gifView;
    Context context;
    public WebViewDialog(@NonNull Context context) {
        super(context, R.style.Dialog_MyTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The width is 70% of the screen width, cut to an int. A 1000-pixel screen gives 700.
        int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.70);
        int height = context.getResources().getDisplayMetrics().heightPixels;

        gifView = findViewById(R.id.webview);
        // The height is 70% of the width, so a 700-pixel width gives about 490 pixels after the
        // int cast.
        gifView.setLayoutParams(new LinearLayout.LayoutParams(width,(int)(width*0.7)));
        // Glide loads the GIF from raw resources into the view and handles its animation.
        Glide.with(context).load(R.raw.mygif).into(gifView);

        Button okBtn = findViewById(R.id.btn_proceed);
        // The button takes the same width as the image so the two line up.
        okBtn.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebViewDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * A WebViewClient that keeps link navigation inside the same WebView.
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl means the view handles the URL itself instead of
            // handing it to another app.
            view.loadUrl(url);

            return true;
        }
    }
}
