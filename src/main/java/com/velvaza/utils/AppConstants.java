/*
 * Holds app-wide values: server paths meant to follow BASE_URL, storage and intent keys, date
 * patterns, tab titles and indices, and long help and legal texts. Many fields are non-final
 * statics that act as shared process-wide state. Any class can change them, every reader then sees
 * the change, and they return to their initial values whenever the process restarts. Two helpers
 * read and write one boolean in the "sp" SharedPreferences file, so only that flag outlives the
 * process. A third helper appends text to a log file on external storage.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Used only through its static members; nothing here needs an instance.
 */
public class AppConstants
{
    /**
     * A static final boolean set from a literal is a compile-time constant, so javac copies its
     * value into each class that reads it, and those classes must be recompiled after a change.
     */
    public static final boolean IS_PRODUCTION_BUILD = true;

    /**
     * Timeout in milliseconds: 30000 ms is 30 seconds.
     */
    public static final int TIMEOUT_MS = 30000;

    public static final String ANDROID_PLATFORM = "Android";

    /**
     * Every server path starts with a slash and carries no host, so BASE_URL followed by a path
     * gives the host, one slash and the path, with no doubled or missing slash.
     */
    public static final String CHECK_IMAP_STATUS_URL = "/mfid/requestSession_checkImapStatus.action";

    public static final String ACCOUNT_REPROVISIONING_URL = "/mfid/requestSession_accountReprovisioning.action";

    /**
     * Like MANAGE_ACCOUNT_URL, ADD_NEW_COUNTRY_URL and UPDATE_COUNTRY_DETAILS_URL, this path has
     * no .action suffix, so keep each string exactly as written rather than normalising them
     * together.
     */
    public static final String DELETE_MANAGE_POLICIES_URL = "/mfid/requestSession_deleteManagePolicies";

    public static final String UPDATE_DEVICE_DECISION_IP_URL = "/mfid/requestSession_updateDeviceDecisionIpNew.action";

    public static final String UPDATE_DEVICE_IP_URL = "/mfid/requestSession_updateDeviceIpNew.action";

    public static final String UPDATE_DEVICE_IP_GENERIC_URL = "/mfid/requestSession_updateDeviceIpGenericNew.action";

    /**
     * Host part only, with no trailing slash; each path constant supplies its own leading slash.
     */
    public static final String BASE_URL = "https://auth.example";

    public static final String ACTIVATE_PUSH_TOKEN_URL = "/mfid/requestSession_activatePushToken.action";

    public static final String PUSH_TOKEN_2_URL = "/mfid/requestSession_pushToken2.action";

    public static final String MANAGE_ACCOUNT_URL = "/mfid/requestSession_getManageAccount";

    public static final String PUBLIC_KEY_URL = "/mfid/requestSession_getPublicKey.action";

    /**
     * A response key, not a path, although it sits among the URL constants.
     */
    public static final String MANAGE_POLICY_RESPONSE_KEY  = "MANAGEPOLICYRESPONSE";

    public static final String ACTIVATE_PUSH_TOKEN_NEW_URL = "/mfid/requestSession_activatePushTokenNew.action";

    public static final String ACTIVATE_PUSH_TOKEN_GENERIC_URL = "/mfid/requestSession_activatePushTokenGeneric.action";

    public static final String ADD_NEW_COUNTRY_URL = "/mfid/requestSession_addNewCountry";

    public static final String UPDATE_COUNTRY_DETAILS_URL = "/mfid/requestSession_updateCountryDetails";

    /**
     * QR_CODE_URL, GENERIC_QR_CODE_URL and APPLICATION_LIST_URL use the otp_ prefix rather than
     * requestSession_.
     */
    public static final String QR_CODE_URL = "/mfid/otp_getQrCodeNew.action";

    public static final String UPDATE_USER_POP_IMAP_URL = "/mfid/requestSession_updateUserPopImap.action";

    public static final String GENERIC_QR_CODE_URL = "/mfid/otp_getGenericQrCode.action";

    public static final String SEND_SMS_REPROVISIONING_URL = "/mfid/requestSession_sendSmsForReprovisioning.action";

    public static final String APPLICATION_LIST_URL = "/mfid/otp_getApplicationList.action";

    public static final String GET_ALL_NOTIFICATIONS_URL = "/mfid/requestSession_getAllNotificationsNew.action";

