/*
 * Wraps the "sp" SharedPreferences file to keep two one-time flags, whether the license agreement
 * and the thank-you message are done; each getter returns false until its setter has committed
 * true.
 */
package com.velvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs
{

    Context context;

    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    private static final String
            LICENSE_AGREEMENT_DONE_KEY = "IsLicenseAgreementDone",
            THANK_YOU_MESSAGE_DONE_KEY = "Isthankyoumessagedone";

    public static final String NAME_KEY = "name";

    public static final String EMAIL_KEY = "email";

    /**
     * Same file name AppConstants uses for the clear-data alert flag, so keys in both classes
     * share one store.
     */
    private static final String PREFS_NAME = "sp";

    public AppPrefs(Context context)
    {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is created per instance and reused by both setters, and each setter commits
        // only its own key.
        editor = prefs.edit();
    }

    int retryCount = 0;

    public boolean isLicenseAgreementDone()
    {
        return prefs.getBoolean(LICENSE_AGREEMENT_DONE_KEY, false);
    }

    public boolean isThankYouMessageDone()
    {
        return prefs.getBoolean(THANK_YOU_MESSAGE_DONE_KEY, false);
    }

    public void setLicenseAgreementDone(boolean status)
    {
        editor.putBoolean(LICENSE_AGREEMENT_DONE_KEY, status);
        editor.commit();
    }

    public void setThankYouMessageDone(boolean status)
    {
        editor.putBoolean(THANK_YOU_MESSAGE_DONE_KEY, status);
        editor.commit();
    }
}
