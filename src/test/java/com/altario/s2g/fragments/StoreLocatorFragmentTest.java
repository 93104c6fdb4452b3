/*
 * Drives the store locator the way a user would, under Robolectric and against a StubServer, and
 * checks what the screens show and which intents they start. Before each test the app is
 * cold-started, the server is started on StubServer.PORT, and Home's quick-menu entry "Store
 * Locator" is clicked to reach StoreLocatorActivity. After each test the server is stopped.
 * Searches go through the zip field's Go action. The helpers read the list's rows as strings and
 * poll until the first row starts with the expected store. Tests that sign in or reopen the
 * locator reassign home and locator.
 */
package com.altario.s2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.RecipeDetailsActivityTest;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding stores by zip, city or position, a store's details, set my store, call it, its delivery range, gas stations. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorFragmentTest {

    private StubServer server;
    private Activity home;
    /**
     * Kept as a FragmentActivity so fragment() can reach its support fragment manager.
     */
    private FragmentActivity locator;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Store Locator").performClick();
        locator = (FragmentActivity) AppDriver.follow(home, StoreLocatorActivity.class);
    }

    @After
    public void tearDown() {
        // setUp starts a server on the same fixed port for every test, so this one is stopped
        // here.
        server.stop();
    }

    @Test
    public void aZipCodeListsTheStoresAroundIt() throws Exception {
        // search returns only once the first row starts with "Acme Tribeca", so the count below is
        // read from a filled list.
        search("10013", "Acme Tribeca");
        // the four stores within reach, each once though two store services answer
        assertEquals(stores().toString(), 4, stores().size());
    }

    @Test
    public void aCityAndStateListsTheStoresAroundIt() throws Exception {
        // The only check is inside search, which fails and lists the rows if the first row never
        // starts with "Acme Hoboken".
        search("Hoboken, NJ", "Acme Hoboken");
    }

    @Test
    public void theDevicesPositionListsTheNearestStoresFirst() throws Exception {
        // The position is handed straight to the fragment's location module in place of a location
        // service. The test shares the fragment's package, so it can read that field.
        Location here = new Location("gps");
        here.setLatitude(40.6950);
        here.setLongitude(-73.9930);
        ((GoogleLocationModule) fragment().locationModule).onLocationChanged(here);
        nearest("Acme Brooklyn Heights");
    }

    /** Stores found are kept and listed again when the locator opens anew, one whose service address has a comma among them. */
    @Test
    public void storesFoundAreListedAgainWhenTheLocatorOpensAnew() throws Exception {
        search("11201", "Acme Brooklyn Heights");
        int found = stores().size();
        // The locator is closed only once StoreManager holds as many stores as the list shows, so
        // the count compared after reopening is one that was kept.
        AppDriver.until(() -> StoreManager.getInstance().getAllStores().size() == found);
        locator.finish();
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Store Locator").performClick();
        locator = (FragmentActivity) AppDriver.follow(home, StoreLocatorActivity.class);
        nearest("Acme Brooklyn Heights");
        assertEquals(found, stores().size());
    }

    @Test
    public void aStoreRowOpensItsDetailsAndCallsIt() throws Exception {
        search("10013", "Acme Tribeca");
        Lists.tap(list(), "Acme Tribeca");
        AppDriver.follow(locator, 300);
        // All texts of the details view are joined with bars so that a failing assertion shows
        // everything that was on screen.
        String details = String.join("|", AppDriver.texts(locator.findViewById(R.id.stub_fragment), true));
        assertTrue(details, details.contains("120 Hudson St") && details.contains("212-555-0102") && details.contains("Mon-Sat 8am-10pm"));

        shadowOf((TelephonyManager) locator.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        locator.findViewById(R.id.store_details_phone_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().endsWith("212-555-0102?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted, so the call intent is recorded
        // before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(locator).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:212-555-0102", call.getDataString());
    }

    @Test
    public void setAsMyStoreSelectsItAndGoesHome() throws Exception {
        search("07030", "Acme Hoboken");
        int row = Lists.rows(list()).indexOf(stores().get(0));
        // ListView positions count header views ahead of the adapter's rows, so the header count
        // is added: with one header, row 0 is view 1. The button clicked is that row's
        // set-as-my-store button.
        Lists.view(list(), row + list().getHeaderViewsCount()).findViewById(R.id.storeLocator_setAsMyStore_button).performClick();

        AppDriver.follow(locator, HomeActivity.class);
        assertEquals("Acme Hoboken", StoreManager.getInstance().getSelectedStore().getName());
    }

    @Test
    public void aSignedInUserChecksWhetherTheStoreDeliversToAZip() throws Exception {
        RecipeDetailsActivityTest.signIn();
        // setUp opened Home and the locator before the sign-in, so both are opened again for the
        // signed-in user.
        home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Store Locator").performClick();
        locator = (FragmentActivity) AppDriver.follow(home, StoreLocatorActivity.class);
        search("10001", "Acme Midtown");
        Lists.tap(list(), "Acme Midtown");
        AppDriver.follow(locator, 300);

        // the zip searched for is checked as the details open; then the one the user types
        TextView answer = locator.findViewById(R.id.store_details_delivery_range_response_tv);
        AppDriver.until(() -> answer.getText().length() > 0);
        assertEquals(locator.getString(R.string.storeDetails_deliversToZip), answer.getText().toString());
        EditText zip = locator.findViewById(R.id.store_details_delivery_enter_zipcode_et);
        zip.setText("10002");
        zip.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppDriver.follow(locator, 300);

        assertEquals(locator.getString(R.string.storeDetails_deliversToZip), answer.getText().toString());
        zip.setText("90210");
        zip.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppDriver.follow(locator, 300);

        assertEquals(locator.getString(R.string.storeDetails_notDeliversToZip), answer.getText().toString());
        assertEquals(locator, AppDriver.follow(locator, 0));
    }

    @Test
    public void theGasButtonOpensTheGasStationPage() {
        String url = ConfigurationManager.getInstance().getAppProperty("StoreLocatorGasUrl");
        // The expected page is whatever URL the app configuration holds, and a browser is
        // installed for that URL before the button is clicked.
        AppDriver.installBrowser(url);

        locator.findViewById(R.id.store_locator_gas_station_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = AppDriver.startedOutside();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    private StoreLocatorFragment fragment() {
        // findFragmentByTag gives null when no fragment carries this tag, and the position test
        // would then fail with a NullPointerException.
        return (StoreLocatorFragment) locator.getSupportFragmentManager().findFragmentByTag("StoreLocatorFragment");
    }

    /** Searches for the term as the user does, until the nearest store listed is the one expected. */
    private void search(String term, String nearest) throws Exception {
        EditText field = locator.findViewById(R.id.storeLocator_enterZip_editText);
        field.setText(term);
        // Acts as the keyboard's Go key, since onEditorAction calls the field's editor action
        // listener with IME_ACTION_GO.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        nearest(nearest);
    }

    private void nearest(String store) throws Exception {
        try {
            // startsWith lets a row hold more text after the store's name. The emptiness check
            // comes first so that get(0) cannot throw while the list is still empty.
            AppDriver.until(() -> !stores().isEmpty() && stores().get(0).startsWith(store));
        } catch (AssertionError e) {
            // The AssertionError from AppDriver.until is rethrown with the rows as its message,
            // keeping the caught error as its cause.
            throw new AssertionError(stores().toString(), e);
        }
    }

    private ListView list() {
        return locator.findViewById(R.id.store_locator_list);
    }

    private List<String> stores() {
        return Lists.rows(list());
    }
}
