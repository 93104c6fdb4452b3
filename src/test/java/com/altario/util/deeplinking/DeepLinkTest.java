/*
 * Opens the app through link intents under Robolectric and checks which activities start and what
 * they show. A StubServer is started before each test and stopped after it. Web-site links are
 * expected to build a back stack or land on Home. The app's own scheme links lead on from
 * DeepLinker only when the DeepLinkingEnabled property is "true". untilShown polls an activity's
 * window until a given text appears.
 */
package com.altario.util.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.activities.DeepLinker;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivityTest;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Links to the retailer's web site, and the app's own legacy path links. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads every text under the window's decor view on each poll, so a text shown by any view of
     * the activity counts.
     */
    private static void untilShown(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        AppDriver.until(() -> AppDriver.texts(root, true).contains(text));
    }

    @Test
    public void webSiteLinksOpenTheirScreensAfterTheStart() throws Exception {
        AppDriver.start(AppDriver.linkIntent("https://www.acmemarkets.example/stores"), StoreLocatorActivity.class);

        // the link's back stack: Home, the recipe categories, the category, then its recipe list on top
        AppDriver.launch(AppDriver.linkIntent("https://www.acmemarkets.example/recipes/categories/10/Dinner/11/Chicken"));
        List<String> stack = new ArrayList<>();
        Intent top = null;
        // Each intent taken goes to the front of the list, and the first one taken is kept as top.
        // The assertion below therefore expects the recipe list to be taken first and Home last.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            stack.add(0, i.getComponent().getShortClassName());
            if (top == null) top = i;
        }
        assertEquals(Arrays.asList("com.altario.p2g.activities.HomeActivity", "com.altario.p2g.activities.RecipesCategoriesActivity",
                "com.altario.p2g.activities.RecipesCategoriesActivity", "com.altario.p2g.activities.RecipesListActivity"), stack);
        // getLongExtra defaults to 0, so a missing extra fails. The 11 is the id just before
        // "Chicken" in the link's path.
        assertEquals(11, top.getLongExtra("recipeCategoryId", 0));
        untilShown(AppDriver.launch(top), "Lemon Garlic Chicken");
    }

    @Test
    public void aSignInLinkTakesASignedInUserHomeAsAlreadySignedIn() throws Exception {
        RecipeDetailsActivityTest.signIn();
        Activity home = AppDriver.start(AppDriver.linkIntent("https://www.acmemarkets.example/user/authenticate"), 300);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("You are already signed in, Ann.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void legacyPathLinksOpenTheirScreenOnlyWhenEnabled() throws Exception {
        ConfigurationManager.getInstance().setAppProperty("DeepLinkingEnabled", "false");
        // With the property "false", the link screen is what opens, and the null from
        // getNextStartedActivity shows that nothing further was started.
        Activity ignored = AppDriver.launch(AppDriver.linkIntent("acmecircular://app/recipe/301"));
        assertEquals(DeepLinker.class, ignored.getClass());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ConfigurationManager.getInstance().setAppProperty("DeepLinkingEnabled", "true");
        Activity recipe = AppDriver.start(AppDriver.linkIntent("acmecircular://app/recipe/301"), RecipeDetailsActivity.class);
        untilShown(recipe, "Lemon Garlic Chicken");

        Activity circular = AppDriver.start(AppDriver.linkIntent("acmecircular://app/circular/5501/page/2/store/101"),
                CircularPageViewActivity.class);
        // The handle is looked up inside the condition because it may not exist yet, and the null
        // check keeps texts from being given a missing view.
        AppDriver.until(() -> circular.findViewById(R.id.handle_pull_page_number) != null
                && AppDriver.texts(circular.findViewById(R.id.handle_pull_page_number), true).toString().contains(" items on this page"));
        // Page 2 comes from the link's page segment, and the handle shows the page and its item
        // count as a single text.
        assertEquals(Arrays.asList("Page 2 of 3 3 items on this page"), AppDriver.texts(circular.findViewById(R.id.handle_pull_page_number), true));
    }

    /** A category link whose id is not a number opens nothing; the link screen just closes. */
    @Test
    public void aCategoryLinkWithoutANumberOpensNothing() throws Exception {
        ConfigurationManager.getInstance().setAppProperty("DeepLinkingEnabled", "true");
        Activity linker = AppDriver.launch(AppDriver.linkIntent("acmecircular://app/category/abc"));
        // The link screen is finishing, and nothing was started after it.
        assertTrue(linker.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
