package com.velvaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Reports the device's local and public IP, with Wi-Fi BSSID and SSID, to the server from the
 * stored credential, and reports each outcome as a status string.
 */
public class IpAddressReporter {
	
	/**
	 * This and the log fields below are public static and overwritten on each check, so other
	 * classes see the values from the most recent check, not these initial names.
	 */
	public static String accessTimestamp = "log_accessed_on";
	
	 public final static String noVisibilityStatus = "no_visibility"; 
	 public final static String noInternetStatus = "no_internet";
	 public final static String noCredentialsStatus = "no_credentials";
	 public final static String exceptionStatus = "exception_occured";
	 public final static String startingAlarmStatus = "starting_alarm";
	 public final static String noIpChangeStatus = "no_ipchange";
	 public final static String successOneStatus = "success_1";
	 public final static String successZeroStatus = "success_0";
	 public final static String noWifiStatus = "nowifi";
	 
	 public static String logStatus = "log_status";
	 public static String logIpAddress = "log_ip_address";
	 public static String logAccessedFrom = "log_accessed_from";
	 
	

	 private final static String logTag = "IPLOGIC";
	 AppSettings serverConfig;
    private boolean visible = true;
	
    private String currentIp = "";
    private String lastIp = "";
	private boolean onWifi;
	private boolean hasConnection = false;
	/**
	 * Static, so it is shared by every instance; the constructor and refreshWifiState replace it
	 * for all of them.
	 */
	private static Context appContext;
	String statusMessage = "";
	String ssid = "";
	String bssid = "";
	String[] ipPair = new String[2];
	