    public static final String GET_ASSOCIATED_USER_URL = "/mfid/requestSession_getAssociatedUserNew.action";

    public static final String GET_ASSOCIATED_USER_GENERIC_URL = "/mfid/requestSession_getAssociatedUserGenericNew.action";

    public static final String UPDATE_DEVICE_TOKEN_URL = "/mfid/requestSession_updateDeviceToken.action";


    /**
     * Also relative and slash-led, so it joins BASE_URL the same way the endpoint paths do.
     */
    public static final String INDEX_PAGE = "/index.jsp";

    public static final int DAYS_IN_WEEK = 7;

    /**
     * The key strings below are the text written into storage or intents; changing a value makes
     * data saved under the old text unreachable through the new key.
     */
    public static final String SAVED_VERSION_APP_KEY = "SAVEDVERIONAPP";

    /**
     * Not final, unlike the key above it: any code may reassign it, and every later reader then
     * uses the new key text.
     */
    public static String IS_UPDATE_KEY = "isUpdate";

    public static String TODAY_DATE_KEY = "todaydate";

    public static String ONLINE_APP_VERSION_KEY = "onlineappversion";

    public static String ASSOCIATED_TODAY_DATE_KEY = "associatedtodaydate";

    public static String NTP_URL_KEY = "ntpUrl";

    public static final String PRECISION_KEY = "precesion";

    public static String OTP_CHANGED_KEY= "OTPCHANGED";

    /**
     * Mutable process-wide strings that start empty; a write replaces the value for all readers,
     * and the value is lost when the process ends.
     */
    public static String lastSavedValue = "";

    public static String lastReceivedValue = "";

    public static String promResponseValue = "";

    public static final String OTP_FILTER = "OTPFILTER";

    /**
     * Process-wide flag that starts true on each launch and is not persisted here, so a change
     * lasts only until the process is killed.
     */
    public static boolean isSyncEnabled = true;

    public static boolean isOtpVisible = false;

    public static final String DRAWER_ACTION_KEY = "drawer_action";

    /**
     * Starts true every time the process starts, not only after install, because nothing in this
     * class stores it.
     */
    public static boolean isFirstRun = true;

    /**
     * SCAN_RESULT_ACTION and REGISTER_MORPHO_SCANNER_ACTION are upper case while the accept and
     * deny actions are lower case, and Java string equality is case-sensitive.
     */
    public static final String SCAN_RESULT_ACTION = "SCAN_RESULT";

    public static final String REGISTER_MORPHO_SCANNER_ACTION = "REGISTER_MORPHO_SCANNER";

    public static final String ACCEPT_ACTION = "accept";

    public static final String DENY_ACTION = "deny";

    public static final String MORPHO_KEY = "morpho";

    /**
     * Non-final counter keys; any code may reassign them.
     */
    public static String DAY_COUNT_KEY = "daycount";

    public static String DAILY_COUNT_KEY = "dailyCount";

    /**
     * In the usual Java pattern letters MM is month and mm is minute, so they must not be swapped;
     * yyyy-MM-dd HH:mm reads year, month, day, then 24-hour hour and minute.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "HH:mm";

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_TIME_MINUTE_FORMAT= "yyyy-MM-dd HH:mm";

    /**
     * Day-first order with hh, a 12-hour clock from 01 to 12, so the aa AM/PM marker is what
     * separates morning from evening.
     */
    public static final String DATE_TIME_12H_FORMAT = "dd-MM-yyyy hh:mm aa";

    /**
     * Tab title strings; some contain spaces or a hyphen, so any comparison against them must use
     * the exact, case-sensitive text.
     */
    public static final String HOME_TAB = "Home";


    public static final String LOGS_TAB = "Logs";


    public static final String MANAGE_POLICY_TAB = "Manage Policy";


    public static final String ABOUT_TAB = "About";


    public static final String SETTINGS_TAB = "Settings";


    public static final String LAUNCH_EMAIL_TAB = "Launch email";


    public static final String PULL_TAB = "Pull";


    public static final String GEO_POLICY_TAB = "Geo-Policy";


    /**
     * Index constants run 0 through 6 in steps of one; nothing in this class ties an index to a
     * particular tab title.
     */
    public static final int TAB_INDEX_0 = 0;

    public static final int TAB_INDEX_1 = 1;

    public static final int TAB_INDEX_2 = 2;

    public static final int TAB_INDEX_3 = 3;

