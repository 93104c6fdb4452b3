/*
 * Handles incoming deep-link URIs without showing any screen of its own, then finishes itself.
 * When deep linking is enabled in configuration, parsePathSegments turns the URI path into
 * key/value pairs and buildIntent chooses the target activity from the first segment, filling a
 * Bundle with the IDs found. launchDeepLink then sets the store and starts the target in a fresh
 * task, after which the link is logged. An unrecognised type, or a category link without a numeric
 * ID, yields no Intent, and nothing is launched.
 */
package com.altario.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.util.DataUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();
        if (intent != null && intent.getData() != null) {
            // The property must be the string "true", in any case, to enable routing; otherwise
            // the link is dropped.
            if (Boolean.parseBoolean(ConfigurationManager.getInstance().getAppProperty("DeepLinkingEnabled"))) {
                Uri uri = intent.getData();
                routeUri(uri);

                // Logged after routing, so a logging failure cannot stop the launch.
                logDeepLinkReceived(intent);
            }
        }

        // Finishes in every case, whether or not a link was launched.
        this.finish();
    }

    public void routeUri(Uri uri) {
        Map<String, String> segments = parsePathSegments(uri);
        // The URI path also serves as the notification ID passed to every target screen.
        launchDeepLink(segments, uri.getPath());
    }

    /**
     * The first segment is stored as "type", and each segment at an even index becomes the key for
     * the segment after it. For /product/123/circular/45 this gives type=product, product=123 and
     * circular=45. A trailing segment without a partner gets no entry, and an empty path gives an
     * empty map.
     */
    private Map<String, String> parsePathSegments(Uri uri) {
        HashMap<String, String> map = new HashMap<String, String>();
        List<String> pathSegments = uri.getPathSegments();
        if (!pathSegments.isEmpty()) {
            map.put("type", pathSegments.get(0));
            for (int i = 0; i + 1 < pathSegments.size(); i++)
                if (i % 2 == 0)
                    map.put(pathSegments.get(i), pathSegments.get(i + 1));
        }

        return map;
    }

    public void launchDeepLink(Map<String,String> segments, String notificationId) {
        Intent intent = buildIntent(this, segments, notificationId);
        if (intent == null) {
            return;
        }
        intent.putExtra("fromDeeplink", true);

        String storeId;
        // A store segment in the link wins over the configured default; with neither, the
        // proximity store is left unchanged.
        if(segments.get("store") != null){
            storeId = segments.get("store");
        } else {
            storeId = ConfigurationManager.getInstance().getAppProperty("DefaultStoreId");
        }
        if(storeId != null){
            DataUtils.setProximityStoreId(storeId);
        }
        // Together these flags clear the existing task and start the target as the root of a new
        // one, so Back does not return to screens that were open before the link.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A blank type opens the home screen and an unknown type returns null. Every ID goes into one
     * Bundle, which is merged into the Intent at the end together with CLEAR_TOP and the deep-link
     * notification type.
     */
    public Intent buildIntent(Context context, Map<String,String> segments, String notificationId) {
        Intent i = null;
        Bundle b = new Bundle();

        String type = segments.get("type");

        if (DataUtils.isBlank(type)){
            i = new Intent(context, HomeActivity.class);
            b.putString("notificationID", notificationId);
            b.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
        }
        else {
            switch (type) {
                case "product":
                    i = new Intent(context, ProductDetailsActivity.class);
                    b.putString("circularId", segments.get("circular"));
                    b.putString("itemId", segments.get("product"));
                    b.putString("notificationID", notificationId);
                    b.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
                    break;

                case "category":
                    i = new Intent(context, CircularPageViewActivity.class);
                    b.putString("notificationID", notificationId);
                    b.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
                    // Requires a numeric category segment; a missing or non-numeric value
                    // launches nothing.
                    Long categoryId = parseLongOrNull(segments.get("category"));
                    if (categoryId != null)
                        b.putLong("categoryId", categoryId);
                    else i = null;
                    break;

                case "coupon":
                    i = new Intent(context, CouponListingActivity.class);
                    b.putString("couponId", segments.get("coupon"));
                    b.putString("notificationID", notificationId);
                    b.putBoolean("fromScreen", true);
                    break;

                case "circular":
                    i = new Intent(context, CircularPageViewActivity.class);
                    b.putString("notificationID", notificationId);

                    if(segments.get("circular") != null)
                    b.putString("circularId", segments.get("circular"));
                    else b.putString("circularId", null);

                    if(segments.get("page") != null)
                        b.putInt("circularPageNumber", DataUtils.parseIntSafe(segments.get("page")));
                    break;

                case "ad":
                    i = new Intent(context, AdLandingPageProductsActivity.class);
                    b.putString("notificationID", notificationId);
                    b.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
                    // This ID goes straight on the Intent instead of the Bundle; both end up as
                    // extras of the same Intent.
                    i.putExtra("acid_key", segments.get("ad"));
                    break;

                case "recipe-category":
                    // A numeric category opens that category's recipe list; a missing or
                    // non-numeric one opens the categories screen instead.
                    Long recipeCategoryId = parseLongOrNull(segments.get("recipe-category"));
                    if(recipeCategoryId != null) {
                        i = new Intent(context, RecipesListActivity.class);
                        b.putInt("SCREEN_ID", 5);
                        b.putLong("recipeCategoryId", recipeCategoryId);
                    }
                    else{
                        i = new Intent(context, RecipesCategoriesActivity.class);
                        b.putInt("SCREEN_ID", 1);
                    }
                    b.putBoolean("fromScreen", true);
                    b.putString("notificationID", notificationId);
                    break;

                case "recipe":
                    // A numeric recipe ID opens its details, while a non-numeric or missing one
                    // opens the categories screen.
                    if(segments.get("recipe") != null) {
                        b.putString("notificationID", notificationId);
                        try {
                            b.putLong("recipeId", Long.parseLong(segments.get("recipe")));
                            i = new Intent(context, RecipeDetailsActivity.class);
                            // Leaves the switch at once, skipping the fallback in the catch block.
                            break;
                        } catch (NumberFormatException e) {
                            b.putInt("SCREEN_ID", 1);
                            i = new Intent(context, RecipesCategoriesActivity.class);
                            i.putExtra("fromScreen", RecipeDetailsEnum.DEEP_LINK);
                            e.printStackTrace();
                        }
                    }
                    else{
                        i = new Intent(context, RecipesCategoriesActivity.class);
                        b.putInt("SCREEN_ID", 1);
                        b.putString("notificationID", notificationId);
                    }
                    break;

                // An unknown type leaves i null, so launchDeepLink starts nothing.
                default:
                    break;
            }
        }

        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            b.putSerializable("typeNotification",
                    TypeNotificationEnum.DEEP_LINK);
            i.putExtras(b);

        }
        return i;
    }

    /**
     * Returns null for a null or non-numeric value, since Long.parseLong throws
     * NumberFormatException in both cases.
     */
    private static Long parseLongOrNull(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Configures the logger from the app configuration, then records an info event with the link
     * wrapped in DeepLinkURL tags and an analytics event. Any exception is caught and printed, so
     * logging cannot affect the caller.
     */
    private void logDeepLinkReceived(final Intent intent){
        try {
            LoggerUtils.getInstance(getApplicationContext()).configure(ConfigurationManager.getInstance().toMap());
            Logger.getInstance().logInfo(LoggerEventId.DEEPLINK_RECEIVED,
                    "<DeepLinkURL>" + intent.getData().toString() + "</DeepLinkURL>");
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                {
                    this.put("KeyEventCategory", "Deep Links");
                    this.put("KeyEventAction", "deeplink received");
                    this.put("KeyEventLabel", intent.getData().toString());
                    this.put("KeyEventValue", -1);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
