/*
 * Checks that an ad's app event, a string of key=value pairs joined by "&" and passed straight to
 * the home screen's onAppEvent, opens the screen it names. Setup cold-starts the app, starts the
 * server through the retrying helper, selects store 101 and launches home. A product event must
 * lead to AdLandingPageProductsActivity with two rows starting with brand and name. A recipe event
 * with TargetID 301 must lead to RecipeDetailsActivity showing the recipe's title.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An ad's app event opens its products or its recipe. The ad stand-in serves no
 * ad, so the event is handed to the screen's handler as the ad view hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageProductsActivityTest {

    private StubServer server;
    private P2GSlideMainActivity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = CircularPageViewActivityTest.startServer();
        CircularPageViewActivityTest.selectStore("101");
        // The cast requires the started HomeActivity to be a P2GSlideMainActivity, whose
        // onAppEvent the tests call directly.
        home = (P2GSlideMainActivity) AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        // late answers (images, requests) reach this test's screens, not the next test's
        AppDriver.follow(null, 500);
        // The server is stopped only after the late answers have had their time, so none of them
        // arrive once it is gone.
        server.stop();
    }

    @Test
    public void aProductAdEventListsTheAdsProducts() throws Exception {
        home.onAppEvent("app", "TargetScreen_key=product&acid_key=winter-sale&ad_origin_key=carousel");
        Activity landing = AppDriver.follow(home, AdLandingPageProductsActivity.class);
        ListView list = (ListView) landing.findViewById(R.id.ad_landing_page_list);
        // Rows are read only after the adapter is set and non-empty; reading sooner would find no
        // rows.
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        List<String> rows = CircularPageViewActivityTest.rows(list);
        assertEquals(2, rows.size());
        // rows joins each row's texts with "|", and startsWith leaves room for further texts after
        // brand and name.
        assertTrue(rows.get(0).startsWith("Sea Catch|Atlantic Salmon Fillet|"));
        assertTrue(rows.get(1).startsWith("Olympus|Greek Yogurt|"));
    }

    @Test
    public void aRecipeAdEventOpensTheRecipe() throws Exception {
        home.onAppEvent("app", "TargetScreen_key=recipe&TargetID_key=301");
        Activity recipe = AppDriver.follow(home, RecipeDetailsActivity.class);
        View root = recipe.getWindow().getDecorView();

        AppDriver.until(() -> AppDriver.texts(root, true).contains("Lemon Garlic Chicken"));
    }
}
