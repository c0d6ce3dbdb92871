package com.velvaza.utils;

import android.util.Log;

/**
 * Writes a message to the Android log, prefixed with the method it came from.
 */
public class Logger
{
    public static void log(String tag, String method, String message){
        Log.d(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message){
        Log.e(tag, method + ": " + message);
    }
}
