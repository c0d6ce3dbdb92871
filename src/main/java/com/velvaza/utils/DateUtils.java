package com.velvaza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server and log date text, "HH:mm:ss z MMM dd, yyyy" at GMT+05:30, and shows it in
 * the display patterns. The display keeps the same zone, so the shown time matches the text.
 */
public class DateUtils
{
    private static final String SERVER_PATTERN = "HH:mm:ss z MMM dd, yyyy";

    private static SimpleDateFormat formatter(String pattern){
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        return format;
    }

    /**
     * Throws on null or on text that does not match the server pattern.
     */
    public static Date parseDate(String date) throws ParseException {
        return formatter(SERVER_PATTERN).parse(date);
    }

    /**
     * "dd-MM-yyyy"; throws on bad input.
     */
    public static String convertDate(String date) throws ParseException {
        return formatter("dd-MM-yyyy").format(parseDate(date));
    }

    // null when the text cannot be parsed.
    private static String reformat(String date, String pattern){
        try {
            return formatter(pattern).format(parseDate(date));
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDate(String date){
        return reformat(date, "dd-MM-yyyy HH:mm");
    }

    public static String formatLastLogin(String date){
        return reformat(date, "dd-MM-yyyy");
    }

    public static String extractDate(String date){
        return reformat(date, "MMM dd, yyyy");
    }

    public static String extractTime(String date){
        return reformat(date, "HH:mm:ss");
    }
}
