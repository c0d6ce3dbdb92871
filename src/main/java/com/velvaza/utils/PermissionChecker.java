package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks one runtime permission and, when it is missing, asks for it on the activity. The answer
 * arrives in that activity's onRequestPermissionsResult under the request code.
 */
public class PermissionChecker
{
    private final Activity activity;
    private final String permission;
    private final int requestCode;

    /**
     * The mail accounts permission, request code 104.
     */
    public PermissionChecker(Activity activity)
    {
        this(activity, Manifest.permission.GET_ACCOUNTS, 104);
    }

    protected PermissionChecker(Activity activity, String permission, int requestCode)
    {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    /**
     * True when granted; otherwise the permission is requested and false is returned.
     */
    public boolean hasPermission()
    {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
