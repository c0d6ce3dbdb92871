package com.velvaza.utils;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;

/**
 * Checks address text before it is reported to the server.
 */
public class IpValidator
{
    /**
     * True for an IPv4 or IPv6 literal; false for null, "" or a host name.
     */
    public static boolean isValid(String ip){
        return ip != null && (InetAddressUtils.isIPv4Address(ip) || InetAddressUtils.isIPv6Address(ip));
    }

    /**
     * Returns the text unchanged.
     */
    public static String format(String text){
        return text;
    }
}
