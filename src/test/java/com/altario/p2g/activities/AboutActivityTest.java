/*
 * Drives the About screen opened from the home drawer, with the app cold-started and a local
 * server started fresh for each test. openAbout is the shared entry: it launches home, clicks the
 * drawer row holding "About" and follows to AboutActivity. The tests check the retailer name and
 * version text, the privacy button's in-app browser intent, four link views each opening its
 * configured URL outside the app, the ad slot with its single hidden ad view, the page load
 * reaching the server's logs, and a switch to Spanish that restarts home in it.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The About page from the drawer: its banner slot without an ad, its page load in the
 * BI log, the page itself, and changing the app's language there.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        // Every test starts a server on the same fixed port, so tearDown has to stop it before the
        // next test starts its own.
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity openAbout() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        ProductScanActivityTest.row((ViewGroup) home.findViewById(R.id.menu_container), "About").performClick();
        return AppDriver.follow(home, AboutActivity.class);
    }

    @Test
    public void showsTheAppAndVersionAndOpensThePrivacyPolicy() throws Exception {
        Activity about = openAbout();

        assertTrue(AppDriver.texts(about.findViewById(R.id.about_retailerName_textView), true)
                .contains(about.getString(R.string.retailerConfig_appDisplayName)));
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The version text must end with a space and then the versionName the package manager
        // reports, so any label before it is allowed.
        assertTrue(((TextView) about.findViewById(R.id.about_version_textView)).getText().toString().endsWith(" " + version));

        about.findViewById(R.id.about_retailerPrivacy_button).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        // lets the button's click debouncer enable clicks again
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy button opens BrowserActivity inside the app, and the page it shows is chosen
        // by the "browser.Page" extra, here PRIVACY_POLICY.
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BrowserEnum.PRIVACY_POLICY, page.getSerializableExtra("browser.Page"));
    }

    @Test
    public void theWebSiteAndPolicyLinksOpenTheirPagesInTheBrowser() throws Exception {
        Activity about = openAbout();
        // keys and links are parallel arrays: keys[i] names the app property holding the URL that
        // the view links[i] must open, so both need the same length and order.
        String[] keys = {"ChainWebSiteLink", "MWGWebSiteLink", "CouponPolicyLink", "LicenseInformationLink"};
        int[] links = {R.id.about_retailerWebsite_relativeLayout, R.id.about_screen_mwg_website_button,
                R.id.about_coupons_privacy_policy, R.id.about_license_information_button};
        for (int i = 0; i < keys.length; i++) {
            String url = ConfigurationManager.getInstance().getAppProperty(keys[i]);
            AppDriver.installBrowser(url);
            about.findViewById(links[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // keys[i] is the assertion message, so a failure names the link that opened the wrong
            // URL.
            assertEquals(keys[i], url, AppDriver.startedOutside().getDataString());
        }
    }

    @Test
    public void theBannerSlotStaysFoldedWhenTheAdServiceHasNoAd() throws Exception {
        Activity about = AppDriver.follow(openAbout(), 500);

        ViewGroup slot = about.findViewById(R.id.small_ad_banner_layout);
        // With no ad served, the slot must hold exactly one child, the view with id ad_view_id,
        // and that child must be GONE, while the retailer name stays visible.
        assertEquals(1, slot.getChildCount());
        assertEquals(R.id.ad_view_id, slot.getChildAt(0).getId());
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_retailerName_textView).getVisibility());
    }

    @Test
    public void thePageLoadReachesTheLoggingService() throws Exception {
        openAbout();
        // Passes once any log line the server received mentions AboutActivity.
        AppDriver.until(() -> server.logs().stream().anyMatch(l -> l.contains("AboutActivity")));
    }

    @Test
    public void choosingAnotherLanguageRestartsHomeInIt() throws Exception {
        Activity about = openAbout();
        Button language = about.findViewById(R.id.about_changeLanguage_button);
        // The button shows the current language, English on a fresh start; item 1 of the choice
        // dialog is the one expected to switch to Spanish.
        assertEquals("English", language.getText().toString());

        language.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(1);

        // Both the application's configuration locale and the "languageCode" entry in
        // "languageSharedPrefs" must read "es", so a change made only in memory or only in storage
        // fails.
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", about.getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE).getString("languageCode", ""));
        Activity home = AppDriver.follow(about, HomeActivity.class);
        // The restarted home must show Spanish labels in both its quick menu and its drawer.
        assertTrue(AppDriver.texts(home.findViewById(R.id.quick_menu_container), true).contains("Cupones"));
        assertTrue(AppDriver.texts(home.findViewById(R.id.menu_container), false).contains("Acerca de"));
    }
}
