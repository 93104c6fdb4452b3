/*
 * Receives a deep link URI, waits for app start-up if it has not finished, and then sends the user
 * to the screen the link names. The link is parsed into a target and its requirements, and
 * buildBackStack turns them into a stack of intents. The prerequisites then decide how the store
 * and sign-in requirements are handled. Store lookup and the dialogs run asynchronously and all
 * end in deliverResult, which hands a stack to the HandlerCallback; that callback launches it and
 * finishes this activity. Whether storeManager or signInManager holds a task stack builder decides
 * between launching the full stack and launching a single alert intent.
 */
package com.altario.util.deeplinking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.access.webservice.WebServiceManager;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ClippedCouponsActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.MyMixxActivity;
import com.altario.p2g.activities.ReceiptListingActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkHandler extends Activity {

    /**
     * Only created when start-up is still running; onDestroy uses a non-null startUpReceiver as
     * the sign that all three were registered.
     */
    BroadcastReceiver startUpReceiver;
    BroadcastReceiver configReceiver;
    BroadcastReceiver dataReceiver;
    /**
     * None of these fields is assigned in this class; the inject(this) call in onCreate must fill
     * them before any routing happens.
     */
    ConfigurationManager configManager;
    DeepLinkParser parser;
    SignInManager signInManager;
    StoreManager storeManager;
    CartManager cartManager;
    PaymentManager paymentManager;
    RecipesManager recipesManager;
    TargetPrerequisites prerequisites;

    /**
     * The URI travels as the intent data, which is where loadDeepLink reads it back with
     * getIntent().getData().
     */
    public static Intent createIntent(final Context context, final Uri uri) {
        Intent intent = new Intent(context, DeepLinkHandler.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because loadDeepLink may run straight away and needs the
        // managers.
        MWGApp.getAppComponent().inject(this);

        // When start-up is already done the link is routed immediately and no layout is shown.
        // Otherwise the launch screen is shown and routing waits for a broadcast.
        if (StartUpManager.getInstance().isStartUpComplete()) {
            StartUpManager.getInstance().setActivity(this);
            loadDeepLink();
        } else {
            ((MWGApp) DataUtils.getAppContext()).setInitialized(false);
            IntentFilter startUpFilter = new IntentFilter(
                    BusinessConstants.STARTUP_BROADCAST);
            IntentFilter configFilter = new IntentFilter(
                    BusinessConstants.CONFIG_BROADCAST);
            IntentFilter dataFilter = new IntentFilter(
                    BusinessConstants.DATA_BROADCAST);

            // All three receivers behave the same way, so whichever broadcast arrives first
            // triggers routing.
            startUpReceiver = createReceiver();
            configReceiver = createReceiver();
            dataReceiver = createReceiver();

            // The receivers are registered before setActivity() is called so that a broadcast sent while
            // starting up is not missed.
            registerReceiver(startUpReceiver, startUpFilter);
            registerReceiver(configReceiver, configFilter);
            registerReceiver(dataReceiver, dataFilter);

            StartUpManager.getInstance().setActivity(this);
            setContentView(R.layout.common_launch_screen);
        }
    }

    @Override
    protected void onDestroy() {
        if (startUpReceiver != null) {
            ActivityUtil.unregisterReceiver(DeepLinkHandler.this, startUpReceiver);
            ActivityUtil.unregisterReceiver(DeepLinkHandler.this, configReceiver);
            ActivityUtil.unregisterReceiver(DeepLinkHandler.this, dataReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first receiver to fire unregisters all three, so a later start-up, config or
                // data broadcast does not call loadDeepLink a second time.
                ActivityUtil.unregisterReceiver(DeepLinkHandler.this, startUpReceiver);
                ActivityUtil.unregisterReceiver(DeepLinkHandler.this, configReceiver);
                ActivityUtil.unregisterReceiver(DeepLinkHandler.this, dataReceiver);
                // progress_dialog comes from the common_launch_screen layout, which is set only on
                // the path that registers these receivers.
                findViewById(R.id.progress_dialog).setVisibility(View.GONE);
                loadDeepLink();
            }
        };
    }

    /**
     * Handles the deeplink once the launch start-up work is complete
     */
    final void loadDeepLink() {
        final HandlerCallback callback = new HandlerCallback() {
            @Override
            public void onSuccess(TaskStackBuilder builder) {
                // editIntentAt returns the top intent of the stack, the screen the user lands on,
                // so the flag is added before the activities start.
                Intent finalIntent = builder.editIntentAt(builder.getIntentCount() - 1);
                finalIntent.putExtra("fromDeeplink", true);
                builder.startActivities();
                // Finishing removes this handler, so pressing back from the launched screens never
                // returns to it.
                finish();
            }

            @Override
            public void onError(Exception e) {
                Log.e("", e.getMessage(), e);
                // Any failure falls back to the home screen rather than leaving the user on the
                // launch screen.
                startActivity(new Intent(DeepLinkHandler.this, HomeActivity.class));
                finish();
            }
        };

        // Only exceptions thrown synchronously, such as parse or number-format errors while
        // building the stack, are caught here. Failures inside the asynchronous store callbacks
        // report through onError themselves.
        try {
            route(getIntent().getData(), callback);
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    private void route(final Uri uri, final HandlerCallback callback) {
        final ParsedLink link = parser.parseLink(uri);
        logDeepLink(uri, link.getTarget());
        TaskStackBuilder builder = buildBackStack(link.getTarget(), link.getRequirements());
        // This is the top intent, the target screen. If buildBackStack added no intents, the index
        // is -1 and the exception that follows reaches loadDeepLink's catch, which opens
        // HomeActivity.
        final Intent intent = builder.getIntents()[builder.getIntentCount() - 1];

        // The map holds only the requirements that need an action, so a missing STORE_ID key means
        // no store handling is needed.
        final Map<Requirement, TargetPrerequisites.Action> params = prerequisites.determineActions(link.getTarget(), link.getRequirements());

        if (!params.containsKey(Requirement.STORE_ID)) {
            deliverResult(callback, builder, intent, params);
        } else if (params.get(Requirement.STORE_ID) == TargetPrerequisites.Action.GET_FROM_USER) {
            // Giving the builder to storeManager makes its task stack builder non-null.
            // deliverResult then launches only the store-selection alert instead of the target
            // stack.
            storeManager.setTaskStackBuilder(builder);
            deliverResult(callback, builder,
                          HomeActivity.createAlertIntent(DeepLinkHandler.this, getString(R.string.selectStoreAlert_generic), StoreLocatorActivity.createIntent(this, null)), params);
        } else {
            // The raw store id from the link is used here, while the map only says what to do with
            // it.
            String storeId = link.getRequirements().get(Requirement.STORE_ID);
            storeManager.loadStoreDetails(storeId, new StoreDetailsDelegate() {
                @Override
                public void onStoreDetailsRetrieved(final Store store) {
                    TargetPrerequisites.Action action = params.get(Requirement.STORE_ID);

                    // An action that needs the store is chosen only after the store details load,
                    // because the dialog shows the store's name.
                    switch (action) {
                    case ASK_USER_FOR_PERMISSION_TO_CHANGE:

                        // The dialog cannot be cancelled, so the flow always continues through one
                        // of its two buttons. Only Yes switches the store, and both go on to
                        // deliver the target stack.
                        new AlertDialog.Builder(DeepLinkHandler.this)
                        .setMessage(String.format(getString(R.string.deepLink_changeStoreQuestion), store.getName()))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.deepLink_changeStoreOptionYes),
                                           new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                switchStore(store);
                                deliverResult(callback, builder, intent, params);
                            }
                        })
                        .setNegativeButton(getString(R.string.deepLink_changeStoreOptionNo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deliverResult(callback, builder, intent, params);
                            }
                        }).show();

                        break;

                    case SET_NEW_VALUE_SILENTLY:
                        switchStore(store);
                        deliverResult(callback, builder, intent, params);
                        break;

                    // Any other action continues to the target without changing the selected
                    // store.
                    default:
                        deliverResult(callback, builder, intent, params);
                        break;
                    }
                }

                @Override
                public void onStoreDetailsError() {
                    // When there is no network the user can retry, which runs the whole route
                    // again, including parsing and logging the link a second time.
                    if (!WebServiceManager.isNetworkAvailable()) {
                        new AlertDialog.Builder(DeepLinkHandler.this).
                        setMessage(R.string.message_connectionError).
                        setCancelable(false).
                        setPositiveButton(R.string.alert_retry,
                                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                route(uri, callback);
                            }
                        }).setNegativeButton(R.string.alert_cancel,
                                             new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.onError(new Exception("Unable to get store, user canceled retry"));
                            }
                        }).show();
                    } else {
                        // With the network available, a failed lookup is treated as a bad store id
                        // and the user is sent home.
                        callback.onError(new Exception("Store id was invalid"));
                    }
                }
            });
        }
    }

    final void deliverResult(HandlerCallback callback, TaskStackBuilder builder, Intent intent, Map<Requirement, TargetPrerequisites.Action> params) {
        // Only the presence of the SIGNED_IN key matters here; its action value is not checked.
        // The target intent is replaced by a home alert that leads to authentication, and
        // signInManager keeps the builder.
        if (params.containsKey(Requirement.SIGNED_IN) && !signInManager.hasUserEmail()) {
            signInManager.setTaskStackBuilder(builder);
            Intent auth = AuthenticationActivity.createIntent(DeepLinkHandler.this, null, null);
            intent = HomeActivity.createAlertIntent(DeepLinkHandler.this, getString(R.string.signInAlert_generic), auth);
        }

        // Example: if neither manager holds a builder, the full back stack is launched. If sign-in
        // was required, signInManager now holds one, so a one-intent stack containing just the
        // alert is launched.
        if ((storeManager.getTaskStackBuilder() == null && signInManager.getTaskStackBuilder() == null)) {
            callback.onSuccess(builder);
        } else {
            callback.onSuccess(TaskStackBuilder.create(this).addNextIntent(intent));
        }
    }

    private TaskStackBuilder buildBackStack(Target target, Map<Requirement, String> requirements) {
        // One bundle is shared by the case that runs. The recursive fallbacks build their own
        // bundle and stack, which replace this one.
        Bundle bundle = new Bundle();
        TaskStackBuilder stack = TaskStackBuilder.create(this);
        switch (target) {
        case HOME:
            // addNextIntentWithParentStack also adds the parent activities declared for the
            // target, so back navigation walks up that chain.
            stack.addNextIntentWithParentStack(createActivityIntent(this, HomeActivity.class, null));
            break;

        case REGISTRATION:
        case SIGN_IN_LANDING:
            // A user who is already signed in is sent home with a message instead. The message
            // includes the stored first name, or uses the generic text when that name is blank.
            if (signInManager.hasUserEmail()) {
                String firstName = DataUtils.getAppPreferences().getString("UserFirstName", "");
                stack.addNextIntentWithParentStack(HomeActivity.createIntent(this, DataUtils.isBlank(firstName) ?
                                                           getString(R.string.deepLink_alreadySignedInWithoutFirstName) : String
                                                           .format(getString(R.string.deepLink_alreadySignedInWithFirstName), firstName)));
            } else {
                // REGISTRATION opens authentication on its Register option. SIGN_IN_LANDING passes
                // null and gets the activity's default.
                stack.addNextIntentWithParentStack(AuthenticationActivity.createIntent(this, target == Target.REGISTRATION ? AuthenticationActivity.OpenTo.Register : null, null));
            }
            break;

        case STORE_LOCATOR:
            stack.addNextIntentWithParentStack(StoreLocatorActivity.createIntent(this, null));
            break;

        case CIRCULAR_LANDING:
            stack.addNextIntentWithParentStack(createActivityIntent(this, CircularPageViewActivity.class, null));
            break;

        case CIRCULAR_FULLSCREEN:
            bundle.putString("KEY_PRESELECTED_CIRCULAR_ID", requirements.get(Requirement.CIRCULAR_ID));
            // The page number is added only when it parses as an integer; otherwise the circular
            // opens without a preselected page.
            if (DataUtils.allAreIntegers(new String[]{requirements.get(Requirement.CIRCULAR_PAGE)})) {
                bundle.putInt("circularPageNumber", Integer.parseInt(requirements.get(Requirement.CIRCULAR_PAGE)));
            }
            stack.addNextIntentWithParentStack(createActivityIntent(this, CircularPageViewActivity.class, bundle));

            break;

        case RECIPE_LANDING:
            bundle.putInt("SCREEN_ID", 1);
            stack.addNextIntentWithParentStack(createActivityIntent(this, RecipesCategoriesActivity.class, bundle));
            break;

        case RECIPE_CATEGORY_LISTING:
            if (requirements.containsKey(Requirement.RECIPE_CATEGORY_ID)) {
                // The requirement holds a JSON array of two ids. For ["12","34"], 12 goes to the
                // category screen and 34 to the recipe list. If that key is absent, the stack
                // stays empty.
                List<String> ids = new Gson().fromJson(requirements.get(Requirement.RECIPE_CATEGORY_ID), new TypeToken<List<String>>() {
                }.getType());
                // Anything other than exactly two long-parsable ids falls back to the recipe
                // landing stack.
                if (ids.size() != 2 || !DataUtils.allAreLongs(ids.get(0), ids.get(1))) {
                    stack = buildBackStack(Target.RECIPE_LANDING, requirements);
                } else {
                    stack = addRecipeStack(stack, ids);
                }
            }

            break;

        case RECIPE_DETAIL:
            List<String> recipeIds = new Gson().fromJson(requirements.get(Requirement.RECIPE_CATEGORY_ID), new TypeToken<List<String>>() {
            }.getType());
            // Recipe details also need the recipe id to parse as a long; otherwise the link falls
            // back to the recipe landing.
            if (recipeIds.size() != 2 || !DataUtils.allAreLongs(recipeIds.get(0), recipeIds.get(1), requirements.get(Requirement.RECIPE_ID))) {
                stack = buildBackStack(Target.RECIPE_LANDING, requirements);
            } else {
                stack = addRecipeStack(stack, recipeIds);
                bundle.putLong("recipeId", Long.parseLong(requirements.get(Requirement.RECIPE_ID)));
                // A plain addNextIntent is used because addRecipeStack has already added the whole
                // parent chain.
                stack.addNextIntent(createActivityIntent(this, RecipeDetailsActivity.class, bundle));
            }

            break;

        case SHOPPING_LIST:
            stack.addNextIntentWithParentStack(createActivityIntent(this, ShoppingListActivity.class, null));
            break;

        case MY_MIXX:
            stack.addNextIntentWithParentStack(createActivityIntent(this, MyMixxActivity.class, null));
            break;

        case RECEIPTS_LISTING:
            stack.addNextIntentWithParentStack(createActivityIntent(this, ReceiptListingActivity.class, null));
            break;

        case COUPON_LISTING:
            stack.addNextIntentWithParentStack(createActivityIntent(this, CouponListingActivity.class, null));
            break;

        case COUPON_DETAIL:
            bundle.putString("KEY_COUPON_ID", requirements.get(Requirement.COUPON_ID));
            stack.addNextIntentWithParentStack(createActivityIntent(this, CouponsDetailActivity.class, bundle));
            break;

        case CLIPPED_COUPONS:
            stack.addNextIntentWithParentStack(createActivityIntent(this, ClippedCouponsActivity.class, null));
            break;

        case GAS_STATION:
            // The browser page opens only when the app property is configured; otherwise the link
            // falls back to home.
            if (configManager.isAppPropertySet("SummaryRewardsGasUrl")) {
                bundle.putSerializable("browser.Page", BrowserEnum.SUMMARY_REWARDS_GAS_URL);
                stack.addNextIntentWithParentStack(createActivityIntent(this, BrowserActivity.class, bundle));
            } else {
                stack.addNextIntentWithParentStack(createActivityIntent(this, HomeActivity.class, null));
            }

            break;

        case BLOG:
            if (configManager.isAppPropertySet("MediaBlogURL")) {
                bundle.putSerializable("browser.Page", BrowserEnum.MARKET_MIXX);
                stack.addNextIntentWithParentStack(createActivityIntent(this, BrowserActivity.class, bundle));
            } else {
                stack.addNextIntentWithParentStack(createActivityIntent(this, HomeActivity.class, null));
            }

            break;
        }
        return stack;
    }

    /**
     * Builds the recipe chain explicitly, with no parent stack: home, recipe landing, the category
     * from ids[0], then the recipe list for ids[1]. The ids must already be checked as longs, or
     * Long.parseLong throws.
     */
    private TaskStackBuilder addRecipeStack(TaskStackBuilder stack, List<String> ids) {
        stack.addNextIntent(new Intent(this, HomeActivity.class));

        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 1);
        stack.addNextIntent(createActivityIntent(this, RecipesCategoriesActivity.class, bundle));

        bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 2);
        bundle.putLong("recipeCategoryId", Long.parseLong(ids.get(0)));
        stack.addNextIntent(createActivityIntent(this, RecipesCategoriesActivity.class, bundle));

        bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 5);
        bundle.putLong("recipeCategoryId", Long.parseLong(ids.get(1)));
        bundle.putBoolean("fromDeeplink", true);
        stack.addNextIntent(createActivityIntent(this, RecipesListActivity.class, bundle));

        // The fetch is asynchronous, and the stack is returned before it completes. On success it
        // selects the first category, and an error leaves it unset.
        recipesManager.fetchCategories(new RecipeCategoriesRetrieveDelegate() {
            @Override
            public void onItemsRetrieved() {
                long thisId = Long.parseLong(ids.get(0));
                // The loop does not stop at a match, so if ids repeat, the last matching category
                // wins.
                for (RecipeCategory recipeCategory : recipesManager.getCategories()) {
                    if (recipeCategory.getCategoryId() == thisId) {
                        recipesManager.setFirstCategory(recipeCategory);
                    }
                }
            }

            @Override
            public void onRecipeCategoriesError() {

            }
        });

        return stack;
    }

    /**
     * Extras are copied only when a bundle is given, so callers may pass null.
     */
    private Intent createActivityIntent(Context context, Class<? extends Activity> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    final void switchStore(Store store) {
        //The user is being moved to a new store,
        //so clear their cart and previous payment
        //selections.
        cartManager.clearCart();
        // The cart, cached preferences and payment selections are cleared before the new store is
        // set. That way nothing tied to the old store survives the switch.
        ActivityUtil.clearCachedPreferences(DeepLinkHandler.this);

        paymentManager.setPayment((Payment) null);
        paymentManager.setArchivedPayments(null);
        paymentManager.setRecurringPayments(null);

        //Set and load the selected store
        storeManager.setSelectedStore(store);

        // The store is refreshed only for signed-in users; others just get the new selection.
        if (signInManager.hasUserEmail()) {
            storeManager.refreshSelectedStore();
        }
    }

    /**
     * Every logging step sits in one try block, so a logging failure is printed and never stops
     * routing.
     */
    private void logDeepLink(final Uri uri, final Target target) {
        try {
            // The logger is configured from the current configuration before use, because this can
            // run before anything else has configured it.
            LoggerUtils.getInstance(getApplicationContext()).configure(ConfigurationManager.getInstance().toMap());
            // Ampersands in the URL are escaped before it is embedded in the tagged log message.
            Logger.getInstance().logInfo(LoggerEventId.DEEPLINK_RECEIVED, "<DeepLinkURL>" + DataUtils.escapeCharacter(uri.toString(), '&') + "</DeepLinkURL>");
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Deep Links");
                    put("KeyEventAction", target.getLabel());
                    put("KeyEventLabel", uri.toString());
                    put("KeyEventValue", -1);
                }});
            TuneLogger.trackUriEvent(DataUtils.getAppPreferences().getString("UserFSN", ""), uri, target.getLabel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes routing. onSuccess receives the stack to launch, and onError sends the user to the
     * home screen.
     */
    interface HandlerCallback {
        void onSuccess(TaskStackBuilder builder);

        void onError(Exception e);
    }
}
