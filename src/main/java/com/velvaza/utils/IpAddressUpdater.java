/*
 * Detects the device's local and public IP addresses and, when the public address differs from the
 * one last stored, sends it to the credential's server in an encrypted request. The constructor or
 * refreshNetworkState records connectivity, whether the active network is wifi, and the stored
 * credential. checkForIpChange then reads the saved addresses from the "sp" preferences, validates
 * the local address and calls queryPublicIp, which fetches the public address from the
 * credential's pi URL and hands it to postIpUpdate. postIpUpdate and sendIpUpdate build the same
 * encrypted payload for postRequest, whose reply decides whether SampleAlarmReceiver's alarm is
 * started or cancelled. Most outcomes reach the caller as a string through ResultCallback, usually
 * one of the public status constants.
 */
package com.velvaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.velvaza.app.MyApplication;
import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.utils.crypto.AesCipher;
import com.velvaza.utils.crypto.RandomStrings;
import com.velvaza.utils.crypto.RsaHelper;
import com.gov.in.R;

import app.core.callback.ResultCallback;
import app.database.AuthPushDbHelper;
import app.model.AppSettings;
import app.model.PushRequest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Instances carry per-check state in fields (connectivity, wifi flag, addresses, wifi identifiers)
 * that asynchronous callbacks read later in the same chain, so the values seen at reply time are
 * whatever the fields hold then.
 */
public class IpAddressUpdater {
    private static final String LOG_TAG = "IPLOGIC";
    /**
     * Static, so every instance shares it; each constructor call and each refreshNetworkState call
     * replaces it, and pending callbacks of any instance use the latest value.
     */
    private static Context appContext;

    /**
     * Status strings handed to ResultCallback.onResult; callers compare the received string
     * against these to learn how a check ended.
     */
    public static final String NO_VISIBILITY = "no_visibility";
    public static final String NO_INTERNET = "no_internet";
    public static final String NO_CREDENTIALS = "no_credentials";
    public static final String EXCEPTION_OCCURRED = "exception_occured";
    public static final String STARTING_ALARM = "starting_alarm";
    public static final String NO_IP_CHANGE = "no_ipchange";
    public static final String SUCCESS_1 = "success_1";
    public static final String SUCCESS_0 = "success_0";
    public static final String NO_WIFI = "nowifi";

    /**
     * checkForIpChange reports NO_VISIBILITY instead of checking when this is false.
     */
    private boolean visible = true;
    /**
     * Latest detected addresses; postRequest's success path reads these fields at reply time, not
     * at request time, and stores them when its save flag is 1.
     */
    private String privateIp = "";
    private String publicIp = "";
    private boolean connected = false;
    /**
     * Filled by checkForIpChange from preferences, defaulting to ""; before that it is null, and
     * equalsIgnoreCase(null) is false, so queryPublicIp treats any valid address as a change.
     */
    private String savedPublicIp;
    private String savedPrivateIp;
    /**
     * Loaded once in the constructor; null means no stored credential. queryPublicIp dereferences
     * it, so it relies on a caller such as checkForIpChange having already rejected null.
     */
    AppSettings serverConfig;
    /**
     * Set only when connected: true for network type 2, false otherwise. When not connected it
     * keeps its previous value, false for a new instance.
     */
    private boolean onWifi;
    String lastMessage = "";
    /**
     * Filled from WifiInfo by queryPublicIp and sendIpUpdate; postIpUpdate reads no WifiInfo and
     * sends whatever these hold, "" if neither has run.
     */
    String wifiSsid = "";
    String wifiBssid = "";
    String[] pendingArgs = new String[2];

