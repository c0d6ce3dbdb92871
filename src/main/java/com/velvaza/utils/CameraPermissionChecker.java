package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

/**
 * The camera permission for the QR scanner, request code 101.
 */
public class CameraPermissionChecker extends PermissionChecker
{
    public CameraPermissionChecker(Context context, Activity activity)
    {
        super(activity, Manifest.permission.CAMERA, 101);
    }

    public boolean check()
    {
        return hasPermission();
    }
}
