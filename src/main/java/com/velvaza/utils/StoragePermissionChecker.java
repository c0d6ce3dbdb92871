package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The permission to read gallery images for a QR picture, request code 102. From Android 13 on
 * this is READ_MEDIA_IMAGES.
 */
public class StoragePermissionChecker extends PermissionChecker
{
    public StoragePermissionChecker(Context context, Activity activity)
    {
        super(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE, 102);
    }

    public boolean check()
    {
        return hasPermission();
    }
}
