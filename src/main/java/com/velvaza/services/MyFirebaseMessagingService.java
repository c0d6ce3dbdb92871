/*
 * Handles incoming push data messages. Each message is first checked against the stored current
 * credential, then routed by its keys: a login request is logged and shown with accept/deny
 * buttons, an extra-security push is filtered, and a plain message is logged and shown. Payloads
 * are JSON, and requests and messages are written as DeviceInfo rows through AuthPushDbHelper. For
 * "imap" extra-security pushes set to deny, IpCheckTask fetches the device's public IP off the
 * main thread and either records an automatic acceptance or falls back to an update-mail
 * notification. showNotification builds every notification, choosing channel, target activity,
 * back stack and sound from a type constant.
 */
package com.velvaza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.AuthPushDbHelper;
import app.model.AppSettings;
import app.model.DeviceInfo;
import app.model.PushRequest;
import com.google.gson.Gson;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.NotificationActivity;
import com.velvaza.activity.ShowMessageActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.DateUtils;
import com.velvaza.utils.IpAddressReporter;
import com.velvaza.utils.IpAddressUpdater;
import com.velvaza.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gov.in.R;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFMService";
    /**
     * Set only by processLoginRequest and read by IpCheckTask when it is created; unlike the
     * static fields below, it belongs to this service instance.
     */
    private JSONObject pendingDetails;
    /**
     * Starts at -2 and is set to 1 only when IpCheckTask records an automatic acceptance.
     */
    int loginStatus = -2;

    /**
     * request, appName and clientIp are static, so all messages share them. Each extraSecurity
     * message overwrites them; IpCheckTask keeps its own copies, and showNotification takes the
     * app name of the push it shows.
     */
    public static PushRequest request;
    static String appName = "";
    static String clientIp = "";

    /**
     * Type codes passed to showNotification. Each picks one of the channel IDs below and the
     * activity the notification opens; any other value falls back to channel "01" and
     * HomeActivity.
     */
    int TYPE_UPDATE_MAIL = 1;
    int TYPE_EXTRA_SECURITY = 2;
    int TYPE_REQUEST = 3;
    int TYPE_SHOW_MESSAGE = 4;

    String DEFAULT_TITLE = "Authenticator Notification";
    String TICKER_TEXT = "Your notification from the service";
    String DEFAULT_TEXT = "Please check for further detail.";

    /**
     * There is one channel ID per type, so on Android O and later each kind of notification keeps
     * its own sound and vibration settings.
     */
    String CHANNEL_UPDATE = "ChannelUPDATEIPNOTIFICATION";
    String CHANNEL_EXTRA_SECURITY = "ChannelEXTRASECURITYNOTIFICATION";
    String CHANNEL_ACCEPT_DENY = "ChannelACCEPTDENYNOTIFICATION";
    String CHANNEL_SHOW_MESSAGE = "ChannelSHOWMESSAGENOTIFICATION";

    /**
     * Called only for extraSecurity messages whose value is "deny". It stores the payload in the
     * instance and static fields, then either starts the public IP check for "imap" or shows the
     * update-mail notification at once. A missing "AppName" or "IP" key makes getString throw, and
     * the outer catch then ends the call with nothing shown.
     */
    private void processLoginRequest(JSONObject details) {
        try {
            pendingDetails = details;
            appName = pendingDetails.getString("AppName");
            clientIp = pendingDetails.getString("IP");
            if (appName.equalsIgnoreCase("imap")) {
                try {
                    // check the public IP of this device in the background
                    Gson jsonConverter = new Gson();
                    // Fills the public static request from the same JSON, replacing whatever the
                    // previous extraSecurity message left there.
                    request = jsonConverter.fromJson(details.toString(), PushRequest.class);
                    // The task copies appName, clientIp and pendingDetails when it is made, so a
                    // newer message that arrives before it finishes changes nothing it compares.
                    new IpCheckTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showNotification(details, TYPE_UPDATE_MAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the device's public IP in doInBackground, then on the main thread chooses between
     * silently accepting the request and asking the user. The choice needs both the fetched IP and
     * the values captured below, so the fields must be initialised when the task is constructed,
     * before execute runs.
     */
    public class IpCheckTask extends AsyncTask<String, String, String> {
        private final String appName = MyFirebaseMessagingService.appName;
        private final String clientIp = MyFirebaseMessagingService.clientIp;
        private final JSONObject pendingDetails = MyFirebaseMessagingService.this.pendingDetails;

        @Override
        protected void onPostExecute(String publicIp) {
            super.onPostExecute(publicIp);

            // This is true whenever the task comes from processLoginRequest, because that method
            // builds the task only for "imap"; any other app name does nothing.
            if (appName.equalsIgnoreCase("imap")) {
                // A credential counts as signed in when the preference stored under its user XML
                // key holds a non-empty value; one such credential is enough to prevent
                // auto-acceptance.
                ArrayList<AppSettings> authDetails = AuthPushDbHelper.getInstance(MyFirebaseMessagingService.this).getAllCredentials();
                boolean loginUserFound = false;
                for (int i = 0; i < authDetails.size(); i++) {
                    {
                        AppSettings details = authDetails.get(i);
                        String otp = MyApplication.getInstance().getStringPref(details.getUserXml(), MyFirebaseMessagingService.this);
                        if (!otp.isEmpty()) {
                            loginUserFound = true;
                        }

                    }
                }
                // Auto-acceptance needs both conditions: no signed-in credential, and a request IP
                // equal to this device's public IP, ignoring case. For example, a request IP equal
                // to the fetched address with no stored values is accepted, while a different IP
                // shows the update-mail notification.
                if (!loginUserFound && clientIp.equalsIgnoreCase(publicIp)) {
                    loginStatus = 1;
                    IpAddressUpdater ipAddressUpdater = new IpAddressUpdater(getApplicationContext());
                    // If the network refresh reports true, the request is logged as "Accepted" and
                    // an IP change check follows; otherwise only IpAddressReporter runs and no log
                    // row is written.
                    if (ipAddressUpdater.refreshNetworkState(getApplicationContext())) {
                        storeLoginRecord(pendingDetails, "Accepted");
                        new IpAddressUpdater(getApplicationContext()).checkForIpChange(null);
                    } else {
                        IpAddressReporter ipAddressReporter = new IpAddressReporter(getApplicationContext());
                        ipAddressReporter.startIpCheck(null);

                    }
                } else {
                    showNotification(pendingDetails, TYPE_UPDATE_MAIL);
                }
            }


        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "";
            try {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response body, the plain IP text, as one token.
                Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A");
                ip = s.next();
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ip;
        }
    }

    /**
     * Used only by checkNetworkAndNotify, so extra-security notifications appear only on a
     * connected Wi-Fi network.
     */
    private void showExtraSecurityNotification(JSONObject details) {
        showNotification(details, TYPE_EXTRA_SECURITY);
    }

    /**
     * Formats the current moment in the named time zone. For example, zone "GMT+5:30" with pattern
     * "HH:mm" at 10:00 UTC gives "15:30". An unknown zone ID makes TimeZone fall back to GMT.
     */
    public static String formatCurrentTime(String zoneName, String format) {
        TimeZone tz = TimeZone.getTimeZone(zoneName);
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(tz);
        return formatter.format(time);
    }

    /**
     * Writes one login-request row to the log table. Each field is read from the JSON payload,
     * trimmed and mapped onto a DeviceInfo column; any exception is printed and the row is
     * skipped.
     */
    private void storeLoginRecord(JSONObject details, String decision) {
        try {
            int requestStatus = -1;
            // "Accepted" -> 1, "Reject" is not stored, anything else -> -1
            if (decision.equalsIgnoreCase("Accepted")) {
                requestStatus = 1;
            } else if (decision.equalsIgnoreCase("Reject")) {
                return;
            }

            String user = "";
            String ip = "";
            String timeStamp = "";
            String appName = "";
            String org = "";
            String environment = "";
            String session = "";
            String location = "";
            String country = "";
            String simNumber = "";


            // JSONObject.getString throws when a key is absent instead of returning null. So
            // "User", "IP", "Date", "AppName", "Organization", "Key", "appId", "city" and
            // "country" must all be present, or the outer catch drops the whole record.
            if (details.getString("User") != null) {
                user = details.getString("User").trim();
            }

            if (details.getString("IP") != null) {
                ip = details.getString("IP").trim();
            }

            if (details.getString("Date") != null) {
                timeStamp = details.getString("Date").trim();
            }

            if (details.getString("AppName") != null) {
                appName = details.getString("AppName").trim();
            }

            if (details.getString("Organization") != null) {
                org = details.getString("Organization").trim();
            }

            if (details.getString("Key") != null) {
                environment = details.getString("Key").trim();
            }

            if (details.getString("appId") != null) {
                session = details.getString("appId").trim();
            }

            if (details.getString("city") != null && !details.getString("city").isEmpty()) {
                location = details.getString("city").trim();
            } else {
                location = "";
            }

            if (details.getString("country") != null && !details.getString("country").isEmpty()) {
                country = details.getString("country").trim();
            }

            // location is stored as "city,country" or whichever part is present
            if (!location.isEmpty()) {
                if (!country.isEmpty()) {
                    location = location + "," + country;
                }
            } else if (!country.isEmpty()) {
                location = country;
            } else {
                location = "";
            }


            try {
                // Unlike the other fields, PushQuery is stored without trimming.
                if (details.getString("PushQuery") != null) {
                    simNumber = details.getString("PushQuery");

                }

            } catch (Exception e) {
                // PushQuery is optional
            }

            // DeviceInfo fields serve as log columns here: user in user name, app name in app
            // name, request date in date time, "Key" in random key, "appId" in app id,
            // location in location, status in result, IP in IP address.
            DeviceInfo info = new DeviceInfo();
            info.setUserName(user);
            info.setAppName(appName);
            if (appName.equalsIgnoreCase("imap")) {
                // For "imap" the organization column holds "Auto " plus the decision, for example "Auto
                // Accepted". Other apps store the organization there instead.
                info.setOrganization("Auto " + decision);
            } else {
                info.setOrganization(org);
            }
            info.setDateTime(timeStamp);
            info.setRandomKey(environment);
            info.setAppId(session);
            info.setLocation(location);
            // requestStatus is 1 for "Accepted" and -1 for the empty decision that
            // onMessageReceived passes for incoming requests.
            info.setResult(requestStatus);
            info.setIpAddress(ip);
            info.setPushQuery(simNumber);

            try {
                details.has("Lastlogin");
                // If conversion throws, the raw "Date" text is stored unchanged as the formatted
                // date.
                timeStamp = DateUtils.convertDate(timeStamp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            info.setFormattedDate(timeStamp);

            AuthPushDbHelper.getInstance(this).insertLog(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a show-message push as a row with app name "notification" and result -1, reusing the
     * login columns. The title goes into user name and the body into organization, while key, app
     * ID, location, IP and push query stay empty. A missing "title" or "body" throws, and the row
     * is skipped.
     */
    private void storeMessageRecord(JSONObject details) {
        try {


            String user = "";
            String mac = "";
            // The payload carries no date, so the receipt time is used, in a fixed GMT+5:30 zone;
            // the pattern lists hour, minute, second, zone, month name, day and year in that
            // order.
            String timeStamp = formatCurrentTime("GMT+5:30", "HH:mm:ss z MMM dd, yyyy");
            String appName = "notification";
            String org = "";
            String environment = "";
            String session = "";
            String version = "";
            String simNumber = "";


            if (details.getString("title") != null) {
                user = details.getString("title").trim();
            }

            if (details.getString("body") != null) {
                org = details.getString("body").trim();
            }


            DeviceInfo info = new DeviceInfo();
            info.setUserName(user);
            info.setAppName(appName);

            info.setOrganization(org);

            info.setDateTime(timeStamp);
            info.setRandomKey(environment);
            info.setAppId(session);
            info.setLocation(version);
            info.setResult(-1);
            info.setIpAddress(mac);
            info.setPushQuery(simNumber);

            try {
                // Same conversion as in storeLoginRecord; if it fails, the formatted date keeps
                // the raw formatCurrentTime text.
                timeStamp = DateUtils.convertDate(timeStamp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            info.setFormattedDate(timeStamp);

            AuthPushDbHelper.getInstance(this).insertLog(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the extra-security notification only when the active network is a connected Wi-Fi
     * network. Mobile data or any other connected type gets a short toast instead, and no active
     * network shows nothing.
     */
    private void checkNetworkAndNotify(JSONObject details) {
        ConnectivityManager cm = (ConnectivityManager) MyFirebaseMessagingService.this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                showExtraSecurityNotification(details);
            } else {
                // onMessageReceived runs off the main thread and a Toast needs a Looper, so the
                // toast is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyFirebaseMessagingService.this, "You are moved to a secure location", Toast.LENGTH_SHORT).show());

            }
        }
    }

    /**
     * Splits a comma-separated list, stores each trimmed key under itself in the "sp" preferences,
     * then notifies local listeners through OTP_CHANGED_KEY. For example, " a1, b2" stores a1=a1
     * and b2=b2. A null or empty list writes nothing and sends no broadcast.
     */
    private void saveUserKeys(String userKeysCsv) {
        if (userKeysCsv != null && !userKeysCsv.isEmpty()) {
            String[] userKeys = userKeysCsv.split(",");
            SharedPreferences prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
            for (int i = 0; i < userKeys.length; i++) {
                String userKey = userKeys[i].trim();
                // commit() writes synchronously, one edit per key, so every key is saved before
                // the broadcast goes out.
                prefs.edit().putString(userKey, userKey).commit();

            }
            Intent intent = new Intent(AppConstants.OTP_CHANGED_KEY);
            intent.putExtra(AppConstants.OTP_CHANGED_KEY, AppConstants.OTP_CHANGED_KEY);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Entry point for each data message. A message is dropped unless a current credential with a
     * non-empty app IP exists. A "message" value is parsed as a login request or extra-security
     * push; otherwise a "showmsg" value is logged, broadcast as "newmsg" and shown; anything else
     * is ignored. Any parse or lookup failure ends the call silently.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Resets the static app name at the start of every message; extraSecurity messages set it
        // again below.
        appName = "";

        Log.d("device_token", "onMessageReceived: device_token1 " + remoteMessage.getData());

        String message;

        try {
            AuthPushDbHelper authPushDbHelper = AuthPushDbHelper.getInstance(this);
            AppSettings appSettings = authPushDbHelper.loadCurrentCredential();

            if (appSettings == null)
                return;

            if (appSettings.getAppIp() == null)
                return;

            if (appSettings.getAppIp().isEmpty())
                return;


            // When both keys are present, "message" takes priority over "showmsg".
            if (remoteMessage.getData().containsKey("message")) {

                message = remoteMessage.getData().get("message");

                if (message == null) {
                    return;
                }

                Log.d("device_token", "onMessageReceived: device_token2 " + message);

            } else {

                if (remoteMessage.getData().containsKey("showmsg")) {

                    String showmsg = remoteMessage.getData().get("showmsg");

                    // Invalid JSON in "showmsg" throws here and the catch below swallows it, so
                    // nothing is logged or shown.
                    JSONObject jsonObject = new JSONObject(showmsg);

                    storeMessageRecord(jsonObject);
                    // Sent after the insert attempt, so a receiver reacting to "newmsg" can find
                    // the row in the log table if the insert succeeded.
                    sendBroadcast(new Intent("newmsg"));

                    showNotification(jsonObject, TYPE_SHOW_MESSAGE);

                }

                return;

            }

        } catch (Exception e) {
            return;
        }


        try {

            Logger.log("MyFMService", "onHandleIntent", message);

            JSONObject details = new JSONObject(message);
            boolean showNotification = false;
            // Pushes carrying "extraSecurity" go through the filters below and are not logged as
            // incoming requests. All other pushes are logged and shown with accept/deny buttons.
            if (details.has("extraSecurity")) {
                appName = details.getString("AppName");
                clientIp = details.getString("IP");
                // For "imap", any credential with a non-empty stored value counts as a signed-in
                // user, so the update-mail notification is shown and the extraSecurity value is
                // never examined.
                if (appName.equalsIgnoreCase("imap")) {
                    ArrayList<AppSettings> authDetails = AuthPushDbHelper.getInstance(this).getAllCredentials();
                    boolean loginUserFound = false;
                    for (int i = 0; i < authDetails.size(); i++) {
                        {
                            AppSettings account = authDetails.get(i);
                            String otp = MyApplication.getInstance().getStringPref(account.getUserXml(), this);
                            if (!otp.isEmpty()) {
                                loginUserFound = true;
                            }

                        }
                    }
                    if (loginUserFound) {
                        showNotification(details, TYPE_UPDATE_MAIL);
                        return;
                    }
                }

                boolean isLoggedInUser = false;
                // A non-empty preference under the request's user name means that user is already
                // signed in on this device, so the push is dropped with no notification.
                if (details.has("User")) {
                    String name = details.getString("User");
                    String otp = MyApplication.getInstance().getStringPref(name, getApplicationContext());
                    if (!otp.isEmpty()) {
                        isLoggedInUser = true;
                    }
                }
                if (isLoggedInUser) {
                    return;
                }

                // The flag may arrive as a string or a boolean. The string "deny" starts
                // processLoginRequest; the string "true" or boolean true leads to
                // checkNetworkAndNotify; any other value does nothing.
                if (details.get("extraSecurity") instanceof String) {
                    if (details.getString("extraSecurity").equalsIgnoreCase("deny")) {
                        processLoginRequest(details);
                        showNotification = false;
                    } else if (details.getString("extraSecurity").equalsIgnoreCase("true")) {
                        showNotification = true;
                    }
                } else if (details.get("extraSecurity") instanceof Boolean) {
                    if (details.getBoolean("extraSecurity")) {
                        showNotification = true;
                    }
                }

                if (showNotification)
                    checkNetworkAndNotify(details);
            } else {
                // An empty decision stores the row with result -1 before the notification is
                // shown.
                storeLoginRecord(details, "");
                showRequestNotification(details);
            }

        } catch (Exception e) {
            return;
        }

    }


    /**
     * Shows the accept/deny notification for a login request.
     */
    public void showRequestNotification(JSONObject details) {
        showNotification(details, TYPE_REQUEST);


    }

    /**
     * Creates and shows the notification for the given type.
     */
    public void showNotification(JSONObject details, int type) {
        // "01" is used only for a type outside the four constants.
        String CHANNEL_ID = "01";
        if (type == TYPE_REQUEST)
            CHANNEL_ID = CHANNEL_ACCEPT_DENY;
        else if (type == TYPE_UPDATE_MAIL)
            CHANNEL_ID = CHANNEL_UPDATE;
        else if (type == TYPE_EXTRA_SECURITY)
            CHANNEL_ID = CHANNEL_EXTRA_SECURITY;
        else if (type == TYPE_SHOW_MESSAGE)
            CHANNEL_ID = CHANNEL_SHOW_MESSAGE;



        /*
        This builder is the main Notification builder used to configure and construct the notification.
         */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANNEL_ID)
                .setContentTitle(DEFAULT_TITLE)

                .setTicker(TICKER_TEXT)
                .setContentText(DEFAULT_TEXT)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);


        // Placed first in the back stack for every type except the fallback, so pressing Back from
        // the target activity returns to HomeActivity.
        Intent homeIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        Intent intent = null;
        boolean customSound = false;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

// Adds the back stack
        stackBuilder.addParentStack(HomeActivity.class);

        if (type == TYPE_REQUEST) {
            AppUtilityHelper.saveNotification(this, details);
            intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
            intent.putExtra("Notification_Details", details.toString());
            intent.putExtra("from", getString(R.string.notificationservice));
            /*
            This is the Intent that will get triggered if user clicks on Accept Option.
             */
            Intent acceptIntent = new Intent(this, NotificationActivity.class);
            acceptIntent.setAction("accept");
            acceptIntent.putExtra("Notification_Details", details.toString());
            acceptIntent.putExtra("from", getString(R.string.notificationservice));

            /*
            PendingIntent for the accept option click.
             */
            int flag = 0;
            // Android 12 (S) and later require an explicit mutability flag, so IMMUTABLE is added
            // there; UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            else
                flag = PendingIntent.FLAG_UPDATE_CURRENT;

            // The request code is the current time cast to int. The accept and deny intents differ
            // by action, so they stay separate PendingIntents even when both calls fall in the
            // same millisecond.
            PendingIntent actionIntentAccept = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(),
                    acceptIntent,
                    flag);
            /*
            This is the Intent that will get triggered if user clicks on Deny Option.
             */
            Intent denyIntent = new Intent(this, NotificationActivity.class);
            denyIntent.setAction("deny");
            denyIntent.putExtra("Notification_Details", details.toString());
            denyIntent.putExtra("from", getString(R.string.notificationservice));

            /*
            PendingIntent for the deny option click.
             */
            flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            else
                flag = PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent actionIntentDeny = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(),
                    denyIntent,
                    flag
            );

            /* Adding the two above created PendingIntents to the notification as action buttons.
            */
            builder.addAction(R.drawable.accept, "Accept", actionIntentAccept);
            builder.addAction(R.drawable.deny, "Deny", actionIntentDeny);

            // The custom layout shows name, IP, location and date, and has its own accept/deny
            // taps; its views are filled in below.
            RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_small);

            builder.setContent(remoteView);

            Gson jsonConverter = new Gson();
            // Parses the payload again into PushRequest so the display fields can be read through
            // getters with null checks.
            PushRequest pushRequest = jsonConverter.fromJson(details.toString(), PushRequest.class);

            String name = "";
            String ip = "";
            String loc = "";
            String date = "";
            if (pushRequest.getUser() != null) {
                name = MyApplication.getInstance().resolveUsername(this, pushRequest.getUser());
            }
            // The name line is the resolved user, a " - " separator, then the app name; with
            // neither user nor app it is just " - ".
            name += " - ";
            if (pushRequest.getAppName() != null) {
                name += pushRequest.getAppName();
            }
            if (pushRequest.getIp() != null) {
                ip = pushRequest.getIp();
            }

            // Location shows "city,country" when both are present, "city," when only the city is
            // present, or the country alone.
            if (pushRequest.getCity() != null && !pushRequest.getCity().isEmpty()) {
                loc = pushRequest.getCity() + ",";
            }
            if (pushRequest.getCountry() != null && !pushRequest.getCountry().isEmpty()) {
                loc = loc + pushRequest.getCountry();
            }

            // If formatDate returns null, the date line stays empty.
            if (DateUtils.formatDate(pushRequest.getDate()) != null) {
                date = DateUtils.formatDate(pushRequest.getDate());
            }
            remoteView.setTextViewText(R.id.tv_name, name);
            remoteView.setTextViewText(R.id.tv_ip, ip);
            remoteView.setTextViewText(R.id.tv_loc, loc);
            remoteView.setTextViewText(R.id.tv_date, date);

            // Taps on the custom layout's accept and deny views fire the same PendingIntents as
            // the action buttons.
            remoteView.setOnClickPendingIntent(R.id.tv_accept, actionIntentAccept);
            remoteView.setOnClickPendingIntent(R.id.tv_deny, actionIntentDeny);
            // HomeActivity goes under NotificationActivity, so Back from the request screen lands
            // on the home screen.
            stackBuilder.addNextIntent(homeIntent);
            stackBuilder.addNextIntent(intent);
        } else if (type == TYPE_EXTRA_SECURITY) {

            intent = new Intent(MyFirebaseMessagingService.this, ExtraSecurityActivity.class);
            intent.putExtra("Notification_Details", details.toString());

            stackBuilder.addNextIntent(homeIntent);
            stackBuilder.addNextIntent(intent);

        } else {
            if (type == TYPE_UPDATE_MAIL) {
                intent = new Intent(MyFirebaseMessagingService.this, UpdateMail.class);
                intent.putExtra("Notification_Details", details.toString());
                intent.putExtra("from", getString(R.string.notificationservice));
                stackBuilder.addNextIntent(homeIntent);
                stackBuilder.addNextIntent(intent);

            }else if (type == TYPE_SHOW_MESSAGE) {
                try {
                    String title = "";
                    if (details.getString("title") != null) {
                        title = details.getString("title");
                    }


                        // A show-message title containing "Security" (case-sensitive) gets the
                        // request sound, and customSound stops the pre-Oreo default-sound logic
                        // below from overriding it.
                        if (title.contains("Security")) {
                            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.newreq);
                            builder.setSound(soundUri);
                            customSound = true;
                        }


                    // A "user" field holds comma-separated keys passed to saveUserKeys; any
                    // failure here is printed and the notification is still shown.
                    if (details.has("user")) {
                        String userKeys = details.getString("user");
                        saveUserKeys(userKeys);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                intent = new Intent(MyFirebaseMessagingService.this, ShowMessageActivity.class);
                intent.putExtra("Notification_Details", details.toString());
                intent.putExtra("from", getString(R.string.notificationservice));
                stackBuilder.addNextIntent(homeIntent);
                stackBuilder.addNextIntent(intent);

            } else {
                // Unknown types open HomeActivity directly, with no parent intent added.
                intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
                intent.putExtra("Notification_Details", details.toString());
                intent.putExtra("from", getString(R.string.notificationservice));
                stackBuilder.addNextIntent(intent);
            }

        }


        /*
        From Lollipop on, the small icon is set together with a background colour.
         */
        int ver = Build.VERSION.SDK_INT;
        if (ver >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_about);
            builder.setColor(Color.parseColor("#1376B5"));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        /*
        Creating a Bitmap Icon and setting as large icon.
         */
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(bitmap);
        // Same API-level flag rule as the action intents.
        int flag = 0;
        if (ver >= Build.VERSION_CODES.S)
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        /*
        PendingIntent that is triggered when the notification is clicked.
         */
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, flag);
        builder.setContentIntent(notificationPendingIntent);


        // Vibration mode is read from the "My_Pref" preferences and is off by default. When it is
        // on, no sound is set on the builder and the channel gets a vibration pattern instead.
        boolean vibrationEnabled = getSharedPreferences("My_Pref", MODE_PRIVATE).getBoolean("vibrate", false);

        if (!vibrationEnabled) {
            // Below Oreo the builder's sound applies. Requests use the bundled request sound,
            // "imap" pushes are silent, and other pushes use the default notification sound unless
            // a custom sound was already set.
            if (type == TYPE_REQUEST) {
                Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.newreq);
                builder.setSound(soundUri);
            } else if (!customSound) {

                if (details.optString("AppName").equalsIgnoreCase("imap")) {
                    builder.setNotificationSilent();
                } else {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

            }

        }

        /*
        NotificationManager object used to notify the notification to the System.
         */
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        /*
        On Android Oreo and above, before notifying we need to create and set the Notification Channel on
        NotificationManager.
         */
        if (ver >= Build.VERSION_CODES.O) {
            // From Oreo on, the channel's settings decide sound and vibration. These are fixed the
            // first time a channel ID is created; later createNotificationChannel calls with the
            // same ID do not change them, so toggling the vibrate preference does not affect
            // channels that already exist.
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, DEFAULT_TITLE, NotificationManager.IMPORTANCE_HIGH);
            if (vibrationEnabled) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Timings are in milliseconds: wait 1000, vibrate 1000, wait 1000.
                channel.setVibrationPattern(new long[]{1000, 1000, 1000});
            } else if (type == TYPE_REQUEST) {
                final AudioAttributes att = new AudioAttributes.Builder()
                        .build();
                Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.newreq);
                channel.setSound(soundUri, att);
            } else {
                if (details.optString("AppName").equalsIgnoreCase("imap")) {
                    builder.setNotificationSilent();
                } else {
                    final AudioAttributes att = new AudioAttributes.Builder().build();
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    channel.setSound(soundUri, att);
                }
            }

            notificationManager.createNotificationChannel(channel);
        }

        /*
        notify() is called to get the notification displayed in the notification bar.
         */
        notificationManager.notify(1, builder.build());
    }


}
