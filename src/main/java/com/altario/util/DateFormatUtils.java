/*
 * Parses and formats dates, mostly through one static SimpleDateFormat that each call reconfigures
 * with a new pattern and sometimes a time zone. Because that formatter is shared, its time zone
 * persists between calls: after formatDate sets GMT, parseDate also parses in GMT until another
 * zone is set. The shared-formatter methods also switch the JVM default locale to US for the whole
 * app. The style-based methods instead build a DateFormat from the system configuration's locale,
 * and they return null on a null date or any failure.
 */
package com.altario.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils
{

    /**
     * Shared by parseDate, parseDateWithOffset and formatDateInTimeZone. Each call changes its
     * pattern, and some change its zone, so these calls must not run concurrently on different
     * threads.
     */
    private static SimpleDateFormat defaultFormatter = new SimpleDateFormat();

    /**
     * reformatDate
     * 
     * @param originalDate
     *            Original Date
     * @param oldPattern
     *            Original Date Pattern
     * @param newPattern
     *            New Date Pattern
     * @return The reformatted Date
     */
    public static String reformatDate(String originalDate, String oldPattern, String newPattern)
    {
        // The trim runs outside the try, so a null originalDate throws NullPointerException. A
        // parse failure returns the trimmed input unchanged.
        String result = originalDate.trim();
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(oldPattern, Locale.getDefault());
            Date parsed = formatter.parse(result);
            // The output formatter uses the default locale and default time zone, the same zone
            // the input was parsed in, so the clock time is kept.
            formatter = new SimpleDateFormat(newPattern);
            result = formatter.format(parsed);
        }
        catch (ParseException parseException)
        {
            parseException.printStackTrace();
        }
        catch (NullPointerException nullException)
        {
            nullException.printStackTrace();
        }
        catch (IllegalArgumentException illegalException)
        {
            illegalException.printStackTrace();
        }
        return result;
    }

    /**
     * parseDate
     * 
     * @param dateString
     * @param formatString
     * @return Date
     */
    public static Date parseDate(String dateString, String formatString)
    {
        Date result = null;
        // Blank or null input returns null without touching the shared formatter.
        if (!DataUtils.isBlank(dateString))
        {
            if (Locale.getDefault().equals(Locale.US) == false)
            {
                // This changes the default locale for the entire app, not just for this formatter.
                Locale.setDefault(Locale.US);
            }

            defaultFormatter.applyLocalizedPattern(formatString);

            try
            {
                // Parses in whatever time zone the shared formatter last received, which is the
                // default zone until a format call sets another.
                result = defaultFormatter.parse(dateString);
            }
            catch (ParseException parseException)
            {
                parseException.printStackTrace();
            }
        }
        return result;
    }

    public static Date parseDateWithOffset(String dateString, String formatString)
    {
        Date result = null;
        if (!DataUtils.isBlank(dateString))
        {
            if (Locale.getDefault().equals(Locale.US) == false)
            {
                Locale.setDefault(Locale.US);
            }

            defaultFormatter.applyLocalizedPattern(formatString);
            try
            {
                result = defaultFormatter.parse(dateString);

                // shift the parsed time by the time zone offset
                Calendar cal = Calendar.getInstance();
                cal.setTime(result);
                // getTimezoneOffset is in minutes and is positive west of UTC. With a UTC+2
                // default zone it is -120, so two hours are subtracted; the offset is the default
                // zone's offset at the parsed instant.
                cal.add(Calendar.MINUTE, result.getTimezoneOffset());
                result = cal.getTime();
            }
            catch (ParseException parseException)
            {
                parseException.printStackTrace();
            }
        }
        return result;
    }

    /**
     * formatDate Format Date using pattern string in the GMT timezone
     * 
     * @param date
     *            The input Date
     * @param formatString
     *            The String Pattern for date formatting
     * @return formatted date String
     */
    public static String formatDate(Date date, String formatString)
    {
        return formatDateInTimeZone(date, formatString, "GMT");
    }
    
    /**
     * formatDateInTimeZone
     * Format Date using pattern string and time zone
     * 
     * @param date
     * @param formatString
     * @param timeZone
     * @return formatted date String
     */
    public static String formatDateInTimeZone(Date date, String formatString, String timeZone)
    {
        String result = null;
        if (Locale.getDefault().equals(Locale.US) == false)
        {
            Locale.setDefault(Locale.US);
        }

        defaultFormatter.applyLocalizedPattern(formatString);
        // A null timeZone leaves the zone from the previous call in place.
        if(timeZone != null)
        {
            // An unrecognized ID makes TimeZone.getTimeZone return GMT.
            defaultFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }

        // The formatter is reconfigured even when date is null, and the result is then null.
        if (date != null)
        {
            try
            {
                result = defaultFormatter.format(date);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return result;
    }

    /**
     * formatDateLocalized
     * 
     * @param givenDate
     * @param dateStyle
     * @return formatted date String
     */
    public static String formatDateLocalized(Date givenDate, int dateStyle)
    {
        String result = null;
        if (givenDate != null)
        {
            try
            {
                // Resources.getSystem() gives the system configuration, so the device locale is
                // used rather than any app-level locale.
                Resources resources = Resources.getSystem();
                Configuration config = resources.getConfiguration();
                Locale deviceLocale = config.locale;
                // New Zealand device locales bypass the locale style and get the fixed "dd/MM/yy"
                // pattern through formatDate, also in GMT, so dateStyle is ignored there.
                if (deviceLocale.getCountry().equals("NZ"))
                {
                    result = formatDate(givenDate, "dd/MM/yy");
                }
                else
                {
                    DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, deviceLocale);
                    // GMT here matches the zone formatDate uses on the other branch.
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    result = dateFormat.format(givenDate);
                }

            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }

        }
        return result;
    }

    /**
     * @param givenDate
     * @param dateStyle
     * @param timeZone
     *            GMT is used if this is not blank; can be null or an empty string
     * @return
     */
    public static String formatDateWithStyle(Date givenDate, int dateStyle, String timeZone)
    {
        String result = null;
        if (givenDate != null)
        {
            try
            {
                Resources resources = Resources.getSystem();
                Configuration config = resources.getConfiguration();
                Locale deviceLocale = config.locale;

                DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, deviceLocale);
                // Any non-blank value selects GMT, whatever zone it names. A blank or null value
                // keeps the default zone of the locale's format.
                if (!DataUtils.isBlank(timeZone))
                {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                result = dateFormat.format(givenDate);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Formats in the device's default time zone, unlike the date methods above that use GMT. A
     * null date or an invalid style returns null.
     */
    public static String formatTime(Date givenDate, int dateTimeStyle)
    {
        String result = null;
        if (givenDate != null)
        {
            try
            {
                Resources resources = Resources.getSystem();
                Configuration config = resources.getConfiguration();
                Locale deviceLocale = config.locale;

                DateFormat timeFormat = DateFormat.getTimeInstance(dateTimeStyle, deviceLocale);
                result = timeFormat.format(givenDate);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        return result;
    }
}
