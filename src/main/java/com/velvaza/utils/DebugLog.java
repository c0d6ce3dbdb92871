/*
 * Logging hook whose log method discards its arguments; this class never reads enabled.
 */
package com.velvaza.utils;

public class DebugLog
{
    public static boolean enabled = true;

    public static void log(String className, String message){
    }
}