	private String savedPublicIp;
	private String savedPrivateIp;
	
	
	public IpAddressReporter(Context context) {
		// onWifi is only recomputed when a connection exists; with no connection it keeps its
		// previous value (false on a new instance).
		appContext = context;
		
        try {
            ConnectivityManager  conManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conManager.getActiveNetworkInfo();
            hasConnection = isNetworkAvailable(context);
            int networkType = getNetworkType(context);
            if (hasConnection) {
                if (networkType == 2) onWifi = true;
                else onWifi = false;
            }
            AuthPushDbHelper authPush = AuthPushDbHelper.getInstance(context);
            // May be null; startIpCheck then reports noCredentialsStatus before touching the
            // network.
            serverConfig = authPush.loadCurrentCredential();
        } catch (Exception e) { e.printStackTrace(); }
	}
	

	
	private void postRequest(String url, JSONObject jsonRequest, final ResultCallback callback, final int ipType) {
		try {
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			// Every value is sent as its string form, so nested objects or arrays arrive as JSON
			// text in a form field.
			Iterator<String> iter = jsonRequest.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = jsonRequest.getString(key);
				params.put(key, value);
			}

			client.post(appContext, url, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] binaryData) {
					String response = binaryData == null ? "" : new String(binaryData);
					try {
						if (response.isEmpty() || response.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect))) {
							SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
							reportStatus(callback, startingAlarmStatus);
							return;
						}
						if (response.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect))) {
							SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
							reportStatus(callback, startingAlarmStatus);
							return;
						} else {
							// "success_1" also contains "success", so this broader test must come
							// first and the finer one below decides between the two success
							// statuses.
							if (response.contains("success")) {
								// The alarm is cancelled only here; every failed path in this
								// class starts it instead.
								SampleAlarmReceiver.getInstance().cancelAlarm(appContext.getApplicationContext());

								// These saved values are what the next startIpCheck loads and what
								// queryPublicIp compares against to skip unchanged reports.
								if (ipType == 1) {
									appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(appContext.getString(R.string.publicip), lastIp).commit();
									appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(appContext.getString(R.string.privateip), currentIp).commit();
								}

								if (response.contains("success_1"))
									reportStatus(callback, successOneStatus);
								else
									reportStatus(callback, successZeroStatus);
							} else {
								SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
								// Any other server text is passed to the callback unchanged as the
								// status.
								reportStatus(callback, response);
								return;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						reportStatus(callback, exceptionStatus);
					}
				}

				@Override
				public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] binaryData, Throwable error) {
					// A transport failure reports exceptionStatus but leaves the alarm as it is.
					reportStatus(callback, exceptionStatus);
				}
			});
		} catch (Exception ex) { ex.printStackTrace(); }
	}

    // 0 = none, 1 = cellular, 2 = wifi, 3 = vpn
    public static int getNetworkType(Context context)  {
        int networkType = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cm == null) return networkType;
                NetworkCapabilities nc = cm.getNetworkCapabilities((cm.getActiveNetwork()));
                if (nc == null) return networkType;
                // Transports are tested Wi-Fi first, then cellular, then VPN, so a network with
                // several reports the first match; anything else (e.g. Ethernet) stays 0 and
                // counts as no connection.
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) networkType = 2;
                else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) networkType = 1;
                else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) networkType = 3;
            } else {
                if (cm == null) return networkType;
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) return networkType;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) networkType = 2;
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) networkType = 1;
                else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) networkType = 3;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return networkType;
    }
	
    /**
     * Returns the first non-loopback address, in interface order, that matches the requested
     * family, or "" if none is found or enumeration throws.
     */
    public static String getLocalIp(boolean v4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-cased before the check, so an IPv6 result comes back in capitals.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = cz.msebera.android.httpclient.conn.util.InetAddressUtils.isIPv4Address(sAddr);
                        if (v4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                // strip the interface suffix of an IPv6 address
                                int delim = sAddr.indexOf('%');
                                // Example: "fe80::1%wlan0" becomes "FE80::1%WLAN0" and is returned
                                // as "FE80::1".
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {} 
        return "";
    }
   
    public static String getWifiIp(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            return String.format("%d.%d.%d.%d",
                    ipAddress & 0xff, ipAddress >> 8 & 0xff,
                    ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);
        } else return "";
    }
	
    public static String getFirstIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) 
                        return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException ex) { ex.printStackTrace(); }
        return "";
    }
	
	public static boolean isNetworkAvailable(Context context) {
    	try  {
	        int networkType = getNetworkType(context);
	        return (networkType != 0);
    	} catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }
    
    /**
     * Uses the current time; TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, and
     * month names follow the default locale.
     */
    public static String formatTime(String timeZone, String format ) { 
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(tz);
        return formatter.format(now);
    }
    
    public void reportStatus(ResultCallback callback, String status) {
    	// A null callback is allowed; the status is then dropped.
    	if (callback != null)
    		callback.onResult(status);
    }
    
    /**
     * Keys keep JSONObject iteration order; the first gets "?" and the rest "&". {"a":"x y"} gives
     * "?a=x+y", and an empty object gives "".
     */
    public String buildQueryString(JSONObject config) throws Exception {
    	  StringBuilder builder = new StringBuilder();
    	  boolean firstTime = true;
    	  Iterator<String> iter = config.keys();
    	  while (iter.hasNext()) {
    	    String key = iter.next();
    	    Object value = config.get(key);
    	    String param = firstTime ? "?" : "&";
    	    builder.append(param)
    	    	   .append(URLEncoder.encode(key, "UTF-8"))
    	    	   .append("=")
    	    	   .append(URLEncoder.encode(value.toString(), "UTF-8"));
    	    firstTime = false;
    	  }
    	  return builder.toString();
    	}
    
    public void startIpCheck(final ResultCallback callback) {
        try {
            // Checks run in this order: connection, then credentials, then saved IPs, so the
            // earliest failing condition decides the status.
            if (!hasConnection) { reportStatus(callback, noInternetStatus); return; }
            if (serverConfig == null) { reportStatus(callback, noCredentialsStatus); return; }

            // Must be loaded before queryPublicIp, whose callback compares the public IP against
            // savedPublicIp.
            savedPublicIp = appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString( appContext.getString(R.string.publicip) , "");
        	savedPrivateIp = appContext.getSharedPreferences("sp", Context.MODE_PRIVATE).getString( appContext.getString(R.string.privateip) , "");

            if (visible) {

                if (onWifi) {
                    currentIp = getWifiIp(appContext.getApplicationContext());
                	if (IpValidator.isValid(currentIp)) {
                        logStatus = "Manual-Accept";
                        logAccessedFrom = "";
                    	// "GMT+5:30" is a fixed offset, so the timestamp does not follow the
                    	// device's time zone.
                    	accessTimestamp = IpValidator.format(formatTime("GMT+5:30", "HH:mm:ss z MMM dd, yyyy"));
                        queryPublicIp(callback);
                        return;
                    } else SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                } else {
                    currentIp = getFirstIpv4Address();
                	if (IpValidator.isValid(currentIp)) {
                        logStatus = "Mobile Network";
                        logAccessedFrom = "";
                    	accessTimestamp = IpValidator.format(formatTime("GMT+5:30", "HH:mm:ss z MMM dd, yyyy"));
                        currentIp.equalsIgnoreCase(savedPrivateIp);
                    	queryPublicIp(callback);
                        return;
                    } else SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                }
                // Reached only when the local IP failed validation; the alarm was already started
                // just above.
                reportStatus(callback, startingAlarmStatus);
            } else reportStatus(callback, noVisibilityStatus);
        } catch (Exception ex) { ex.printStackTrace(); reportStatus(callback, exceptionStatus); }
    }

    
    /**
     * Same connectivity logic as the constructor, usable on an existing instance; also replaces
     * the shared static context.
     */
    public boolean refreshWifiState(Context context)  {
        appContext = context;
        try {
            ConnectivityManager conManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conManager.getActiveNetworkInfo();
            hasConnection = isNetworkAvailable(context);
            int networkType = getNetworkType(context);
            if (hasConnection) {
                if (networkType == 2) onWifi = true;
                else onWifi = false;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return onWifi;
    }
    
    public void queryPublicIp(final ResultCallback callback) {
        if (!hasConnection) {reportStatus(callback, noInternetStatus); return;}

    	String appIp = serverConfig.getAppIp();
    	String appPort = serverConfig.getAppPort();
    	int secureFlag = serverConfig.getSecureFlagInt().intValue();
    	
    	String piValue = serverConfig.getPiValue();
        
		// piValue is the request URL; the https flag passed below is derived from its prefix.
		ServerRequestTask ipRequestTask = new ServerRequestTask(appContext, (piValue), new ResultCallback() {
			@Override public void onResult(String successResponse) {
	            try {
	            	String reason = startingAlarmStatus;
	            	// An empty, null or failedtoconnect response starts the alarm rather than
	            	// failing with an exception.
	            	if (successResponse == null || successResponse.isEmpty() || successResponse.equalsIgnoreCase(appContext.getString(R.string.failedtoconnect))) {
                        SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                        reportStatus(callback, reason);
                        return;
	            	}
	            	JSONObject responses = new JSONObject(successResponse);
	            	// The public IP is read from the "query" field of a JSON reply and trimmed
	            	// before use.
	            	if (responses.has("query") && responses.getString("query") != null) {
		                lastIp = responses.getString("query");
		                lastIp = lastIp.trim();
                        logIpAddress = lastIp;
		                String wifiMacAddress = "";
		                if (onWifi) {
		                    if (IpValidator.isValid(lastIp)) {
		                    	// An unchanged public IP on Wi-Fi ends the check here without
		                    	// posting anything.
		                    	if (lastIp.equalsIgnoreCase(savedPublicIp)) {
		                    		reportStatus(callback, noIpChangeStatus);
		                    		return; 
		                    	}
		                        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		                        
					            WifiInfo wifiInfo = wm.getConnectionInfo();
					           	wifiMacAddress = wifiInfo.getMacAddress();
					           	// bssid and ssid must be set before sendIpUpdate, which reads
					           	// these fields; off Wi-Fi they keep earlier values ("" on a new
					           	// instance).
					           	bssid = (wifiInfo.getBSSID()!=null)?wifiInfo.getBSSID():"";
					            ssid = (wifiInfo.getSSID()!=null)?wifiInfo.getSSID():"";
					            System.out.println("macaddress = " +wifiMacAddress+ "  bssid = " + bssid + " ssid = "+wifiInfo.getSSID() + " cont = " + wifiInfo.describeContents()+ " rssi = " +wifiInfo.getRssi() );
					           	
					           	if (cz.msebera.android.httpclient.conn.util.InetAddressUtils.isIPv4Address(lastIp)) {
                                    // ipType is 1 when the public IP equals the local one and 0
                                    // when they differ.
                                    if (!lastIp.equalsIgnoreCase(currentIp))
                                        sendIpUpdate(lastIp, 0, callback);
                                    else sendIpUpdate(lastIp, 1, callback);
                                } else {
                                    // For this case the local address is re-read with
                                    // getLocalIp(false) before the comparison.
                                    currentIp = getLocalIp(false);
                                    if (!lastIp.equalsIgnoreCase(currentIp))
                                        sendIpUpdate(lastIp, 0, callback);
                                    else sendIpUpdate(lastIp, 1, callback);
                                }
                                return;
                            } else SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
		                } else {
                            if (IpValidator.isValid(lastIp)) {
                                // Off Wi-Fi the report is always sent with ipType 1, and there is
                                // no unchanged-IP check.
                                sendIpUpdate(lastIp, 1, callback);
                                return;
                            }
                            SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext());
                        }
	            		reportStatus(callback, reason);
	            	} else reportStatus(callback, exceptionStatus);
	            } catch (Exception ex) {  ex.printStackTrace(); reportStatus(callback, exceptionStatus); }
			}
		}, false, ((piValue).startsWith("https")) ? true : false, true); 
	        
        JSONObject payLoad = new JSONObject();
		ipRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,payLoad.toString()); 
    }
    
	public void sendIpDetails(final String ip, int ipType, int type, final ResultCallback callback, final PushRequest pushRequest) {

        // Refuses to send unless on Wi-Fi; credentials are then reloaded from the database below
        // rather than taken from the field.
        if (!onWifi) { reportStatus(callback, noWifiStatus); return; }
    	if (serverConfig == null) { reportStatus(callback, noCredentialsStatus); return; }

        String wifiMacAddress = "";
    	WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo wifiInfo = wm.getConnectionInfo();
       	wifiMacAddress = wifiInfo.getMacAddress();
       	bssid = (wifiInfo.getBSSID()!=null)?wifiInfo.getBSSID():"";
        ssid = (wifiInfo.getSSID()!=null)?wifiInfo.getSSID():"";
        
        
    	if (hasConnection) {
            try {
            	JSONObject jsonRequest = new JSONObject();
            	
    	    	AuthPushDbHelper authPush = AuthPushDbHelper.getInstance(appContext);
    	    	AppSettings serverConfig = authPush.loadCurrentCredential();
    	    	if (serverConfig == null) { SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext()); return;}

    	    	String appIp = serverConfig.getAppIp();
    	    	String appPort = serverConfig.getAppPort();
    	    	int secureFlag = serverConfig.getSecureFlagInt().intValue();
    	    	
                String url = "";
                // secureFlag 1 selects https; any other value gives plain http.
                if(secureFlag == 1)
                	url = ("https://"+appIp+":"+appPort+"/mfid/requestSession_updateDeviceIpGenericNew.action");
                else
                	url = ("http://"+appIp+":"+appPort+"/mfid/requestSession_updateDeviceIpGenericNew.action");
    	
		        jsonRequest.put("li", serverConfig.getLicenseId());
 		        jsonRequest.put("deviceId", MyApplication.getInstance().getDeviceId(appContext));

 		    	JSONObject ipDetails = new JSONObject();
 		    	ipDetails.put("ip", ip);
 		    	ipDetails.put("ipType", ipType);
	    		ipDetails.put("userDetails", MyApplication.getInstance().getAccountsJson(appContext));
	    		if(onWifi){
	    			ipDetails.put("bssid", bssid);
	    			ipDetails.put("ssid", ssid);
	    			// On Wi-Fi this method sends bssidFlag 0, while sendIpUpdate sends 1.
	    			ipDetails.put("bssidFlag", 0);
	    		}else{
	    			ipDetails.put("bssid", bssid);
	    			ipDetails.put("ssid", ssid);
	    			ipDetails.put("bssidFlag", 2);
	    		}
    		    
		       	String payload = ipDetails.toString();
		       
		       	RsaHelper rsa = new RsaHelper();
		       	// A new random 16-character key is made per request; the payload is AES-encrypted
		       	// with a key derived from it.
		       	String secKey = RandomStrings.randomAlphanumeric(16, null);	       	
		       	
		       	AesCipher aes = new AesCipher();
		       	String aesKey = AesCipher.sha256Prefix(secKey, 32);
		       	String aesPayload = aes.encrypt(payload, aesKey);
		       	jsonRequest.put("payload", aesPayload);
		       	
				// The random key goes to the server encrypted with the credential's public key, so
				// the server must derive the AES key from it the same way.
				byte[] challenge = rsa.encryptWithPublicKey(secKey, serverConfig.getPublicKey());
		       	// NO_WRAP keeps the value on one line, with no newlines inside the form field.
		       	String challengeResponse = Base64.encodeToString(challenge, Base64.NO_WRAP);
		       	jsonRequest.put("challengeResponse", challengeResponse);
				
    	    	
    	    	if (!url.isEmpty()) {
            	// Set before posting so that a success with ipType 1 saves this IP and the current
            	// Wi-Fi IP as the public and private values.
            	lastIp = ip;  
            	currentIp = getWifiIp(appContext.getApplicationContext());
            	postRequest(url, jsonRequest, callback, ipType);
    	    	} else { SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext()); reportStatus(callback, startingAlarmStatus); return;}
            } catch (Exception ex) { ex.printStackTrace(); }
    	} else reportStatus(callback, noInternetStatus);	
	}

