/*
 * Robolectric tests of DisplayUtils' input checks, number formatting and language switch, run on a
 * plain Application through @Config. The default Locale is saved when the test object is made and
 * restored after each test, because one test formats under Locale.US and applyLanguage changes the
 * default.
 */
package com.altario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayUtilsTest {

    /**
     * JUnit makes a new instance for each test, so this holds the default locale as that test
     * began.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    /** Sign-in, registration and account linking check the fields before anything is sent. */
    @Test
    public void signInFieldsAreCheckedBeforeSending() {
        assertTrue(DisplayUtils.isValidEmail("shopper@example.com"));
        assertFalse(DisplayUtils.isValidEmail("shopper@"));
        assertFalse(DisplayUtils.isValidEmail(null));
        assertTrue(DisplayUtils.isValidPassword("secret1"));
        assertFalse(DisplayUtils.isValidPassword("  abc  "));
    }

    /** The store search tells a ZIP code from "City, ST"; anything else is refused. */
    @Test
    public void storeSearchTermIsAZipCodeOrCityAndState() {
        // isZipCode takes five digits but not six, and isValidZipCode also takes the
        // five-plus-four form.
        assertTrue(DisplayUtils.isZipCode("30301"));
        assertTrue(DisplayUtils.isValidZipCode("30301-1234"));
        assertFalse(DisplayUtils.isZipCode("303011"));
        assertTrue(DisplayUtils.isCityState("ST. LOUIS, MO"));
        // The state must be a two-letter code after the comma, so a full state name or a term with
        // no comma is refused.
        assertFalse(DisplayUtils.isCityState("ATLANTA"));
        assertFalse(DisplayUtils.isCityState("ATLANTA, GEORGIA"));
    }

    @Test
    public void pointsAndDistancesAreShownRounded() {
        // Under Locale.US, points get a grouping comma and two decimals (1234.567 gives 1,234.57),
        // and distances get one decimal (2.25 gives 2.3).
        Locale.setDefault(Locale.US);
        assertEquals("1,234.57", DisplayUtils.formatPoints(1234.567));
        assertEquals("2.3", DisplayUtils.formatDistance(2.25));
    }

    /** The About screen's language button switches the app's texts to the chosen language. */
    @Test
    public void applyLanguageSwitchesTheAppLocale() {
        Application app = RuntimeEnvironment.getApplication();
        DataUtils.setAppContext(app);

        DisplayUtils.applyLanguage("es");

        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
