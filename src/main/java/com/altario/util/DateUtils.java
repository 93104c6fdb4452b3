package com.altario.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for analytics events.
 */
public class DateUtils
{
    /**
     * Formats a time in milliseconds the way Google Analytics writes dates, "yyyyMMdd" in the
     * device's time zone, e.g. 20150312.
     */
    public static String formatGoogleAnalDate(long timeInMillis)
    {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeInMillis));
    }
}