public void sendIpUpdate(final String ip, int ipType, final ResultCallback callback) {
    if (!hasConnection) {reportStatus(callback, noInternetStatus); return;}
    try {
        JSONObject jsonRequest = new JSONObject();
        AuthPushDbHelper authPush = AuthPushDbHelper.getInstance(appContext);
        // Reloaded on every call; this local copy shadows the field.
        AppSettings serverConfig = authPush.loadCurrentCredential();
        if (serverConfig == null) return;

        String appIp = serverConfig.getAppIp();
        String appPort = serverConfig.getAppPort();
        int secureFlag = serverConfig.getSecureFlagInt().intValue();

        String url = "";
        if(secureFlag == 1)
            url = ("https://"+appIp+":"+appPort+"/mfid/requestSession_updateDeviceIpGenericNew.action");
        else
            url = ("http://"+appIp+":"+appPort+"/mfid/requestSession_updateDeviceIpGenericNew.action");

        jsonRequest.put("li", serverConfig.getLicenseId());
        jsonRequest.put("deviceId", MyApplication.getInstance().getDeviceId(appContext));

        JSONObject ipDetails = new JSONObject();
        ipDetails.put("ip", ip);
        ipDetails.put("ipType", ipType);
        ipDetails.put("userDetails", MyApplication.getInstance().getAccountsJson(appContext));
        if(onWifi){
            ipDetails.put("bssid", bssid);
            ipDetails.put("ssid", ssid);
            ipDetails.put("bssidFlag", 1);
        }else{
            ipDetails.put("bssid", bssid);
            ipDetails.put("ssid", ssid);
            ipDetails.put("bssidFlag", 2);
        }

        String payload = ipDetails.toString();

        RsaHelper rsa = new RsaHelper();
        String secKey = RandomStrings.randomAlphanumeric(16, null);

        AesCipher aes = new AesCipher();
        String aesKey = AesCipher.sha256Prefix(secKey, 32);
        String aesPayload = aes.encrypt(payload, aesKey);
        jsonRequest.put("payload", aesPayload);

        byte[] challenge = rsa.encryptWithPublicKey(secKey, serverConfig.getPublicKey());
        String challengeResponse = Base64.encodeToString(challenge, Base64.NO_WRAP);
        jsonRequest.put("challengeResponse", challengeResponse);

        if (!url.isEmpty()) {
            // Unlike sendIpDetails, lastIp and currentIp are not updated here; a success saves
            // whatever queryPublicIp left in them.
            postRequest(url, jsonRequest, callback, ipType);
        } else {SampleAlarmReceiver.getInstance().startAlarm(appContext.getApplicationContext()); reportStatus(callback, startingAlarmStatus); return;}
    } catch (Exception ex) { ex.printStackTrace(); }
}
    
}
