/*
 * Decides where the app goes at launch after refreshing the push token and checking for a newer
 * release. checkSessionAndVersion saves the Firebase token on first run; if the token has changed
 * and an account exists, updateDeviceToken sends it to the server, and the new token is saved only
 * when the server answers with success, so a failed send is retried on the next launch. The
 * installed version is then compared with the stored online version: an older install gets the
 * update dialog, otherwise navigateToNextScreen opens the home screen or a registration screen
 * after a short delay. onNewIntent runs the same check again.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.base.BaseActivity;
import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.model.AppSettings;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppPrefs;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gov.in.R;

import java.io.File;

import org.json.JSONObject;

/**
 * SplashActivity checks for any previously stored user accounts and the app version,
 * on the basis of this, it launches either the registration screen or HomeActivity
 */

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds between the version check and launching the next screen.
	 */
	private static int splashDelayMs = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces the light theme regardless of the system setting.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		//getting fullscreen window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);
		checkSessionAndVersion();
	}

	private void checkSessionAndVersion() {

		String versionName = "", playStoreVersion;
		// An empty saved token means none has been stored yet, so the current one is saved with no
		// server call; a differing token is only sent when at least one account is stored to send
		// it for.
		if(AppUtilityHelper.getInstance().getSavedFcmToken(context).isEmpty()) {
			AppUtilityHelper.getInstance().saveRegId(context, FirebaseInstanceId.getInstance().getToken());
		}
		else if(!AppUtilityHelper.getInstance().getSavedFcmToken(context).equalsIgnoreCase(FirebaseInstanceId.getInstance().getToken())){
			if(new AuthPushDbHelper(context).getAllCredentials().size()>0) {
				updateDeviceToken();
			}
		}
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			playStoreVersion = MyApplication.getInstance().getStringPref(AppConstants.ONLINE_APP_VERSION_KEY, context);

			versionName.replace(".","");
			playStoreVersion.replace(".","");

			// An unknown online version lets the user through. With "4.6.9" installed and "4.6.10"
			// online, compareVersions returns a negative value and the update dialog is shown
			// instead of navigating.
			if(playStoreVersion==null || playStoreVersion.isEmpty() || compareVersions(versionName, playStoreVersion) >= 0) {
				navigateToNextScreen();
			} else {
				MyApplication.getInstance().showUpdateDialog(context, playStoreVersion);
			}
			Log.d("update", "Current version " + versionName + "playstore version " + playStoreVersion);
		} catch (Exception e) {
			// Any exception in the check, including a version part that is not a number, still
			// navigates onward, so a failed check does not leave the user on the splash screen.
			e.printStackTrace();
			navigateToNextScreen();

		}
	}


	/**
	 * Compares dotted versions part by part as numbers, so "4.6.10" is newer than "4.6.9"; a
	 * missing part counts as 0. Negative, zero or positive as a is older than, equal to or newer
	 * than b.
	 */
	private static int compareVersions(String a, String b) {
		// The dot is escaped because split takes a regular expression. "4.6" against "4.6.0"
		// compares 4, then 6, then 0 with 0, giving 0.
		String[] aParts = a.split("\\."), bParts = b.split("\\.");
		for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
			int diff = Integer.compare(i < aParts.length ? Integer.parseInt(aParts[i]) : 0, i < bParts.length ? Integer.parseInt(bParts[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/**
	 * launching registration or home activity after time delay
	 */
	private void navigateToNextScreen() {
		AppPrefs appPrefsFile = new AppPrefs(SplashActivity.this);
		// Posting to the main looper runs the launch and finish on the UI thread once
		// splashDelayMs has passed.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			// Chooses ActivityForm when sync is turned off and RegisterActivityUsingQR when it is
			// on.
			private void launchLoginScreen() {
				if (!AppConstants.isSyncEnabled) {
					MyApplication.getInstance().startActivityWithFlags(context,ActivityForm.class,null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					MyApplication.getInstance().startActivityWithFlags(context,RegisterActivityUsingQR.class,null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				}
			}

			@Override
			public void run() {
				AuthPushDbHelper db=new AuthPushDbHelper(context);
				// check if there exists any user account in the app
				if (db.getAllCredentials().size()>0) {
					// NEW_TASK with CLEAR_TASK starts the next screen in a fresh task, so back
					// does not return to the splash or earlier screens.
					MyApplication.getInstance().startActivityWithFlags(context,HomeActivity.class,null,Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					launchLoginScreen();
				}

				finish();
			}

		}, splashDelayMs);

	}

	/**
	 * Sends the current Firebase token to the current account's server. A random 16-character
	 * session key is RSA-encrypted with the account's public key as the challenge response, and
	 * the token is AES-encrypted as the payload; both go with the device id in the query string of
	 * an https URL when the account's secure flag is 1 and an http URL otherwise.
	 */
	private void updateDeviceToken(){
		try {
			String action = "requestSession_updateDeviceToken.action";
			AppSettings appSettings = MyApplication.getInstance().getCurrentAccount(context);
			String url = null;
			if (appSettings.getSecureFlagInt() == 1) {
				url = "https://" + appSettings.getAppIp() + ":" + appSettings.getAppPort() + "/mfid/" + action;
			} else {
				url = "http://" + appSettings.getAppIp() + ":" + appSettings.getAppPort() + "/mfid/" + action;
			}

			// asymmetrically encrypted challenge response

			String challengeResponse = "";
			RsaHelper rsaHelper = new RsaHelper();
			String sessionKey = RandomStrings.randomAlphanumeric(16, null);
			byte[] encryptedBytes = rsaHelper.encryptWithPublicKey(sessionKey, appSettings.getPublicKey());
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the query
			// string.
			challengeResponse = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

			// symmetrically encrypted payload
			AesCipher aesCipher = new AesCipher();
			String payload = "";
			// The key is hashed after the RSA step, so the challenge carries the plain
			// 16-character key. Only the AES step uses its 32-character SHA-256 prefix.
			sessionKey = AesCipher.sha256Prefix(sessionKey, 32);
			payload = aesCipher.encrypt(FirebaseInstanceId.getInstance().getToken(), sessionKey);

			JSONObject request = new JSONObject();
			request.put("deviceId", MyApplication.getInstance().getDeviceId(context));
			request.put("challengeResponse", challengeResponse);
			request.put("payload", payload);

			String finalUrl = url + MyApplication.getInstance().buildQueryString(request);

			AsyncTask<String, Integer, String> task = new ServerRequestTask(context, finalUrl, new ResultCallback() {
				@Override
				public void onResult(String results) {
					// Only a reply equal, ignoring case, to the success string stores the new
					// token; any other reply keeps the old one, so the mismatch is seen again on
					// the next launch.
					if(results.equalsIgnoreCase(context.getString(R.string.success))) {
						AppUtilityHelper.getInstance().saveRegId(context, FirebaseInstanceId.getInstance().getToken());
					}
				}
			}, false,finalUrl.toLowerCase().startsWith("https"),true);
			// The request data travels in the URL; the body passed to the task is just an empty
			// JSON object.
			task.execute(new String[]{new JSONObject().toString()});

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only the file's existence is checked; it is not run or tested for permissions.
	 */
	public static boolean isDeviceRooted() {
		// looks for an su binary in any directory on the PATH
		for (String path : System.getenv("PATH").split(":")) {
			if (new File(path, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkSessionAndVersion();
	}
}