    public IpAddressUpdater(Context context) {
        appContext = context;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();
            // isNetworkAvailable is just getNetworkType(context) != 0, so the type is computed
            // twice here.
            connected = isNetworkAvailable(context);
            int type = getNetworkType(context);
            if (connected) {
                if (type == 2) {
                    onWifi = true;
                } else {
                    onWifi = false;
                }
            }
            // Any exception in the steps above skips this load, leaving serverConfig null, which
            // checkForIpChange then reports as NO_CREDENTIALS.
            serverConfig = AuthPushDbHelper.getInstance(context).loadCurrentCredential();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each JSON key into form parameters via getString, so nested objects are sent as their
     * JSON text, then posts asynchronously. savePublic 1 makes a success reply store the current
     * addresses; any other value stores nothing. An exception while building or sending is only
     * printed, and the callback is never invoked.
     */
    private void postRequest(String url, JSONObject params, ResultCallback callback, final int savePublic) {
        try {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            com.loopj.android.http.RequestParams httpParams = new com.loopj.android.http.RequestParams();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                httpParams.put(key, params.getString(key));
            }
            client.post(appContext, url, httpParams, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseData) {
                    // The bytes are decoded with the platform default charset before any text
                    // comparison.
                    String response = responseData == null ? "" : new String(responseData);
                    Log.d(LOG_TAG, "onSuccess: " + String.valueOf(httpParams));
                    try {
                        // An empty reply or the failure string starts the alarm and reports
                        // STARTING_ALARM.
                        boolean failedToConnect = response.isEmpty() || response.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect));
                        if (!failedToConnect) {
                            if (response.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect))) {
                                SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                                reportResult(callback, STARTING_ALARM);
                                return;
                            }
                            // Any reply containing "success" cancels the alarm. A reply
                            // containing "success_1" also contains "success", so it is tested here
                            // and reported as SUCCESS_1. Every other success text is reported as
                            // SUCCESS_0.
                            if (response.contains("success")) {
                                SampleAlarmReceiver.getInstance().cancelAlarm(appContext.getApplicationContext());
                                if (savePublic == 1) {
                                    // Both values are written under the same keys checkForIpChange
                                    // reads, so the next check compares against these addresses;
                                    // commit writes synchronously.
                                    appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(appContext.getString(R.string.publicip), publicIp).commit();
                                    appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(appContext.getString(R.string.privateip), privateIp).commit();
                                }
                                if (response.contains(SUCCESS_1)) {
                                    reportResult(callback, SUCCESS_1);
                                } else {
                                    reportResult(callback, SUCCESS_0);
                                }
                                return;
                            } else {
                                // Any other non-empty reply is passed to the callback verbatim
                                // after the alarm is started.
                                SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                                // For example, a reply such as "invalid license" reaches the
                                // callback unchanged, so callers must handle text outside the
                                // status constants.
                                reportResult(callback, response);
                                return;
                            }
                        } else {
                            SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                            reportResult(callback, STARTING_ALARM);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers failures in resource lookups or the alarm calls; the alarm may
                        // already have been started or cancelled when this is reported.
                        reportResult(callback, EXCEPTION_OCCURRED);
                    }
                }
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseData, Throwable error) {
                    // On an HTTP failure the callback gets EXCEPTION_OCCURRED, and the alarm is
                    // neither started nor cancelled.
                    reportResult(callback, EXCEPTION_OCCURRED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns 0 for no network, 1 for cellular, 2 for wifi and 3 for VPN.
    public static int getNetworkType(Context context) {
        int type = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // On API 23 and later the active network's transports decide the type; wifi is tested
            // first, so a network reporting both wifi and cellular yields 2, and 3 is reached only
            // when the VPN transport is present without either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager == null) {
                    return type;
                }
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return type;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 2;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 1;
                }
                // The negated test means only a VPN transport falls through to the shared return 3
                // below; any other transport returns 0.
                if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return type;
                }
            } else {
                // Before API 23 the legacy NetworkInfo type is used with the same 2, 1, 3, 0
                // mapping.
                if (connectivityManager == null) {
                    return type;
                }
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    return type;
                }
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 1;
                }
                if (info.getType() != ConnectivityManager.TYPE_VPN) {
                    return type;
                }
            }
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address of the requested family, upper-cased, so IPv6 hex digits come back in capitals.
     * Returns "" when none matches or when anything throws, since the catch is empty.
     */
    public static String getLocalAddress(boolean useIpv4) {
        try {
            Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.next();
                Iterator addresses = Collections.list(networkInterface.getInetAddresses()).iterator();
                while (addresses.hasNext()) {
                    InetAddress address = (InetAddress) addresses.next();
                    if (!address.isLoopbackAddress()) {
                        String ip = address.getHostAddress().toUpperCase();
                        boolean isIpv4 = cz.msebera.android.httpclient.conn.util.InetAddressUtils.isIPv4Address(ip);
                        if (useIpv4) {
                            if (isIpv4) {
                                return ip;
                            }
                        } else if (!isIpv4) {
                            // Strip the scope id suffix
                            int ipEndIndex = ip.indexOf('%');
                            // For example "FE80::1%WLAN0" becomes "FE80::1"; an address without
                            // '%' is returned whole.
                            return ipEndIndex >= 0 ? ip.substring(0, ipEndIndex) : ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getWifiIp(Context context) {
        String ipAddress = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            return String.format("%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
        }
        return ipAddress;
    }

    /**
     * Returns the first non-loopback IPv4 address of any interface in enumeration order, which may
     * belong to a cellular or other interface; "" when none is found or on SocketException.
     */
    public static String getIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface networkInterface = interfaces.nextElement();
                for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements();) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            if (getNetworkType(context) != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null callback is ignored, so every path can report without checking it first.
     */
    public void reportResult(ResultCallback callback, String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Builds a URL query from the object's keys in iteration order, URL-encoding both key and
     * value. For example {"a":"x y","b":2} gives "?a=x+y&b=2", and an empty object gives "".
     */
    public String buildQuery(JSONObject params) throws Exception {
        StringBuilder queryBuilder = new StringBuilder();
        Iterator<String> keys = params.keys();
        boolean first = true;
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.get(key);
            queryBuilder.append(first ? "?" : "&")
                    .append(URLEncoder.encode(key, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
            first = false;
        }
        return queryBuilder.toString();
    }

    /**
     * Checks run in order: connected, credential present, visible, local address valid, then
     * queryPublicIp. The result of a passing check arrives later through the asynchronous chain;
     * this method returns right after starting it.
     */
    public void checkForIpChange(ResultCallback callback) {
        try {
            if (connected) {
                if (serverConfig == null) {
                    reportResult(callback, NO_CREDENTIALS);
                    return;
                }
                // Read before the query starts so queryPublicIp compares against these; both
                // default to "" when nothing was ever saved.
                savedPublicIp = appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(appContext.getString(R.string.publicip), "");
                savedPrivateIp = appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(appContext.getString(R.string.privateip), "");
                if (visible) {
                    if (onWifi) {
                        // On wifi the local address comes from WifiManager; otherwise from the
                        // first IPv4 interface address.
                        privateIp = getWifiIp(appContext.getApplicationContext());
                        // An invalid local address starts the alarm, and the callback then receives
                        // STARTING_ALARM.
                        if (!IpValidator.isValid(privateIp)) {
                            SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                            reportResult(callback, STARTING_ALARM);
                            return;
                        }
                    } else {
                        privateIp = getIpv4Address();
                        if (!IpValidator.isValid(privateIp)) {
                            SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                            reportResult(callback, STARTING_ALARM);
                            return;
                        } else if (!privateIp.equalsIgnoreCase(savedPrivateIp)) {
                        }
                    }
                    queryPublicIp(callback);
                } else {
                    reportResult(callback, NO_VISIBILITY);
                }
            } else {
                reportResult(callback, NO_INTERNET);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(callback, EXCEPTION_OCCURRED);
        }
    }

    /**
     * Repeats the constructor's connectivity steps but does not reload serverConfig; it also
     * replaces the shared static context. Returns onWifi, which keeps its previous value when not
     * connected.
     */
    public boolean refreshNetworkState(Context context) {
        appContext = context;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();
            connected = isNetworkAvailable(context);
            int type = getNetworkType(context);
            if (connected) {
                if (type == 2) {
                    onWifi = true;
                } else {
                    onWifi = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onWifi;
    }

    public void queryPublicIp(ResultCallback callback) {
        if (connected) {
            String appIp = serverConfig.getAppIp();
            String appPort = serverConfig.getAppPort();
            int secureFlag = serverConfig.getSecureFlagInt().intValue();
            String piUrl = serverConfig.getPiValue();
            // Runs ServerRequestTask on the thread pool with an empty JSON object "{}" as its
            // argument; the second boolean is true exactly when piUrl starts with "https".
            new ServerRequestTask(appContext, piUrl, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    try {
                        // A null, empty or failure reply starts the alarm and reports
                        // STARTING_ALARM.
                        if (response == null || response.isEmpty() || response.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect))) {
                            SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                            reportResult(callback, STARTING_ALARM);
                        } else {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The public address is taken from the reply's "query" field and
                            // trimmed; a reply without that field ends the check without any
                            // callback.
                            if (jsonResponse.has("query") && jsonResponse.getString("query") != null) {
                                publicIp = jsonResponse.getString("query");
                                publicIp = publicIp.trim();
                                // On wifi, only a valid address that differs from savedPublicIp is
                                // posted, otherwise NO_IP_CHANGE; off wifi, any valid address is
                                // posted with save flag 1 and no comparison.
                                if (onWifi) {
                                    if (IpValidator.isValid(publicIp)) {
                                        if (!publicIp.equalsIgnoreCase(savedPublicIp)) {
                                            // Refreshes wifiBssid and wifiSsid so postIpUpdate
                                            // puts the current access point into its payload.
                                            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                            String macAddress = wifiInfo.getMacAddress();
                                            String bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
                                            wifiBssid = bssid;
                                            String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID();
                                            wifiSsid = ssid;

                                            System.out.println("macaddress = " + macAddress + "  bssid = " + bssid + " ssid = " + wifiInfo.getSSID() + " cont = " + wifiInfo.describeContents() + " rssi = " + wifiInfo.getRssi());
                                            // When the public address equals the local one the
                                            // save flag is 1 and a success reply stores both
                                            // addresses; with flag 0 nothing is stored, so the
                                            // next check compares against the old saved value and
                                            // posts again.
                                            if (cz.msebera.android.httpclient.conn.util.InetAddressUtils.isIPv4Address(publicIp)) {
                                                if (!publicIp.equalsIgnoreCase(privateIp)) {
                                                    postIpUpdate(publicIp, 0, callback);
                                                } else {
                                                    postIpUpdate(publicIp, 1, callback);
                                                }
                                            } else {
                                                // For a non-IPv4 public address the local address is
                                                // replaced by the first IPv6 interface address,
                                                // upper-cased and without scope; the comparison
                                                // ignores case, and postRequest may later store this
                                                // replaced value.
                                                privateIp = getLocalAddress(false);
                                                if (!publicIp.equalsIgnoreCase(privateIp)) {
                                                    postIpUpdate(publicIp, 0, callback);
                                                } else {
                                                    postIpUpdate(publicIp, 1, callback);
                                                }
                                            }
                                        } else {
                                            reportResult(callback, NO_IP_CHANGE);
                                        }
                                    } else {
                                        SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                                        reportResult(callback, STARTING_ALARM);
                                    }
                                } else if (IpValidator.isValid(publicIp)) {
                                    postIpUpdate(publicIp, 1, callback);
                                } else {
                                    SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                                    reportResult(callback, STARTING_ALARM);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportResult(callback, EXCEPTION_OCCURRED);
                    }
                }
            }, false, piUrl.startsWith("https"), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject().toString());
        } else {
            reportResult(callback, NO_INTERNET);
        }
    }

    /**
     * Builds the same encrypted payload as postIpUpdate, but also requires wifi and a loaded
     * serverConfig, reads the wifi identifiers itself, and sets the publicIp and privateIp fields
     * before posting so a success reply with flag 1 stores them.
     */
    public void sendIpUpdate(String publicIp, int updatePublic, int secondCall, ResultCallback callback, PushRequest pushRequest) {
        if (!onWifi) {
            reportResult(callback,  NO_WIFI);
            return;
        }
        if (serverConfig == null) {
            reportResult(callback,  NO_CREDENTIALS);
            return;
        }
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        String bssid = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
        wifiBssid = bssid;
        String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID();
        wifiSsid = ssid;

        // The wifi identifiers above are read even when this connectivity check then reports
        // NO_INTERNET.
        if (connected) {
            try {
                JSONObject payload = new JSONObject();
                AuthPushDbHelper dbHelper = AuthPushDbHelper.getInstance(appContext);
                // The credential is re-read from the database rather than taken from serverConfig.
                // If it is missing, the alarm is started but the callback is not invoked.
                AppSettings settings = dbHelper.loadCurrentCredential();
                String appIp = "";
                String appPort = "";
                if (settings == null) {
                    SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                    return;
                }
                appIp = settings.getAppIp();
                appPort = settings.getAppPort();
                int secureFlag = settings.getSecureFlagInt().intValue();
                String protocol = secureFlag == 1 ? "https://" : "http://";
                String url = protocol + appIp + ":" + appPort + "/mfid/requestSession_updateDeviceIpGenericNew.action";

                // The license id and device id travel unencrypted beside the encrypted block, so
                // the server can identify the device before decrypting.
                payload.put("li", settings.getLicenseId());
                payload.put("deviceId", MyApplication.getInstance().getDeviceId(appContext));

                JSONObject ipData = new JSONObject();
                ipData.put("ip", publicIp);
                ipData.put("ipType", 1);
                ipData.put("userDetails", MyApplication.getInstance().getAccountsJson(appContext));
                if (onWifi) {
                    ipData.put("bssid", wifiBssid);
                    ipData.put("ssid", wifiSsid);
                } else {
                    ipData.put("bssid", wifiBssid);
                    ipData.put("ssid", wifiSsid);
                }
                // ipType and bssidFlag are sent as fixed values on every request.
                ipData.put("bssidFlag", 2);
                String ipDataJson = ipData.toString();

                // The data is AES-encrypted with a random session key, which is sent RSA-encrypted
                RsaHelper rsaHelper = new RsaHelper();
                // The AES key is AesCipher.sha256Prefix(sessionKey, 32) while RSA encrypts the raw
                // 16-character key, so the receiver must apply the same derivation after
                // decrypting.
                String sessionKey = RandomStrings.randomAlphanumeric(16, null);
                payload.put("payload", new AesCipher().encrypt(ipDataJson, AesCipher.sha256Prefix(sessionKey, 32)));
                // NO_WRAP keeps the Base64 text on one line so it travels as a single form value.
                payload.put("challengeResponse", Base64.encodeToString(rsaHelper.encryptWithPublicKey(sessionKey, settings.getPublicKey()), Base64.NO_WRAP));
                if (url.isEmpty()) {
                    SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                    reportResult(callback, STARTING_ALARM);
                    return;
                }
                // The parameter shadows the field, so this assignment is what postRequest's
                // success path will store; the local address is re-read from wifi.
                this.publicIp = publicIp;
                privateIp = getWifiIp(appContext.getApplicationContext());
                postRequest(url, payload, callback, updatePublic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            reportResult(callback, NO_INTERNET);
        }
    }

    /**
     * Called by queryPublicIp; it neither requires wifi nor reads WifiInfo, relying on the caller
     * having set wifiBssid, wifiSsid and the publicIp field, which postRequest stores when
     * updatePublic is 1.
     */
    public void postIpUpdate(String publicIp, int updatePublic, ResultCallback callback) {
        if (!connected) {
            reportResult(callback, NO_INTERNET);
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            AuthPushDbHelper dbHelper = AuthPushDbHelper.getInstance(appContext);
            // The credential is read again from the database, so its URL, license and public key
            // may differ from serverConfig's.
            AppSettings settings = dbHelper.loadCurrentCredential();
            String appIp = "";
            String appPort = "";
            // Unlike sendIpUpdate, a missing credential returns without starting the alarm or
            // invoking the callback.
            if (settings == null) {
                return;
            }
            appIp = settings.getAppIp();
            appPort = settings.getAppPort();
            int secureFlag = settings.getSecureFlagInt().intValue();
            String protocol = secureFlag == 1 ? "https://" : "http://";
            String url = protocol + appIp + ":" + appPort + "/mfid/requestSession_updateDeviceIpGenericNew.action";

            payload.put("li", settings.getLicenseId());
            payload.put("deviceId", MyApplication.getInstance().getDeviceId(appContext));

            JSONObject ipData = new JSONObject();
            ipData.put("ip", publicIp);
            ipData.put("ipType", 1);
            ipData.put("userDetails", MyApplication.getInstance().getAccountsJson(appContext));
            if (onWifi) {
                ipData.put("bssid", wifiBssid);
                ipData.put("ssid", wifiSsid);
            } else {
                ipData.put("bssid", wifiBssid);
                ipData.put("ssid", wifiSsid);
            }
            ipData.put("bssidFlag", 2);
            String ipDataJson = ipData.toString();

            // The data is AES-encrypted with a random session key, which is sent RSA-encrypted
            RsaHelper rsaHelper = new RsaHelper();
            String sessionKey = RandomStrings.randomAlphanumeric(16, null);
            payload.put("payload", new AesCipher().encrypt(ipDataJson, AesCipher.sha256Prefix(sessionKey, 32)));
            payload.put("challengeResponse", Base64.encodeToString(rsaHelper.encryptWithPublicKey(sessionKey, settings.getPublicKey()), Base64.NO_WRAP));
            if (url.isEmpty()) {
                SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                reportResult(callback, STARTING_ALARM);
                return;
            }
            // Exceptions thrown while building the payload are caught below and only printed, so
            // the callback gets no result in that case.
            postRequest(url, payload, callback, updatePublic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
