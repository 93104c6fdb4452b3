package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The seed shopper ann@example.com as the shop's screen tests drive the app: signed in, then in the shop. */
public final class Shopper {

    static final String USER = "6f1c2a3e-0000-4000-8000-000000000001";

    private final StubServer server;
    private final String token;
    /** Ann's shop at her store, Acme Midtown (pseudo store 1101). */
    final String shop;

    public Shopper(StubServer server) {
        this.server = server;
        token = server.newToken(USER);
        shop = server.base() + "/shop/users/" + USER + "/stores/1101";
    }

    /** Signs ann in as SignInFragment does (account, then the shop's session token), in an earlier run, and starts the app again to its home. */
    static Activity signedInHome() throws Exception {
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        AppDriver.until(() -> signedIn[0]);
        final boolean[] authorized = new boolean[1];
        VolleyWebServiceManager.getInstance().loginWithCredentials(new AuthorizationTokenPOSTDelegate() {
            @Override public void onTokenPosted(Boolean success) { authorized[0] = true; }
            @Override public void onTokenPostError(Boolean error, ErrorMessage errorMessage) { }
        }, "ann@example.com", "secret1", false);
        AppDriver.until(() -> authorized[0]);
        AppDriver.coldStart();
        return AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
    }

    /** Signed in at home, taps "Shop Online" in the drawer, answers Yes to the entry alert and waits for the cart summary. */
    public static S2GFeaturedActivity enterShop() throws Exception {
        return enterShop(signedInHome());
    }

    /** From the home screen, taps "Shop Online" in the drawer, answers Yes to the entry alert and waits for the cart summary. */
    static S2GFeaturedActivity enterShop(Activity home) throws Exception {
        row(home.findViewById(R.id.menu_container), "Shop Online").performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        S2GFeaturedActivity shop = (S2GFeaturedActivity) AppDriver.follow(home, S2GFeaturedActivity.class);
        AppDriver.until(() -> com.altario.s2g.business.CartManager.getInstance().getCart().getSummary() != null);
        return shop;
    }

    /**
     * Follows the app from the screen to the target screen, pausing the screen when it starts the
     * next one, as Android does (AppDriver leaves the earlier screens resumed).
     */
    static <T extends Activity> T moveOn(Activity from, Class<T> target) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        return target.cast(AppDriver.follow(from, target));
    }

    /** The clickable view under root that holds the text. */
    static View row(View root, String text) {
        if (!(root instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners() && AppDriver.texts(child, false).contains(text)) return child;
            View found = row(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Places an order of one of the product for tomorrow's first pickup slot, as the shop's checkout does; returns its id. */
    String placeOrder(String itemKey) throws Exception {
        send("POST", "/cart", "{\"ItemKey\":\"" + itemKey + "\",\"Quantity\":1}", 201);
        send("PUT", "/checkout", null, 200);
        String slot = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) + "0";
        send("PUT", "/checkout/fulfillment", "{\"TimeslotId\":\"" + slot + "\",\"FulfillmentType\":\"pickup\"}", 200);
        String id = send("POST", "/checkout/order", null, 201).replaceAll("(?s).*?\"Id\":\"([^\"]+)\".*", "$1");
        send("DELETE", "/orders/" + id, null, 204);
        return id;
    }

    /** A request of ann's shop session straight to the stand-in server, to set up or read its state. */
    public String send(String method, String path, String body, int status) throws Exception {
        String url = path.startsWith("http") ? path : shop + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", token);
        connection.setRequestProperty("Accept", "application/json");
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(url, status, connection.getResponseCode());
        if (status == 204) return "";
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
