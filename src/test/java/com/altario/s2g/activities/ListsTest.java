package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static final String USER = "6f1c2a3e-0000-4000-8000-000000000001";

    private StubServer server;
    private String token;
    private String shop;

    @Before
    public void startShopSession() throws Exception {
        AppDriver.coldStart();
        // the app starts at its launcher screen, which also ends the fresh start's redirect to it
        Robolectric.buildActivity(SplashActivity.class).create();
        // the app starts at its launcher screen, which also ends the fresh start's redirect to it
        Robolectric.buildActivity(SplashActivity.class).create();
        server = StubServer.start(0);
        token = server.newToken(USER);
        shop = server.base() + "/shop/users/" + USER + "/stores/1101";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("service.urls", Context.MODE_PRIVATE).edit().putString("list.lists", shop + "/lists").commit();
        app.getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE).edit().putString("authorization.token", token).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Job 70: My lists shows the saved lists; choosing one lists that list's products. */
    @Test
    public void aSavedListOpensItsProducts() throws Exception {
        String created = post(shop + "/lists", "{\"Name\":\"Weekly\"}");
        String id = created.replaceAll(".*\"Id\":\"([^\"]+)\".*", "$1");

        Lists lists = Robolectric.buildActivity(Lists.class).setup().get();
        ListView view = (ListView) lists.findViewById(R.id.my_lists_list);
        long end = System.currentTimeMillis() + 15000;
        while (view.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, view.getAdapter().getCount());

        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(ProductListing.class.getName(), next.getComponent().getClassName());
        assertEquals("MyLists", next.getStringExtra("ActivityContent"));
        assertEquals("Weekly", next.getStringExtra("MyListName"));
        assertTrue(next.getStringExtra("Url"), next.getStringExtra("Url").endsWith("/lists/" + id));
    }

    private String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", token);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
