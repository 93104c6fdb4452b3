package com.altario.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateUtilsTest {

    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(timeZone);
    }

    /** A receipt item's date goes into its analytics label as yyyyMMdd, in the device's zone. */
    @Test
    public void receiptDateForAnalytics() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 2015-03-13 02:30 UTC is still the 12th in New York.
        assertEquals("20150312", DateUtils.formatGoogleAnalDate(1426213800000L));
    }
}