    public static final int TAB_INDEX_4 = 4;

    public static final int TAB_INDEX_5 = 5;

    public static final int TAB_INDEX_6 = 6;



    /**
     * Feature flags that start false on each process start and are shared by all readers; none is
     * persisted here.
     */
    public static boolean isNotificationsEnabled = false;

    public static boolean isClearDataAlertEnabled = false;

    /**
     * Returns the stored showcleardataalert flag, or false if it was never written.
     */
    public static boolean isClearDataAlertShown(Context activity){

        // Any Context works despite the parameter name; MODE_PRIVATE keeps the file private to
        // this app, and AppPrefs opens the same "sp" name, so keys in both classes share one
        // store.
        SharedPreferences pref = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        boolean isHelpShown = pref.getBoolean("showcleardataalert",false);

        return  isHelpShown;

    }


    /**
     * Saves the flag that isClearDataAlertShown reads; the two must keep the same file name and
     * key.
     */
    public static void setClearDataAlertShown(Context activity, boolean isHelpShown){

        SharedPreferences pref = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        editor.putBoolean("showcleardataalert", isHelpShown).commit();

    }

    /*
    * Appends the message to LogsPrint.txt on external storage.
    * */
    public static void writeToLogFile(String message){
        try {
            // The file sits directly under the root of primary external storage.
            File logFile = new File(Environment.getExternalStorageDirectory(), "LogsPrint.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Append mode: each call adds to the end, so the file grows with every message and is
            // never truncated here.
            FileOutputStream stream = new FileOutputStream(logFile, true);
            // getBytes with no charset uses the platform default, which is UTF-8 on Android.
            stream.write(message.getBytes());
            // Each entry is followed by two blank lines, four asterisks and two more blank lines,
            // which mark where one message ends and the next begins.
            stream.write("\n\n****\n\n".getBytes());
            stream.flush();
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Process-wide flags, false on each start and not persisted.
     */
    public static boolean isBiometricEnabled = false;

    public static boolean isNtpEnabled = false;

    /**
     * Upper-case section titles with spaces; compare with the exact text.
     */
    public static final String MANAGE_WIFI_DEVICES = "MANAGE WIFI DEVICES";

    public static final String MANAGE_TRUSTED_NETWORKS = "MANAGE TRUSTED NETWORKS";

    public static final String MANAGE_IMAP = "MANAGE IMAP";

    public static final String MANAGE_ACTIVATED_DEVICES = "MANAGE ACTIVATED DEVICES";

    public static final String USER_COUNTRY_POLICY = "USER COUNTRY POLICY";

    /**
     * Sentinel text standing for an empty result, so it must not match any real item's text.
     */
    public static final String NO_ITEM_FOUND = "NOITEMFOUND";

    /**
     * Separate from the persisted clear-data alert flag above, so this one resets to false on each
     * process start.
     */
    public static boolean isHelpShown = false;

    public static boolean isDrawerEnabled = true;

    public static String HELP_VIDEOS_TITLE = "Help Videos";

    public static final int REQUEST_TIMEOUT_CODE = 222;

    public static final int BUFFER_SIZE = 256;


    /**
     * Page numbers start at 1, not 0; interface fields are implicitly public static final, so the
     * modifiers here add nothing.
     */
    public interface PageIds {

        public static final int PAGE_ONE = 1;
        public static final int PAGE_TWO = 2;
        public static final int PAGE_THREE = 3;
        public static final int PAGE_FOUR = 4;
        public static final int PAGE_FIVE = 5;
        public static final int PAGE_SIX = 6;

    }


    /**
     * Mixes integer positions 0 to 5 with string extra keys, two separate groups of constants.
     */
    public interface VideoIntentKeys {

        public static final int KEY_VIDEO_ZERO_INDEX = 0;
        public static final int KEY_VIDEO_ID_INDEX = 1;
        public static final int KEY_VIDEO_TWO_INDEX = 2;
        public static final int KEY_VIDEO_THREE_INDEX = 3;
        public static final int KEY_VIDEO_FOUR_INDEX = 4;
        public static final int KEY_VIDEO_FIVE_INDEX = 5;

        public static final String VIDEO_URL_KEY = "VIDURLKEY";
        public static final String THUMBNAIL_URL_KEY = "THUMBURLKEY";
        public static final String KEY_NAME = "key";
        public static final String VIDEO_TITLE_KEY = "VIDTITLE";
        public static final String VIDEO_MODELS_KEY = "VIDMODELS";

    }

    /**
     * The text holds HTML tags such as <u> and <br>, and in HTML a newline counts as plain
     * whitespace, so only the <br> tags break lines; in Java source \\' puts a backslash followed
     * by an apostrophe into the runtime string.
     */
    public static String COPYRIGHT_TEXT = "<u>COPYRIGHTS:</u>\n" +
            "<br>Copyright 2017 Acme Softworks Inc. All Rights Reserved.<br>" +
            "This software may not, in whole or in any part, be copied, reproduced, transmitted, translated (into any  language, natural or computer), stored in a retrieval system, reduced to any electronic medium or machine readable  format, or by any other form or means without prior consent, in writing, from Acme Softworks Inc. You are granted a limited license to use this software. The software may be used or copied only in accordance with the terms of that license, which is described in the following paragraphs.<br><br>" +
            "<u>TRADEMARKS:</u><br>" +
            "Acme Softworks Inc. & all associated logos.<br><br>" +
            "<u>LICENSE:</u><br>" +
            "\"THE SOFTWARE\" shall be taken to mean the software contained in this app and any subsequent versions or upgrades received as a result of having purchased this app. \"BUYER\" shall be taken as the original purchaser of the software or the end user of the application as the case applies. Buyer has the non-exclusive right to the use of software only on a single device. Buyer may not electronically  transfer the program from one device to another over any type of network. Buyer may not distribute copies  of the software or the accompanying documentation to others either for a fee or without charge. Buyer may not modify or translate the program or documentation. User may not disassemble the program or allow it to be disassembled  into its constituent source code. Buyer\\'s use of the software indicates his/her acceptance of these terms and conditions. If buyer does not agree to these conditions, he is to return the distribution media, documentation, and associated materials to the vendor from whom the software was purchased, and/or uninstall the software from the device, and erase the software  from any and all storage devices upon which it may have been installed.<br>" +
            "This license agreement shall be governed by the laws of Delhi High Court and shall inure to the benefit of Acme Softworks Inc. or its assigns.<br><br>" +
            "<u>DISCLAIMER / LIMITATION OF LIABILITY:</u><br>" +
            "Buyer acknowledges that the software may not be free from defects and may not satisfy all of buyer\\'s needs. " +
            "Acme Softworks Inc. labs warrant all media on which the software is distributed for 60 days to be free " +
            "from defects in normal use. The software and any accompanying written materials are licensed \"AS IS\". Buyer\\'s " +
            "exclusive remedy during the warranty period (if any) shall consist of replacement of distribution media if " +
            "determined to be faulty. In no event will Acme Softworks Inc. be liable for direct, indirect, incidental or consequential damage or damages resulting from " +
            "loss of use, or loss of anticipated profits resulting from any defect in the software, even if it has been " +
            "advised of the possibility of such damage.<br><br>" +
            "<u>SPECIFIC RESTRICTIONS:</u><br>" +
            "In accordance with the COMPUTER SOFTWARE RENTAL ACT OF 1990, this software may not be rented, lent or leased. " +
            "The software and accompanying documentation may not be provided by a \"Backup Service\" or any other vendor which " +
            "does not provide an original package as composed of Acme Softworks Inc., including but not limited to all original distribution media, documentation,  registration cards, and insertions.";

    public static String WEBMAIL_ACCESS_HELP_TEXT = "In case you are neither getting any authentication " +
            "notifications, nor are you able to \"pull\" any notifications you can still " +
            "access your Webmail by using the following simple procedure (Please note that " +
            "this is valid only in case of webmail access):\n" +
            "1). Navigate to the webmail login page\n" +
            "2). Enter your email ID in \"Username\" field\n" +
            "3). In the password field please enter your mail password followed by the six " +
            "digit access code available on the OTP screen. So for instance if your password " +
            "is \"mypass\" and the access code on the screen is \"543876\", then please enter" +
            " \"mypass543876\" in the password field.\n\n" +
            "Note: In case you are still unable to access your webmail despite entering the" +
            " Password+OTP combination, we would recommend you to sync your app's clock by " +
            "navigating to Settings->Sync Clock.";

    /**
     * These help texts use \n \n, a newline, a space and another newline, to leave a gap between
     * paragraphs.
     */
    public static String INSECURE_NETWORK_HELP_TEXT = "Use this option if you are connected to an insecure network " +
            "and you would still want to access your email.\n \n" +
            "Use this option if its important for you to access your emails despite being in " +
            "an insecure network. This option will further give you the options " +
            "to\n \n *be prompted every time an email authentication call is made, giving you " +
            "complete control of who can access your email. (This might result " +
            "in multiple authentication prompts)\n" +
            " *Completely trust this network for a specified duration of time (usually 8 hours)";

    public static String NO_ACCESS_NETWORK_HELP_TEXT = "Use this option if you are connected to an insecure network " +
            "and you do not wish to access your emails at " +
            "all.\n \nSome examples of insecure networks are:\n \n* public/open WiFis like " +
            "ones at the airport, railway stations etc.\n* Connections to untrusted Mobile Hotspots\n \n" +
            "While you do not feel the need to access your emails, this option also ensures that no one " +
            "else on the same network can also access your mails (for example even if someone has hacked " +
            "into the insecure network he would not be able to access your email)";

    public static String TRUSTED_NETWORK_HELP_TEXT = "Use this option if you are connected to a network you " +
            "completely trust.\n \nAn example of trusted network could be:\n \n* your home WiFi\n" +
            "* your office network\n* private networks that you are sure are following all security" +
            " procedure\n \nThis option will trust the given network for all your registered devices.";

    /**
     * Notification body text; it is not final, so any code can replace it at run time.
     */
    public static String UNAUTHORIZED_IP_NOTIFICATION_TEXT = "You are seeing this notification because we have received an Authentication " +
            "attempt from an IP address that does not belong to any of your registered devices. " +
            "This could either mean - \n \n* It is an unauthorized access OR\n* Your registered " +
            "device's IP address has not been updated.\n \nFor now we have denied access " +
            "to this request.\n \nIn case you are trying to access your account, please click on the Secure Mail Authentication App to login." +
            "\n \nIf the request was not initiated by you, we recommend that you change your mail password at the " +
            "earliest.";

    /**
     * Not final, while its counterpart DEREGISTER_EXTERNAL_SENSOR is.
     */
    public static String REGISTER_EXTERNAL_SENSOR = "Register External Sensor";

    public static final String DEREGISTER_EXTERNAL_SENSOR = "De-Register External Sensor";

    /**
     * Every piece is a literal, so javac joins the whole paragraph at compile time; \n\n separates
     * its paragraphs.
     */
    public static String PARTNER_ABOUT_TEXT = "Founded in 1992, Harborline Group is the leading shopping mall, communities," +
            " retail and leisure pioneer across the Middle East, Africa and Asia. \n\nA remarkable business success story," +
            " Harborline Group started from one man’s vision to transform the face of shopping, entertainment and leisure to ‘create great moments for everyone, every day’." +
            " It has since grown into one of the United Arab Emirates’ most respected and successful businesses spanning 15 international markets, employing more than 40" +
            ",000 people, and obtaining the highest credit rating (BBB) among privately-held corporates in the region. \n\nHarborline Group owns and operates 21 shopping malls," +
            " 12 hotels and three mixed-use communities, with further developments underway in the region. The shopping malls portfolio includes Mall of the Emirates, City" +
            " Centre malls, My City Centre neighbourhood centres, and four community malls which are in joint venture with the Government of Sharjah. The Company holds exclusive rights" +
            " to the Carrefour franchise in 38 markets across Middle East, Africa and Asia, and operates a portfolio of more than 210 outlets in 15 countries. \n\nHarborline Group operates" +
            " 318 VOX Cinema screens and 32 Magic Planet family entertainment centres across the region, in addition to iconic leisure and entertainment facilities such as Ski Dubai, Orbi Dubai and Ski Egypt, among others." +
            " The Company is parent to the consumer finance company 'Najm', a fashion retail business representing international brands such as Abercrombie & Fitch, AllSaints, lululemon athletica, Crate & Barrel and Maison " +
            "du Monde. In addition, Harborline Group operates Enova, a facility and energy management company, through a joint venture operation with Veolia, a global leader in optimised environment resource management. The Company also owns the rights to The LEGO Store and American Girl in the Middle East and operates in the food and beverage industry through a partnership with Gourmet Gulf.";

    /**
     * Non-final key string, separate from the promResponseValue field above.
     */
    public static String PROM_RESPONSE_KEY = "PROM_RESPONSE";





}
