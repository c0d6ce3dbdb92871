/*
 * Serves as the app's shared helper hub. It keeps preference values in the private "sp" file,
 * caches the current account and session, builds a device ID, decodes QR images, formats dates and
 * sends requests through ServerRequestTask. onCreate registers a connectivity receiver that starts
 * an IpAddressReporter check whenever a connection is up, and it records the last resumed
 * activity. Server replies pass through handleQueryResult and validateServerResponse, which map
 * known reply strings to toasts tagged with KA- codes; the success replies also write an access
 * log through logAccessStatus. syncAssociatedUsers sends an encrypted list of saved users and
 * passes the decrypted reply to matchAndUpdateUsers, which checks device hashes and expiry days.
 */
package com.velvaza.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.listener.OptionSelectListener;
import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.dialog.LoadingDialog;
import app.dialog.YesNoDialog;
import app.model.DeviceInfo;
import app.model.ReprovisionInfo;
import app.model.AppSettings;
import app.devicepolicy.ApiResponse;

import com.velvaza.activity.PullActivity;
import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DateUtils;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.PermissionChecker;
import com.velvaza.utils.ServerRequestTask;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.gov.in.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Account cached by setCurrentAccount and returned by getCurrentAccount. While it is null,
     * getCurrentAccount reads the database on every call, because the record it loads is returned
     * without being stored here.
     */
    AppSettings currentAccount;
    /**
     * In-memory session written and read through setSession and getSession. Nothing here persists
     * it, so it is null again after the process restarts.
     */
    ApiResponse session;
    /**
     * Holder for the object handed out by getInstance, which fills it on the first call that finds
     * it null.
     */
    public static MyApplication instance;
    /**
     * Day, month and four-digit year with no separators, always eight digits. showDaysLeftDialog
     * formats the current date with it.
     */
    public static final String DATE_PATTERN = "ddMMyyyy";
    /**
     * Written only by onActivityResumed. The pause, stop and destroy callbacks leave it as it was,
     * so it keeps the last resumed activity even after that activity goes away.
     */
    public Activity currentActivity;
    public BroadcastReceiver receiver;
    /**
     * Replaced with a new random 16-character string on each syncAssociatedUsers call. That value
     * is both RSA-encrypted into the request challenge and turned into the AES key for the
     * payload.
     */
    String sessionKey = "";
    private String cachedText;

    /**
     * Returns the generated Instance of this Singleton Class
     */
    public static MyApplication getInstance() {
        // Created on the first call; later calls return the same object for as long as the field
        // stays set.
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /*Checks and returns whether the phone is connected or not.*/
    private boolean isNetworkConnected(Context mContext) {
        // True only when there is an active network and it reports connected. No active network
        // gives false, and a NullPointerException, such as from a null ConnectivityManager, is
        // printed and also gives false.
        boolean isConnected = false; // Initial Value
        try {
            ConnectivityManager connectivyManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivyManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                isConnected = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return isConnected;
    }

    /**
     * Returns the same receiver object that onCreate registers, so a caller that unregisters it
     * stops the reconnect-triggered IP checks.
     */
    public BroadcastReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    /**
     * Receiver for connectivity broadcasts. Each broadcast that finds a connected network starts
     * an IpAddressReporter check with a null callback, so no outcome comes back to this class. A
     * null intent is ignored, and exceptions are printed instead of leaving onReceive.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (isNetworkConnected(context)) {
                    IpAddressReporter reporter = new IpAddressReporter(context);
                    reporter.startIpCheck(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Holds only CONNECTIVITY_ACTION, so the receiver registered with it in onCreate reacts to
     * connectivity changes alone.
     */
    public IntentFilter buildConnectivityFilter() {
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return connectivityFilter;
    }

    /**
     * Sets the session of the application.
     * @param mContext Context of the application.
     * @param session Session object.
     */
    public void setSession(Context mContext, ApiResponse session) {
        try {
            this.session = session;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the session of the application.
     * @param mContext Context of the application.
     */
    public ApiResponse getSession(Context mContext) {
        ApiResponse sess = null;
        try {
            sess = this.session;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sess;
    }

    /**
     * Every preference helper in this class uses the private "sp" file, so keys from different
     * helpers share one namespace. A missing key reads as 0 here.
     */
    public int getIntPref(String key, Context mContext) {
        return mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getInt(key, 0);
    }
    /**
     * Same effect as putIntPref; commit writes synchronously and returns only after the file is
     * updated.
     */
    public void setIntPref(String key, int value, Context mContext) {
        mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Capitalizes the first letter of the given String.
     * @param s String
     * @return String
     */
    private String capitalize(String s) {
        // Null or empty input gives "". Only the first character changes case, so "abc def"
        // becomes "Abc def", and an input whose first letter is already upper case comes back
        // unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns Device Name.
     * @return String
     */
    public String getDeviceName() {
        // startsWith is case-sensitive, so the manufacturer is dropped only when the model begins
        // with exactly the same text. With manufacturer "abc" and model "X1" the result is
        // "Abc_X1", while model "abc X1" gives "Abc X1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "_" + model;
        }
    }

    /**
     * Returns the saved preference of the desired key. Default value is empty.
     * @param key String
     * @param mContext Context of the application.
     * @return String
     */
    public String getStringPref(String key, Context mContext) {
        // A missing key reads as "", which getDeviceId and handleQueryResult treat as nothing
        // stored yet.
        return mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The put helpers all commit synchronously to the same "sp" file the getters read, so a value
     * is visible to the next get call as soon as the put returns.
     */
    public void putBooleanPref(String key, boolean value, Context mContext) {
        mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolPref(String key, Context mContext) {
        return mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void putIntPref(String key, int value, Context mContext) {
        mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public void putStringPref(String key, String value, Context mContext) {
        mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Starts the given activity, clearing the activities above it.
     * @param mContext Context of the application.
     * @param myCls Class
     * @param b Bundle parameters
     */
    public void startActivityNewTask(Context mContext, Class myCls, Bundle b) {
        // The bundle travels nested under the "bundle" extra, so the started activity must read it
        // from there. CLEAR_TOP with SINGLE_TOP finishes every activity above an existing instance
        // of the target and delivers the intent to that instance instead of creating a new one.
        Intent i = new Intent(mContext, myCls);
        if (b != null) {
            i.putExtra("bundle", b);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(i);
    }

    /**
     * Launches Activity with Flags as needed.
     * @param mContext Context
     * @param myCls Class of the activity to be started.
     * @param b Bundle data
     * @param flags Flags
     */
    public void startActivityWithFlags(Context mContext, Class myCls, Bundle b, int flags) {
        // setFlags replaces all flags on the intent, so the value passed is the complete set. The
        // bundle is nested under "bundle" as in startActivityNewTask.
        Intent i = new Intent(mContext, myCls);
        if (b != null) {
            i.putExtra("bundle", b);
        }
        i.setFlags(flags);
        mContext.startActivity(i);
    }

    /**
     * Sets the Currently Active Account of the application.
     * @param mContext Context of the application.
     * @param account User credential object.
     */
    public void setCurrentAccount(Context mContext, AppSettings account) {
        // Passing null clears the cache so the next getCurrentAccount reloads from the database;
        // hasAccounts relies on this.
        currentAccount = account;
    }

    /**
     * Returns the current account of the Application.
     * It returns the cached copy of the object if present.
     * Else returns the first saved credential having an app IP.
     *
     * @param mContext Context of the application.
     * @return Saved credential Object.
     */
    public AppSettings getCurrentAccount(Context mContext) {
        // Selection order with no cached account: a null or empty credential list gives a fresh
        // AppSettings rather than null. A first record with an app IP is returned directly;
        // otherwise the first record with a non-empty app IP wins, and if none has one the first
        // record is returned anyway. For records A (no IP), B (IP), C (IP) the result is B; for A
        // and C both without IP it is A.
        if (currentAccount == null) {
            AuthPushDbHelper db = new AuthPushDbHelper(mContext);
            ArrayList<AppSettings> credentials = db.getAllCredentials();
            if (credentials == null || credentials.size() == 0) {
                return new AppSettings();
            } else {
                if (credentials.get(0).getAppIp() == null || credentials.get(0).getAppIp().isEmpty()) {
                    for (int i = 0; i < credentials.size(); i++) {
                        AppSettings acc = credentials.get(i);
                        if (acc.getAppIp() != null && !acc.getAppIp().isEmpty()) {
                            return acc;
                        }
                    }
                }
                return credentials.get(0);
            }
        }
        return currentAccount;
    }

    /**
     * Returns the app ID, license ID and username of the saved accounts
     * whose license key differs from their domain.
     * @param mContext Context of the application.
     * @return JSONArray of the accounts.
     */
    public JSONArray getAccountsJson(Context mContext) {
        // An account is listed when its license key or domain is missing or empty, or when the two
        // differ ignoring case; an account whose license key equals its domain is left out. Each
        // value is concatenated with "", so a null field is written as the text "null". A null
        // context gives an empty array, and an exception part way keeps the entries already added.
        JSONArray array = new JSONArray();
        if (mContext != null) {
            try {
                ArrayList<AppSettings> credentials = AuthPushDbHelper.getInstance(mContext).getAllCredentials();
                if (credentials != null && credentials.size() > 0) {
                    for (int i = 0; i < credentials.size(); i++) {
                        AppSettings account = credentials.get(i);
                        if (account.getLicenseKey() == null || account.getLicenseKey().isEmpty()
                                || account.getDomainName() == null || account.getDomainName().isEmpty()
                                || !account.getLicenseKey().equalsIgnoreCase(account.getDomainName())) {
                            JSONObject obj = new JSONObject();
                            obj.put("appId", "" + account.getAppIdValue());
                            obj.put("li", "" + account.getLicenseId());
                            obj.put("username", "" + account.getUsrName());
                            array.put(obj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Formats date in given date format and Zone.
     * @param timezoneID ID of the timezone.
     * @param sdFormat Date format.
     * @return String date
     */
    public static String formatDateInZone(String timezoneID, String sdFormat) {
        // Formats the current moment, not a given date. TimeZone.getTimeZone falls back to GMT for
        // an ID it does not recognise. The formatter uses the default locale, so month and day
        // names follow the device language, and an invalid pattern throws IllegalArgumentException
        // out of this method.
        String date = "";
        TimeZone tz = TimeZone.getTimeZone(timezoneID);
        Calendar cal = Calendar.getInstance();
        Date convertedDate = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(sdFormat);
        sdf.setTimeZone(tz);
        date = sdf.format(convertedDate);
        return date;
    }

    /**
     * Shows the mail client chooser of the user.
     * @param mContext Context of the application.
     */
    public static void openMailClientChooser(Context mContext) {
        // The first "mailto:" handler's launch intent becomes the chooser target, and the
        // remaining handlers are added as labeled initial intents with their own label and icon.
        // NEW_TASK and CLEAR_TASK let it start from a non-activity context. With no handler
        // nothing is shown, and any exception ends the method silently.
        try {
            Intent mailClient = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> appsList = pm.queryIntentActivities(mailClient, 0);
            if (appsList.size() > 0) {
                Intent pkg = pm.getLaunchIntentForPackage(appsList.get(0).activityInfo.packageName);
                Intent chooser = Intent.createChooser(pkg, mContext.getString(R.string.user_reg_email_client_chooser_title));
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                // Starts at 1 because the handler at index 0 is already the chooser's own target
                // and would otherwise appear twice.
                for (int i = 1; i < appsList.size(); i++) {
                    ResolveInfo info = appsList.get(i);
                    String packageName = info.activityInfo.packageName;
                    CharSequence label = info.loadLabel(pm);
                    int icon = info.icon;
                    Intent emailIntent = pm.getLaunchIntentForPackage(packageName);
                    LabeledIntent labeledIntent = new LabeledIntent(emailIntent, packageName, label, icon);
                    intentList.add(labeledIntent);
                }
                LabeledIntent[] extraLabeledIntents =
                        intentList.toArray(new LabeledIntent[intentList.size()]);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraLabeledIntents);
                mContext.startActivity(chooser);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a bitmap from the given image uri.
     * @param mContext Context of the application.
     * @param selectedImage URI
     * @return Bitmap Image
     * @throws IOException
     */
    public Bitmap decodeSampledBitmap(Context mContext, Uri selectedImage, int reqWidth)
            throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and only fills outWidth and outHeight. If the
        // stream cannot be decoded they stay -1, the loop below stops at once and the second
        // decode returns null.
        options.inJustDecodeBounds = true;
        ContentResolver resolver = mContext.getContentResolver();
        // Two separate streams are opened because the first decode consumes its stream, which
        // cannot be rewound for the second pass.
        InputStream inputStreamForOptions = resolver.openInputStream(selectedImage);
        BitmapFactory.decodeStream(inputStreamForOptions, null, options);
        inputStreamForOptions.close();
        int width = options.outWidth, height = options.outHeight;
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at least reqWidth, so reqWidth acts
        // as a floor for the shorter side. For 3000 by 2000 with reqWidth 400: 1500 by 1000 gives
        // 2, 750 by 500 gives 4, then 375 is below 400 and the loop stops, so the image decodes at
        // about 750 by 500.
        while (true) {
            if (height / 2 < reqWidth || width / 2 < reqWidth) {
                break;
            }
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        InputStream inputStream = resolver.openInputStream(selectedImage);
        options.inSampleSize = inSampleSize;
        // Must be reset; otherwise the second decode would again return only bounds and a null
        // bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return bitmap;
    }

    /**
     * Decodes the QR image using the ZXing decoder library and returns the result as String.
     * @param ctx Context of the application.
     * @param picturePath Filepath to the captured QR image.
     * @return String result.
     */
    public String decodeQrCode(Context ctx, String picturePath) {
        // Decodes the file with its shorter side at least 400 pixels where the image allows,
        // copies the ARGB pixels into an int array and hands them to ZXing through
        // RGBLuminanceSource and HybridBinarizer. Returns the decoded text, or null when no code
        // is found, the checksum or format check fails, or anything else throws, such as a missing
        // file giving a null bitmap.
        try {
            File file = new File(picturePath);
            Uri imageUri = Uri.fromFile(file);
            Bitmap bitmap = decodeSampledBitmap(ctx, imageUri, 400);
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // With no POSSIBLE_FORMATS hint, MultiFormatReader tries every barcode format it
            // supports, not only QR codes.
            Reader reader = new MultiFormatReader();
            String decodedResult = null;
            try {
                Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                // TRY_HARDER makes the reader spend more time searching, trading speed for a
                // better chance on a small or blurry capture.
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                Result result = reader.decode(binaryBitmap, hints);
                decodedResult = result.getText();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
            return decodedResult;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats and returns the give date of the string.
     * @param dateString Data in String format.
     * @param fromPattern Source pattern
     * @param toPattern Destination pattern.
     * @return String
     */
    public String reformatDate(String dateString, String fromPattern,
                               String toPattern) {
        // Parses with the default locale and formats with toPattern, also in the default locale.
        // Any failure is printed and gives "" rather than null, including a null input or text
        // that does not match fromPattern.
        String ret = "";
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(dateString);
            SimpleDateFormat formatter = new SimpleDateFormat(toPattern);
            ret = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the Date from the given string parameters.
     * If the data is incorrect, it returns the current date.
     * @param dateString Date in String pattern.
     * @param fromPattern Source Pattern.
     * @return Date
     */
    public Date parseDate(String dateString, String fromPattern) {
        // On a parse failure the current time is returned instead of null, so callers cannot tell
        // bad input from now. SimpleDateFormat is lenient by default, so out-of-range fields roll
        // over: day 32 with "ddMMyyyy" moves into the following month rather than failing.
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(fromPattern);
        try {
            date = format.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            date = Calendar.getInstance().getTime();
        }
        return date;
    }

    /**
     * Checks whether a saved account having an app IP exists.
     * @param mContext Context of the application.
     * @return boolean status of the Activation.
     */
    public boolean hasAccounts(Context mContext) {
        // First clears the cached account on the object from getInstance, so the check reads the
        // database, and the cache stays empty afterwards. With at least one saved credential the
        // result is true exactly when one of them has a non-empty app IP, because
        // getCurrentAccount returns such a record whenever one exists.
        boolean hasAccount = false;
        MyApplication.getInstance().setCurrentAccount(mContext, null);
        AppSettings account = MyApplication.getInstance().getCurrentAccount(mContext);
        String appIp = account.getAppIp();
        if (appIp != null && !appIp.isEmpty()) {
            return true;
        }
        return hasAccount;
    }

    /**
     * Returns username of the client.
     * @param mContext Context of the application.
     * @param userxml xml username of the client.
     * @return String
     */
    public String resolveUsername(Context mContext, String userxml) {
        // Resolution order: an exact case-insensitive match of userxml goes to resolveDisplayName.
        // Otherwise, if userxml has "#", the part before its first "#" is compared with the same
        // part of each stored userXml, and the first match is rewritten in the database with the
        // new value as both userXml and username. With no match the text from the last "#" on is
        // cut off, and without "#" userxml is returned unchanged. A null credential list returns
        // userxml as given.
        int iOfDefault = -1;
        String displayName = null;
        AuthPushDbHelper presenter = AuthPushDbHelper.getInstance(mContext);
        ArrayList<AppSettings> credentials = presenter.getAllCredentials();
        if (credentials == null) {
            return userxml;
        }
        for (int i = 0; i < credentials.size(); i++) {
            AppSettings account = credentials.get(i);
            // Assumes every stored userXml is non-null; the comparison ignores case.
            if (account.getUserXml().equalsIgnoreCase(userxml)) {
                iOfDefault = i;
                break;
            }
        }

        String firstPartOfUserName = null;
        if (iOfDefault == -1) {
            if (userxml != null && userxml.contains("#")) {
                // Example: stored "user#1" and incoming "user#2" share the prefix "user", so the
                // stored record becomes "user#2" before its display name is resolved.
                firstPartOfUserName = userxml.split("#")[0];
                for (int k = 0; k < credentials.size(); k++) {
                    AppSettings acc = credentials.get(k);
                    if (acc.getUserXml().contains("#")) {
                        if (acc.getUserXml().split("#")[0]
                                .equalsIgnoreCase(firstPartOfUserName)) {
                            iOfDefault = k;
                            break;
                        }
                    }
                }
                if (iOfDefault == -1) {
                    displayName = stripFragment(userxml);
                } else {
                    AppSettings matched =
                            credentials.get(iOfDefault);

                    matched.setUserXml(userxml);
                    matched.setUsrName(userxml);
                    AuthPushDbHelper db = AuthPushDbHelper
                            .getInstance(mContext);
                    db.updateCredential(matched, matched.getAutoId());
                    displayName = resolveDisplayName(credentials, iOfDefault, userxml, mContext);
                }
            } else {
                displayName = userxml;
            }
        } else {
            displayName = resolveDisplayName(credentials, iOfDefault, userxml, mContext);
        }
        return displayName;
    }

    /**
     * Returns the Display Name of the app user based on his username.
     * @param credentials Credential Object
     * @param iPosTable Index
     * @param displayName String Name
     * @return String
     */
    public String resolveDisplayName(ArrayList<AppSettings> credentials,
                                     int iPosTable, String displayName, Context mContext) {
        // Without a license key on the chosen account the name comes back unchanged, "#" suffix
        // included. Otherwise a non-empty preference stored under the license key replaces it, and
        // the text from the last "#" on is removed. License key "L1" with preference "Team" gives
        // "Team"; with no preference, "user#2" gives "user".
        if (credentials.get(iPosTable).getLicenseKey() == null || credentials.get(iPosTable).getLicenseKey().isEmpty())
            return displayName;
        String dsName = getStringPref(credentials
                .get(iPosTable).getLicenseKey(), mContext);
        if (!dsName.isEmpty()) {
            displayName = dsName;
        }
        if (displayName.contains("#")) {
            int hashPos = displayName.lastIndexOf("#");
            displayName = displayName.substring(0, hashPos);
        }
        return displayName;
    }

    /**
     * Appending "" turns a null text into the string "null" instead of passing null to Toast. A
     * null context shows nothing, and other exceptions are printed.
     */
    public void showToast(Context mContext, String text) {
        if (mContext != null)
            try {
                Toast.makeText(mContext, text + "", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Removes the part of the string from the last hash on.
     * @param input String input
     * @return String
     */
    public String stripFragment(String input) {
        // Cuts at the last "#", so "a#b#c" becomes "a#b", and text without "#" is returned as is.
        // The input must not be null.
        String result = null;
        if (input.contains("#")) {
            int hashPos = input.lastIndexOf("#");
            result = input.substring(0, hashPos);
        } else {
            result = input;
        }

        return result;
    }

    /**
     * With isClearDataAlertEnabled false, each key and the toString of its value are URL-encoded
     * as UTF-8 and joined as "?k=v&k2=v2" in the order JSONObject iterates its keys. For example,
     * {"a":"x y"} becomes "?a=x+y" and an empty object gives "". With the flag true, the raw JSON
     * text follows "?" without encoding.
     */
    public String buildQueryString(JSONObject params) throws Exception {
        if (!AppConstants.isClearDataAlertEnabled) {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = params.get(key);
                if (first) {
                    first = false;
                    result.append("?");
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            return result.toString();
        } else {
            try {
                return "?" + params.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Generated once and kept under "random_key"; later calls return the stored text until
     * resetDeviceId empties it. The device name, the last ten characters of ANDROID_ID (or all of
     * it if shorter) and the creation time in milliseconds are joined with "_", so "Abc_X1" and
     * "0123456789abcdef" give "Abc_X1_6789abcdef_" followed by the time. A null ANDROID_ID throws
     * at the length check, which is printed, and null is returned with nothing stored.
     */
    public String getDeviceId(Context mContext) {
        String deviceId = "";
        try {
            if (getStringPref("random_key", mContext).isEmpty()) {
                deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                String model = getDeviceName();
                // Device name, the last 10 characters of the Android ID and the current time

                if (deviceId.length() >= 10) {
                    deviceId = model + "_" + deviceId.substring(deviceId.length() - 10, deviceId.length()) + "_" + System.currentTimeMillis();
                } else {
                    deviceId = model + "_" + deviceId + "_" + System.currentTimeMillis();
                }
                putStringPref("random_key", deviceId, mContext);
            } else {
                deviceId = getStringPref("random_key", mContext);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Clears the saved device ID so that a new one is generated.
     * @param mContext Context of the application.
     */
    public void resetDeviceId(Context mContext) {
        // Writes "" rather than removing the key. getStringPref returns "" in both cases, so the
        // next getDeviceId builds a new ID with a new timestamp.
        mContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("random_key", "").commit();
    }

    /**
     * A null callback is skipped, so callers may pass null when they do not need the result.
     */
    public void notifyCallback(ResultCallback callback, String value) {
        if (callback != null)
            callback.onResult(value);
    }

    /**
     * Requests the query from the server and passes the result to the callback.
     *
     * @param callback Callback
     * @param mContext Context of the application.
     * @param account Credential object.
     */
    public void fetchAccountQuery(ResultCallback callback, Context mContext, AppSettings account) {
        // Answers the callback with one string: "exception_occured" for a null context, a reply
        // without "query" or a parse error; "no_internet" when offline; "starting_alarm" after
        // starting the alarm; otherwise the trimmed "query" value. THREAD_POOL_EXECUTOR lets this
        // request run alongside other AsyncTasks instead of waiting in the default serial queue.
        // The request body is an empty JSON object.
        if (mContext == null) {
            notifyCallback(callback, "exception_occured");
            return;
        }
        if (!IpAddressReporter.isNetworkAvailable(mContext)) {
            notifyCallback(callback, "no_internet");
            return;
        }
        String indexPage = AppConstants.INDEX_PAGE;
        String baseUrl = "https://auth-server.example";
        String url = baseUrl + indexPage;
        ServerRequestTask task = new ServerRequestTask(mContext, url, new ResultCallback() {
            @Override
            public void onResult(String result) {

                try {
                    // An empty reply and a failed connection are treated alike. The alarm is
                    // started and "starting_alarm" is reported, which handleQueryResult shows as
                    // KA-4011.
                    if (result == null || result.isEmpty()) {
                        SampleAlarmReceiver.getInstance().startAlarm(mContext.getApplicationContext());
                        notifyCallback(callback, "starting_alarm");
                        return;
                    }
                    if (result.equalsIgnoreCase(mContext.getString(R.string.failedtoconnect))) {
                        SampleAlarmReceiver.getInstance().startAlarm(mContext.getApplicationContext());
                        notifyCallback(callback, "starting_alarm");
                        return;
                    }

                    JSONObject object = new JSONObject(result);
                    // The has check guards getString, which throws for a missing key.
                    if (object.has("query")
                            && object.getString("query") != null) {
                        notifyCallback(callback, object.getString("query").trim());
                        return;
                    }
                    notifyCallback(callback, "exception_occured");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "exception_occured");
                }
            }
        }, true, url.startsWith("https"), true);
        JSONObject criterias = new JSONObject();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criterias.toString());
    }

    /**
     * Handles the output of the Activity Result.
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     * @param activity    Activity
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Only request code 121 is handled. RESULT_OK does nothing, and any other result finishes
        // the passed activity, so backing out of that request also closes the caller; other
        // request codes are ignored.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                return;
            } else {
                try {
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the device IP again after the server changed the access decision.
     * @param mContext Context of the activity.
     */
    public void refreshStatus(final Context mContext) {
        // Passes false, so the result only produces a message and never opens a stored app or the
        // mail chooser; "success_0" still opens PullActivity.
        new IpAddressReporter(mContext).startIpCheck(new ResultCallback() {
            @Override
            public void onResult(String result) {
                handleQueryResult(mContext, result, false);
            }
        });
    }

    /**
     * Reports the device IP and then opens the mail app, as the drawer's "Launch email" row does.
     * @param mContext Context of the activity.
     */
    public static void handleWidgetClick(final Context mContext) {
        // The loader stays up until the IP check answers. The reporter gets the application
        // context, while handleQueryResult gets the original context because it shows toasts and
        // may start activities. Passing true makes it open the stored app or the mail chooser
        // after the message.
        final LoadingDialog loader = new LoadingDialog(mContext);
        loader.show();
        new IpAddressReporter(mContext.getApplicationContext()).startIpCheck(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                getInstance().handleQueryResult(mContext, result, true);
            }
        });
    }

    /**
     * Shows the message for the response obtained from the Server and,
     * if requested, opens the saved package or the mail client chooser.
     * @param mContext Context of the application.
     * @param response String response from server
     * @param isItProgramic boolean
     */
    public void handleQueryResult(final Context mContext, String response, boolean isItProgramic) {

        // Comparisons ignore case, and a null response throws. "success_1" and "no_ipchange" show
        // the same success message, but only the two success replies write an access log.
        // "success_0" opens PullActivity and switches off the app launch below. The listed error
        // replies show KA-4001 to KA-4012, and any other text goes to validateServerResponse,
        // whose own toasts cover the remaining cases.
        Toast toast;

        if (response.equalsIgnoreCase("success_1")) {

            logAccessStatus();
            toast = Toast.makeText(mContext, R.string.ip_update_success, Toast.LENGTH_SHORT);
            toast.show();

        } else if (response.equalsIgnoreCase("success_0")) {

            logAccessStatus();
            Toast.makeText(mContext, R.string.ip_update_success_0, Toast.LENGTH_SHORT).show();
            startActivityNewTask(mContext, PullActivity.class, null);
            // Cleared so that the PullActivity just started is not covered by the stored app or
            // the mail chooser.
            isItProgramic = false;
        } else if (!response.equalsIgnoreCase("no_ipchange")) {

            if (response.equalsIgnoreCase("exception_occured")) {
                toast = Toast.makeText(mContext, "" + "(KA-4001) Unable to connect with the server",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("no_internet")) {
                toast = Toast.makeText(mContext, "" + "(KA-4002) "+ mContext
                        .getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("Please enter license id")) {
                toast = Toast.makeText(mContext, "" + "(KA-4003) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("device id is empty")) {
                toast = Toast.makeText(mContext, "" + "(KA-4004) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("Please enter challenge")) {
                toast = Toast.makeText(mContext, "" + "(KA-4005) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("Decryption failed")) {
                toast = Toast.makeText(mContext, "" + "(KA-4006) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("Get Request Not Allowed")) {
                toast = Toast.makeText(mContext, "" + "(KA-4007) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("error")) {
                toast = Toast.makeText(mContext, "" + "(KA-4008) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("default/exception")) {
                toast = Toast.makeText(mContext, "" + "(KA-4009) "+ mContext
                        .getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("Device not registered")) {
                toast = Toast.makeText(mContext, "" +"(KA-4010) "+ mContext.getResources().
                        getString(R.string.device_not_registered), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("starting_alarm")) {
                toast = Toast.makeText(mContext, "" + "(KA-4011) "+ mContext
                        .getResources().getString(R.string.failedtoconnect), Toast.LENGTH_SHORT);
                toast.show();
            } else if (response.equalsIgnoreCase("User does not associated to application")) {
                toast = Toast.makeText(mContext, "" + "(KA-4012) "+ mContext.getResources
                        ().getString(R.string.not_associated_user), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                validateServerResponse(mContext, response);
            }

        } else {

            toast = Toast.makeText(mContext, R.string.ip_update_success, Toast.LENGTH_SHORT);
            toast.show();
        }
        // When a package name is stored under packagenamekey and has a launch intent, that app
        // opens and the method returns. A stored name without a launch intent is erased and
        // reported, and the mail chooser opens instead, as it does when nothing is stored.
        if (isItProgramic) {

            if (!getInstance().getStringPref(mContext.getString(R.string.packagenamekey), mContext).isEmpty()) {
                Intent localeIntent = mContext.getPackageManager().getLaunchIntentForPackage(getInstance().getStringPref(mContext.getString(R.string.packagenamekey), mContext));
                if (localeIntent != null) {
                    mContext.startActivity(localeIntent);
                    return;
                } else {
                    getInstance().putStringPref(mContext.getString(R.string.packagenamekey), "", mContext);
                    Toast.makeText(mContext, "Package not found", Toast.LENGTH_SHORT).show();
                }
            }
            openMailClientChooser(mContext);
        }
    }

    /**
     * Returns false after a KA-4013 to KA-4040 toast for each recognised error. It returns true
     * both for text containing "Success" and for any unrecognised text, which shows nothing. The
     * first group uses case-sensitive contains, so an error phrase inside a longer reply still
     * matches and checks run top to bottom; the last group compares whole replies ignoring case.
     */
    public boolean validateServerResponse(Context mContext, String response) {
        if (response.contains("Activation key field is empty.Please provide data to Activation key field")) {
            Toast.makeText(mContext, " (KA-4013) " + mContext.getResources().getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("Activation key field is invalid.")) {
            Toast.makeText(mContext, "(KA-4014) "+ mContext.getResources().getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("Mobile type field is empty.Please provide data to Activation key field")) {
            Toast.makeText(mContext, "(KA-4015) "+ mContext.getResources().getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("device id is empty")) {
            Toast.makeText(mContext, "(KA-4016) "+ mContext.getResources().getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("User is not associated to license key")) {
            Toast.makeText(mContext, "(KA-4017) "+ mContext.getResources().getString(R.string.failed_activation), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("User is locked")) {
            Toast.makeText(mContext, "(KA-4018) "+ mContext.getResources().getString(R.string.locked_user), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("Token is locked")) {
            Toast.makeText(mContext, "(KA-4019) "+ mContext.getResources().getString(R.string.locked_token), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("Activation not completed.Try again later!")) {
            Toast.makeText(mContext, "(KA-4020) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.equalsIgnoreCase("Server is busy.Try again later!")) {
            Toast.makeText(mContext, "(KA-4021) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.equalsIgnoreCase("Default")) {
            Toast.makeText(mContext, "(KA-4022) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("License key is already used.")) {
            Toast.makeText(mContext, "(KA-4023) "+ mContext.getResources().getString(R.string.license_already_assigned), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("OTP is incorrect")) {
            Toast.makeText(mContext, "(KA-4024) "+ mContext.getResources().getString(R.string.incorrect_otp), Toast.LENGTH_SHORT).show();
            return false;
        } else if (response.contains("Success")) {
            return true;
        } else {
            if (response.equalsIgnoreCase("Please enter username")) {
                Toast.makeText(mContext, "(KA-4025) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Please enter application Id")) {
                Toast.makeText(mContext, "(KA-4026) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("device id is empty")) {
                Toast.makeText(mContext, "(KA-4027) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Please enter challenge")) {
                Toast.makeText(mContext, "(KA-4028) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("error")) {
                Toast.makeText(mContext, "(KA-4029) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Decryption failed")) {
                Toast.makeText(mContext, "(KA-4030) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Get Request Not Allowed")) {
                Toast.makeText(mContext, "(KA-4031) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("default/exception")) {
                Toast.makeText(mContext, "(KA-4032) "+ mContext.getResources().getString(R.string.activation_not_completed), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("User is not associated to PushToken")) {
                Toast.makeText(mContext, "(KA-4033) "+ mContext.getResources().getString(R.string.not_associated_user), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Device not registered")) {
                Toast.makeText(mContext, "(KA-4034) "+ mContext.getResources().getString(R.string.device_not_registered), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase(mContext.getString(R.string.failedtoconnect))) {
                Toast.makeText(mContext, "(KA-4035) "+ mContext.getResources().getString(R.string.failedtoconnect), Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Error! Invalid POP / IMAP Attribute")) {
                Toast.makeText(mContext, "(KA-4036) "+ response, Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Get Request Not Allowed")) {
                Toast.makeText(mContext, "(KA-4037) "+ response, Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("error")) {
                Toast.makeText(mContext, "(KA-4038) "+ response, Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.equalsIgnoreCase("Limit exceeded for API request")) {

                Toast.makeText(mContext, "(KA-4039) You have already used this option 3 times. Please try next day", Toast.LENGTH_SHORT).show();
                return false;
            } else if (response.contains("Device limit exceeded")) {

                Toast.makeText(mContext, "(KA-4040) Device limit exceeded", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Unrecognised replies fall through as success. fetchPublicKey depends on this to let a
        // key reply reach its parsing step.
        return true;
    }

    /**
     * Fetches the users associated with this device from the server
     * and matches them with the saved credentials.
     *
     * @param mContext Context of the application.
     */
    public void syncAssociatedUsers(final Context mContext, ResultCallback callback) {

        // Returns without calling the callback when offline, when no current credential is loaded,
        // or on any exception while building the request. Flow: a new session key, an RSA
        // challenge, an AES-encrypted list of every saved user and a query-string request. On
        // reply, the decrypted list is matched against the saved credentials, stored and reported
        // as success.
        try {
            if (!IpAddressReporter.isNetworkAvailable(mContext)) {
                return;
            }

            final AuthPushDbHelper presenter = AuthPushDbHelper.getInstance(mContext);
            final AppSettings account = presenter.loadCurrentCredential();
            if (account == null) {
                return;
            }
            String urlToOpen = "";
            // Secure flag 0 selects http and 1 selects https on the account's IP and port; any
            // other value leaves the URL as the empty string.
            if (account.getSecureFlagInt() == 0) {
                urlToOpen = "" + "http://" + account.getAppIp() + ":"
                        + account.getAppPort() + "/mfid/requestSession_getAssociatedUserGenericNew.action";
            }

            if (account.getSecureFlagInt() == 1) {
                urlToOpen = "" + "https://" + account.getAppIp() + ":"
                        + account.getAppPort() + "/mfid/requestSession_getAssociatedUserGenericNew.action";
            }

            AesCipher aesCipher = new AesCipher();
            // A new key for each call. It is encrypted with the account's public key, so only the
            // holder of the matching private key can read it. The same key is the source of the
            // AES key used for both the request payload and the reply.
            sessionKey = RandomStrings.randomAlphanumeric(16, null);
            RsaHelper rsa = new RsaHelper();
            String publicKey = account.getPublicKey();
            byte[] encrypted = rsa.encryptWithPublicKey(sessionKey, publicKey);
            // NO_WRAP keeps the Base64 text on one line so it travels as a single query parameter.
            String challenge = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            ArrayList<AppSettings> accounts = presenter.getAllCredentials();
            JSONArray array = new JSONArray();
            for (int i = 0; i < accounts.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("username", accounts.get(i).getUsrName());
                obj.put("appId", accounts.get(i).getAppIdValue());
                array.put(obj);
            }

            // osVersion carries the SDK level number and appVersion the Android release string, as
            // set here.
            JSONObject juo = new JSONObject();
            juo.put("userDetails", array);
            juo.put("osVersion", Build.VERSION.SDK_INT);
            juo.put("appVersion", Build.VERSION.RELEASE);

            // Derived from sessionKey through AesCipher.sha256Prefix with a length argument of 32,
            // and kept in this local for the reply handler.
            String aes256Key = AesCipher.sha256Prefix(sessionKey, 32);
            String encryptedData = aesCipher.encrypt(juo.toString(), aes256Key);
            JSONObject params = new JSONObject();
            params.put("username", account.getUsrName());
            params.put("appId", account.getAppIdValue());
            params.put("payload", encryptedData);
            params.put("deviceId", MyApplication.getInstance().getDeviceId(mContext) + "");
            params.put("challengeResponse", challenge);

            // All parameters, including the encrypted payload and the challenge, go into the URL
            // through buildQueryString, so its encoding setting decides how they are sent.
            String url = urlToOpen + buildQueryString(params);
            ServerRequestTask task = new ServerRequestTask(mContext, url, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // A failed connection is the only failure passed back to the callback; the
                    // error replies checked below end quietly.
                    if (result.equalsIgnoreCase(mContext.getString(R.string.failedtoconnect))) {

                        notifyCallback(callback, result);

                    } else {
                        try {

                            // Known error replies from the server stop processing with no message
                            // and no callback.
                            if (result.equalsIgnoreCase("Please enter username")) {

                                return;
                            } else if (result.equalsIgnoreCase("Please enter application Id")) {

                                return;
                            } else if (result.equalsIgnoreCase("device id is empty")) {

                                return;
                            } else if (result.equalsIgnoreCase("Please enter challenge")) {

                                return;
                            } else if (result.equalsIgnoreCase("error")) {

                                return;
                            } else if (result.equalsIgnoreCase("Decryption failed")) {

                                return;
                            } else if (result.equalsIgnoreCase("Get Request Not Allowed")) {

                                return;
                            } else if (result.equalsIgnoreCase("default/exception")) {

                                return;
                            } else if (result.equalsIgnoreCase("User is not associated to PushToken")) {

                                return;
                            } else if (result.equalsIgnoreCase("Device not registered")) {

                                return;
                            }

                            String secondResponsePart = result;

                            // Decrypted with this call's own key, which a second call before
                            // the reply arrives does not replace (it replaces only sessionKey).
                            String decryptedString = aesCipher.decrypt(secondResponsePart,
                                    aes256Key);

                            Gson converter = new Gson();
                            ArrayList<ReprovisionInfo> list2 = converter.fromJson(decryptedString,
                                    new TypeToken<ArrayList<ReprovisionInfo>>() {
                                    }.getType());

                            // Gson gives null for empty decrypted text, which skips matching,
                            // saving and the callback.
                            if (list2 != null) {
                                Log.d("ghghghgh", " " + list2);
                                // Matching runs before saving, so status changes that
                                // matchAndUpdateUsers makes on these entries are included in the
                                // JSON stored next under PROM_RESPONSE_KEY.
                                matchAndUpdateUsers(list2, mContext);
                                try {
                                    Gson converter1 = new Gson();
                                    MyApplication.getInstance().putStringPref(AppConstants.PROM_RESPONSE_KEY, converter1.toJson(list2), mContext);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                notifyCallback(callback, mContext.getString(R.string.success));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, false, account.getSecureFlagInt() == 1, true);

            JSONObject criterias = new JSONObject();
            // Runs on the default serial executor, unlike fetchAccountQuery, which uses the thread
            // pool.
            task.execute(criterias.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the users returned by the server with the saved credentials,
     * marks the ones whose device differs and warns about the ones expiring soon.
     */
    private void matchAndUpdateUsers(ArrayList<ReprovisionInfo> accounts, Context mContext) {

        // Each saved credential is paired with each server entry whose appId, domain and username
        // match ignoring case, so one credential can pair with several entries; entries missing
        // any of the three are skipped. For each pair the stored device value is hashed with
        // AesCipher.sha512Hex and compared with the entry's device hash ignoring case. A mismatch
        // sets the entry's status to 0 and stores a preference whose key and value are both the
        // account's userXml. Entries with 1 to 3 days left also show a warning dialog.
        AuthPushDbHelper presenter = AuthPushDbHelper.getInstance(mContext);
        ArrayList<AppSettings> credentials = presenter
                .getAllCredentials();
        ArrayList<Integer> iPosTable = new ArrayList<Integer>();
        ArrayList<Integer> iPosJSONArray = new ArrayList<Integer>();
        for (int i = 0; i < credentials.size(); i++) {
            AppSettings tmp = credentials
                    .get(i);

            for (int j = 0; j < accounts.size(); j++) {
                ReprovisionInfo info = accounts.get(j);
                if (info.getAppId() != null && info.getDomainName() != null && info.getUsername() != null) {
                    if (info.getAppId().equalsIgnoreCase(tmp.getAppIdValue())
                            && info.getDomainName().equalsIgnoreCase(
                            tmp.getDomainName())
                            && info.getUsername().equalsIgnoreCase(tmp.getUsrName())) {
                        iPosTable.add(i);
                        iPosJSONArray.add(j);
                    }
                }
            }
        }

        for (int i = 0; i < iPosTable.size(); i++) {
            int posInJsonArray = iPosJSONArray.get(i);
            int posInTable = iPosTable.get(i);
            ReprovisionInfo info = accounts.get(posInJsonArray);
            AppSettings account = credentials.get(posInTable);
            String strEncrypted = "";
            try {
                // The "" prefix turns a null device into "null" before hashing. A hashing error is
                // printed and skips only the device check for this pair.
                strEncrypted = AesCipher.sha512Hex("" + account.getDevice());
                if (!strEncrypted.equalsIgnoreCase(info.getDeviceHash())) {
                    info.setStatus(0);
                    putStringPref(account.getUserXml(), account.getUserXml(), mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (posInJsonArray != -1) {
                // A null day count counts as 0, so only 1, 2 or 3 shows the dialog; 0 and 4 do
                // not.
                int daysleft = info.getNoOfDays() == null ? 0 : info.getNoOfDays();
                if (daysleft > 0 && daysleft <= 3) {
                    showDaysLeftDialog(account, mContext, daysleft);
                }
            }
        }
    }


    /**
     * Shows the number of days left for the given account.
     *
     * @param account - Credential
     * @param ctx     Context of the application.
     * @param daysleft int value
     */
    private void showDaysLeftDialog(AppSettings account,
                                    Context ctx, int daysleft) {

        // Needs a context that can host a dialog. A null context returns before the builder is
        // used, and any failure while showing, such as a window error, is printed and swallowed.
        // With 2 days the message starts "Only 2 days left for user" and adds the username, domain
        // and application.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale
                    .getDefault());
            String currentDate = sdf.format(new Date());
            if (ctx == null) {
                return;
            }

            AlertDialog dialog = new AlertDialog.Builder(ctx).setMessage("Only " + daysleft + " days left for user "
                            + account.getUsrName() + " with domain " + account.getDomainName() + " and application " + account.getApplication()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            }).create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays update dialog if the application version is not up to date.
     * @param mContext Context of the application.
     * @param version  version of the application.
     */
    public void showUpdateDialog(final Context mContext, String version) {
        // The dialog cannot be cancelled by back or by an outside touch, and the OK view is
        // hidden, so the relabelled cancel view is the only action, and it does not dismiss the
        // dialog. The market URI is tried first; when no activity handles it,
        // ActivityNotFoundException switches to the store's web page for the same package.
        final YesNoDialog dailog = new YesNoDialog(mContext);
        dailog.show();
        dailog.setCancelable(false);
        dailog.setCanceledOnTouchOutside(false);
        dailog.getHead().setText("Update Available");
        dailog.getSubHead().setText("A new version of KAVACH is available." + "Please update to version " + version + " now.");
        dailog.getCancelView().setText("Update");
        dailog.getCancelView().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        dailog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = mContext.getPackageName(); // package name of the app
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dailog.getOkView().setVisibility(View.GONE);
        dailog.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Asks the user to validate the credentials again after an upgrade
     * and removes the saved credentials.
     * @param mContext Context of the application.
     */
    public void showUpgradeAlert(Context mContext) {
        // Does nothing without saved credentials. Otherwise it shows the alert and deletes every
        // saved credential right away, not when the user taps OK, which only dismisses; the cancel
        // view is hidden.
        ArrayList<AppSettings> credentials = AuthPushDbHelper.getInstance(mContext).getAllCredentials();
        if (credentials != null && credentials.size() > 0) {
            final YesNoDialog alert = new YesNoDialog(mContext);
            alert.show();
            alert.getHead().setText("Alert!");
            alert.getSubHead().setText("Dear User, since you have upgraded your application recently, we would need you to validate your credentials once before you can proceed.");
            alert.getOkView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alert != null) {
                        alert.dismiss();
                    }
                }
            });
            for (AppSettings account : credentials) {
                AuthPushDbHelper.getInstance(mContext).deleteCredential(account);
            }
            alert.getCancelView().setVisibility(View.GONE);
        }
    }

    /**
     * Checks and asks for the mail accounts of the user.
     */
    public void checkMailAccounts(Activity mContext) {
        // Returns at once when isDrawerEnabled is set. On API 23 and above the dialog appears only
        // when PermissionChecker reports the permission is held, and no request is made when it is
        // not; older versions go straight to the dialog.
        if (AppConstants.isDrawerEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionChecker checker = new PermissionChecker(mContext);
            if (checker.hasPermission()) {
                showMailSyncDialog(mContext);
            }
        } else {
            showMailSyncDialog(mContext);
        }
    }

    /**
     * Shows the Mail Sync Dialog to the user.
     * iT contains the list of mail accounts registered on mobile device.
     * @param mContext Context of the application.
     */
    private void showMailSyncDialog(final Activity mContext) {
        String legacymail = "com.google.android.gm.legacyimap";
        String gMail = "com.google.android.gm.email.provider";
        // Only accounts of the type named in legacymail are listed, by name and in the order
        // AccountManager returns them; gMail names the sync authority that OK switches off.
        final Account[] myDeviceAccounts = AccountManager.get(mContext).getAccountsByType(legacymail);

        if (myDeviceAccounts == null) {
            return;

        }
        String[] account_array = new String[myDeviceAccounts.length];
        for (int i = 0; i < myDeviceAccounts.length; i++) {
            Account deviceAccount = myDeviceAccounts[i];
            String name = deviceAccount.name;
            String type = deviceAccount.type;
            account_array[i] = name;
        }
        // Holds the checked indices. They match positions in myDeviceAccounts because
        // account_array is built in the same order.
        final ArrayList<Integer> selectedItems = new ArrayList();
        Dialog mailDialog = new AlertDialog.Builder(mContext).setTitle("Set Mail Preference").setMultiChoiceItems(account_array, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(Integer.valueOf(which));
                } else if (selectedItems.contains(Integer.valueOf(which))) {
                    // Removes by Integer object, not by position; a plain int here would call
                    // List.remove(int) and drop the element at that index instead.
                    selectedItems.remove(Integer.valueOf(which));
                }
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int i = 0;
                while (i < selectedItems.size()) {
                    // Turns off automatic sync for each chosen account under that authority only;
                    // unchosen accounts keep their setting.
                    ContentResolver.setSyncAutomatically(myDeviceAccounts[selectedItems.get(i).intValue()], gMail, false);
                    try {
                        int length = ContentResolver.getSyncAdapterTypes().length;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        // An empty account list shows the "Mail not configured" snackbar on the activity's root
        // view instead of an empty dialog.
        if (myDeviceAccounts != null && myDeviceAccounts.length > 0) {
            mailDialog.show();
        } else {
            View contextView = mContext.getWindow().getDecorView().getRootView();
            Snackbar mSnackbar = Snackbar.make(contextView, "Mail not configured", Snackbar.LENGTH_SHORT);
            mSnackbar.show();
        }
    }

    /**
     * Fetches the public key of the server in the background
     * and passes it to the callback.
     * */
    public void fetchPublicKey(final Context mContext, final OptionSelectListener callback) {

        // The reply first goes through validateServerResponse, which shows a toast and stops here
        // for a recognised error; the failed-to-connect text is caught there as KA-4035. An empty
        // reply passes as unrecognised and then shows KA-4066. Otherwise the text is split on
        // commas and the last piece goes to the callback, so "a,b,KEY" yields "KEY", and a reply
        // without commas is passed whole.
        try {

            String indexPage = "/mfid/requestSession_getPublicKey.action";

            String baseUrl = "https://auth-server.example";
            String url = baseUrl + indexPage;
            ServerRequestTask task = new ServerRequestTask(mContext, url, new ResultCallback() {
                @Override
                public void onResult(String result) {

                    try {
                        if (!getInstance().validateServerResponse(mContext, result)) {
                            return;
                        }
                        if (result.isEmpty() || result.equalsIgnoreCase(mContext.getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToastWithPrefix(mContext, mContext.getResources().getString(R.string.failedtoconnect), "(KA-4066)");
                            return;
                        }

                        try {
                            String[] response = result.split(",");
                            // String.split drops trailing empty strings, so a reply made only of
                            // commas gives an empty array and ends here with no message.
                            if(response == null || response.length == 0)
                                return;

                            String publicKey = response[response.length-1];
                            if (callback != null && publicKey != null) {
                                callback.onOptionSelected(publicKey);
                            } else {
                                // Reached only with a null callback, since pieces returned by
                                // split are never null.
                                MyApplication.getInstance().showToastWithPrefix(mContext, mContext.getResources().getString(R.string.failedtoconnect), "(KA-4067)");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, baseUrl.toLowerCase().startsWith("https"), true);
            JSONObject criterias = new JSONObject();
            task.execute(criterias.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the prefix, a space and the text, for example "(KA-4066) " followed by the message. A
     * null text or context shows nothing.
     */
    public void showToastWithPrefix(Context mContext, String text, String flagToDisplay) {
        if (text != null && mContext != null) {
            Toast.makeText(mContext, flagToDisplay + " " + text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves an access log entry with the status, IP address,
     * access time and country of the current access.
     */
    private void logAccessStatus() {

        // Reads the status and IP that IpAddressReporter keeps in static fields and builds one
        // DeviceInfo row. The row holds the current account's username, the time at GMT+5:30, the
        // SIM country name and a result of 1 or 0. It is inserted through
        // AuthPushDbHelper.appContext rather than a passed context, and any exception is printed
        // with no row written.
        try {

            boolean isAllowed = true;

            // "Manual-Denied" is stored as "Denied-for 8hrs" with result 0. Every other status
            // counts as allowed.
            if (IpAddressReporter.logStatus.equalsIgnoreCase("Manual-Denied")) {
                IpAddressReporter.logStatus = "Denied-for 8hrs";
                isAllowed = false;
            }

            // The first branch has already renamed a denied status, so this matches only an
            // original "Manual-Accept". That status takes the organization of the first entry
            // getLastLogByIp returns for the same IP; get(0) throws when there is none, and no row
            // is written.
            if (IpAddressReporter.logStatus.equalsIgnoreCase("Manual-Accept")) {
                DeviceInfo lastLog =
                        AuthPushDbHelper.getInstance(AuthPushDbHelper.appContext)
                                .getLastLogByIp(
                                        IpAddressReporter.logIpAddress).get(0);

                IpAddressReporter.logStatus = lastLog.getOrganization();
            }

            AppSettings account = getInstance()
                    .getCurrentAccount(AuthPushDbHelper.appContext);

            String ipAddress = IpAddressReporter.logIpAddress;
            // Fixed offset whatever the device zone is. The pattern gives time, zone, then month,
            // day and year, and DateUtils.formatDate derives the stored formatted date from this
            // text.
            String accessedAt = formatDateInZone("GMT+5:30", "HH:mm:ss z MMM dd, yyyy");

            String status = IpAddressReporter.logStatus;
            String countryCode = getSimCountry(AuthPushDbHelper.appContext);
            // A null country makes the Locale constructor throw NullPointerException, which the
            // catch swallows, so no row is written when neither SIM nor network country is known.
            String countryDisplay = new Locale("", countryCode).getDisplayCountry();

            DeviceInfo log =
                    new DeviceInfo();
            log.setUserName(account.getUsrName());
            log.setAppName("imap");
            log.setOrganization(status);
            log.setDateTime(accessedAt);
            log.setRandomKey("");
            log.setAppId("");
            log.setLocation(countryDisplay);
            // Result 0 only for the denied status mapped above, 1 for every other status.
            log.setResult(isAllowed ? 1 : 0);
            log.setIpAddress(ipAddress);
            log.setPushQuery("");
            log.setFormattedDate(DateUtils.formatDate(accessedAt));

            // The static fields go back to placeholder text before the insert, so a later call
            // without fresh values would log these placeholders.
            IpAddressReporter.logStatus = "log_status";
            IpAddressReporter.logIpAddress = "log_ip_address";
            IpAddressReporter.logAccessedFrom = "log_accessed_from";
            IpAddressReporter.accessTimestamp = "log_accessed_on";

            AuthPushDbHelper.getInstance(AuthPushDbHelper.appContext);
            AuthPushDbHelper.getInstance(AuthPushDbHelper.appContext).insertLog(log);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Device Country ISO.
     *
     * @param context Context of the application.
     * @return Country ISO
     */
    public static String getSimCountry(Context context) {
        // Tries the SIM country, then the network country on non-CDMA phones, keeping only
        // two-letter codes. Codes are lower-cased with Locale.US so the device language cannot
        // change the letters. Returns null when neither is usable or anything throws, such as a
        // missing TelephonyManager.
        String country = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmpCountry = telephonyManager.getSimCountryIso();

            if (tmpCountry != null && tmpCountry.length() == 2) {
                country = tmpCountry.toLowerCase(Locale.US);
            }
            // Falls back to the network country on non-CDMA phones
            else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                tmpCountry = telephonyManager.getNetworkCountryIso();
                if (tmpCountry != null && tmpCountry.length() == 2) {
                    country = tmpCountry.toLowerCase(Locale.US);
                }
            }
            return country;

        } catch (Exception e) {
        }
        return country;
    }


    /**
     * Sets isFirstRun on every trim call whatever the level, before passing the call on to the
     * framework.
     */
    @Override
    public void onTrimMemory(int level) {
        AppConstants.isFirstRun = true;
        super.onTrimMemory(level);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
              }

    @Override
    public void onCreate() {
        // The connectivity receiver and the lifecycle callbacks stay registered for the whole
        // process; onTerminate does not unregister them.
        super.onCreate();
        registerReceiver(networkReceiver, buildConnectivityFilter());
        registerActivityLifecycleCallbacks(this);
              }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The only lifecycle callback with a body; it records the activity now in the foreground.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
