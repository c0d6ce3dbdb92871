package com.velvaza.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.otp.SecretDecoder;
import app.database.AuthPushDbHelper;
import app.model.AppSettings;

import com.gov.in.R;


import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * App-wide helper: the saved push token, the account read from a QR code until it is saved,
 * checks of the QR fields, reading the QR XML, the clock offset and the account OTP.
 */
public class AppUtilityHelper {

    private static AppUtilityHelper instance;
    /**
     * The account read from the last QR code. It lives only in memory.
     */
    private AppSettings listener;

    public static AppUtilityHelper getInstance() {
        if (instance == null) {
            instance = new AppUtilityHelper();
        }
        return instance;
    }

    /**
     * The push token is kept in "sp" under "regId".
     */
    public void saveRegId(Context context, String token) {
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("regId", token).commit();
    }

    /**
     * Returns "" when no token has been saved.
     */
    public String getSavedFcmToken(Context context) {
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("regId", "");
    }

    public AppSettings getListener() {
        return listener;
    }

    public void setListener(AppSettings listener) {
        this.listener = listener;
    }

    /**
     * True for an IPv4 or IPv6 literal.
     */
    public boolean isValidIpAddress(String ip) {
        return IpValidator.isValid(ip);
    }

    /**
     * True for a host name made of dot-separated labels of letters, digits and inner hyphens.
     */
    public boolean isValidHost(String host) {
        return host != null && host.length() <= 253
                && host.matches("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");
    }

    public boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * An activation code is a non-empty run of letters, digits and hyphens.
     */
    public boolean isValidInput(String text) {
        return text != null && text.matches("[A-Za-z0-9-]+");
    }

    public void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns null when the text is not well-formed XML.
     */
    public Document parseXmlDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text of the first element with the given tag under element; "" when either is missing.
     */
    public String getElementText(Element element, String tag) {
        if (element == null) {
            return "";
        }
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0 || nodes.item(0).getTextContent() == null) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }

    /**
     * The organisation of the account read from the QR code, else the app name.
     */
    public String getOrgName(Context context) {
        if (listener != null && listener.getOrganisation() != null && !listener.getOrganisation().isEmpty()) {
            return listener.getOrganisation();
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Local time minus server time in seconds, in "My_Pref" under "Offset", where
     * AuthPushDbHelper.readStoredOffset reads it.
     */
    public static void saveOffset(Context context, long seconds) {
        context.getSharedPreferences("My_Pref", 0).edit().putLong("Offset", seconds).commit();
    }

    /**
     * The stored offset in milliseconds.
     */
    public static long getGoogleOffset(Context context) {
        return AuthPushDbHelper.readStoredOffset(context) * 1000;
    }

    /**
     * Returns {code, seconds left, "sec"/"secs"} for the Base32 seed, with counter as the period
     * in seconds and the clock corrected by the stored offset. A bad seed or period gives "" for
     * each.
     */
    public static String[] generateOtp(Context context, String seed, String counter) {
        String[] otp = {"", "", ""};
        try {
            long period = Long.parseLong(counter);
            long now = System.currentTimeMillis() / 1000 - AuthPushDbHelper.readStoredOffset(context);
            otp[0] = OtpGenerator.generateOtp(SecretDecoder.decodeSecret(seed), now / period, 6, false, -1);
            long left = period - now % period;
            otp[1] = "" + left;
            otp[2] = left <= 1 ? "sec" : "secs";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otp;
    }

    /**
     * Appends the request to the JSON array kept in "sp" under "notifications".
     */
    public static void saveNotification(Context context, JSONObject notification) {
        SharedPreferences prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
        try {
            JSONArray list = new JSONArray(prefs.getString("notifications", "[]"));
            list.put(notification);
            prefs.edit().putString("notifications", list.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message != null ? message : "Please check the request details", Toast.LENGTH_SHORT).show();
    }

    public boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
