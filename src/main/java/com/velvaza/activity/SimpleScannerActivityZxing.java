/*
 * Runs a full-screen QR code scanner and hands the decoded text back to the activity that started
 * it. onCreate builds a ZXing scanner view limited to QR codes, shows an instruction snackbar that
 * stays until dismissed, and opens a cancelable web dialog over it. The camera runs only between
 * onResume and onPause, with this activity registered as the result handler. On a scan,
 * handleResult stops the camera, puts the URL-decoded text in the "SCAN_RESULT" extra with
 * RESULT_OK and finishes.
 */
package com.velvaza.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.WebViewDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gov.in.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SimpleScannerActivityZxing extends Activity implements ZXingScannerView.ResultHandler {
	private ZXingScannerView scannerView;
	private String TAG = getClass().getSimpleName();
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		scannerView = new ZXingScannerView(this);
		scannerView.setAutoFocus(true);
		// Only QR codes are decoded; other barcode types in view are ignored.
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		scannerView.setFormats(formats);
		setContentView(scannerView);

		Snackbar snackbar = Snackbar.make(scannerView, getString(R.string.qrcode_screen_txt), Snackbar.LENGTH_INDEFINITE);
		// The snackbar's own text view is looked up so the instruction text can be centered and
		// wrap to as many as five lines.
		TextView tv = snackbar.getView().findViewById(
				R.id.snackbar_text);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setMaxLines(5);
		snackbar.show();
		// This dialog opens with the scanner behind it and can be closed with back or a tap
		// outside it.
		WebViewDialog webDialog = new WebViewDialog(this);

		webDialog.setCancelable(true);
		webDialog.setCanceledOnTouchOutside(true);
		webDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler is set again on every resume before the camera starts, pairing with
		// stopCamera in onPause so the camera is held only while the screen is visible.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		scannerView.stopCamera();
	}

	@Override
	public void handleResult(Result result) {
		try {
			// Stopping the camera first keeps further frames from producing more results; a
			// failure here is only logged, so the scan is still returned.
			scannerView.stopCamera();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Intent intent = new Intent();

		try
		{
			String resulString = result.getText();
			// URLDecoder turns "+" and "%20" into spaces, so "a+b%3Dc" becomes "a b=c". If UTF-8
			// is unsupported, no result is set and the activity stays open. Text with a "%" not
			// followed by two hex digits can't be decoded and is returned as scanned.
			intent.putExtra("SCAN_RESULT", URLDecoder.decode(resulString, "UTF-8"));
			setResult(Activity.RESULT_OK,intent);
			finish();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// Text that URLDecoder rejects is returned unchanged rather than dropped.
			setResult(Activity.RESULT_OK, intent.putExtra("SCAN_RESULT", result.getText()));
			finish();
		}
	}



	/**
	 * Builds a dialog holding a WebView that shows a bundled HTML page. Its width is half the
	 * screen width and its height 0.7 of that, so a 1080-pixel-wide screen gives 540 by 378
	 * pixels.
	 */
	private void showWebLoginDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("");

		WebView wv = new WebView(this);

		int dialogLength = (int)(getResources().getDisplayMetrics().widthPixels * 0.5);
		int dialogBreadth = getResources().getDisplayMetrics().heightPixels;

		wv.setLayoutParams(new LinearLayout.LayoutParams(
				dialogLength, (int)(dialogLength*0.7)));

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// A fully transparent background lets the dialog's own background show behind the page.
		wv.setBackgroundColor(0x00000000);

		// Clicked links are loaded into the same WebView, so navigation stays inside the dialog.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false; // then it is not handled by default action
			}
		});

		CharSequence previousUrl = "file:///android_asset/htmls/html_weblogin.html";

		wv.loadUrl(previousUrl.toString());

		alertDialogBuilder.setView(wv);

		alertDialogBuilder.setNegativeButton("Close", new  DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});


		alertDialogBuilder.show();
	}
}
