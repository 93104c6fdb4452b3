/*
 * Creates Google Mobile Ads publisher views, fills their requests with targeting values, and turns
 * their app events into navigation. createAdView returns a hidden view that becomes visible on
 * load; on failure it calls loadRetryAd, which requests again through buildAdRequest while the
 * static requestCount allows. loadAd starts the first request. buildAdRequest collects retailer
 * and app properties from ConfigurationManager and user values from the app preferences into one
 * extras bundle. handleAdClick parses a key=value journey string, picks a target screen, and then
 * either logs the load and opens the landing page or shows an error.
 */
package com.altario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper that creates DFP ad views, builds their targeted requests and handles their app events.
 */
public class AdViewHelper {

    /**
     * Separates key=value pairs in the journey string handed to handleAdClick.
     */
    private static final String QUERY_PARAM_DELIMITER = "&";

    private static final String QUERY_PARAM_KEY_VALUE_DELIMITER = "=";

    /**
     * Read once per helper instance; supplies the shop flag, user ids and zip code used for
     * targeting.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();

    /**
     * Static, so every helper and ad view shares one retry budget. createAdView resets it to zero,
     * which also refills the budget of any view created earlier.
     */
    private static int requestCount = 0;

    /**
     * Creates a hidden ad view for the given Context; it is shown once an ad is loaded and a failed load is retried.
     *
     * @param context The activity that will be the parent of this adView.
     * @param params  The ad parameters specific to the ad placement.
     * @param listener A callback for the ad's app events
     * @return the ad
     */
    public PublisherAdView createAdView(final Context context, final AdParams params, AppEventListener listener) {
        AdViewHelper.requestCount = 0;
        final PublisherAdView adView = new PublisherAdView(context);
        adView.setId(R.id.ad_view_id);
        adView.setAdUnitId(getAdUnitId());
        adView.setAdSizes(getAdSize(context));
        // Hidden until an ad arrives, so no empty slot shows before then.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each failure requests again until the shared counter runs out; a successful load
                // does not reset it.
                loadRetryAd(context, adView, params);
            }
        });
        adView.setAppEventListener(listener);
        return adView;
    }

    /**
     * Retries loading the ad, at most three times per created ad view.
     *
     * @param context
     * @param adView
     * @param params
     */
    final void loadRetryAd(final Context context, final PublisherAdView adView, final AdParams params) {
        // Counter values 0, 1 and 2 pass, so from a fresh counter three extra requests follow the
        // first failure and the fourth failure ends the chain.
        if (requestCount <= 2) {
            requestCount++;
            adView.loadAd(buildAdRequest(context, params));
        }
    }

    /**
     * Create the container to host the ad
     */
    public LinearLayout createBannerLayout(final Activity activity, final AppEventListener listener) {
        final LinearLayout linearLayout = new LinearLayout(activity);
        // The params are of the AbsListView kind, the type a list view expects for its rows,
        // matching the parent's width and wrapping the ad's height.
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);

        final PublisherAdView adView = new PublisherAdView(activity);
        adView.setId(R.id.ad_view_id);
        // Unlike createAdView, this view takes a fixed unit id string rather than the configured
        // one, and its failure handler only calls the base method, so nothing is retried.
        adView.setAdUnitId("/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
        adView.setAdSizes(getAdSize(activity));
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        adView.setAppEventListener(listener);
        linearLayout.addView(adView);
        return linearLayout;
    }

    /**
     * Loads the ad into the given view when the parameters name a page
     *
     * @param context used to read the ad size
     */
    public void loadAd(final Context context, final PublisherAdView adView, final AdParams params) {
        // Page 0 marks parameters without a page, and then nothing is requested. Retries through
        // loadRetryAd skip this check.
        if (adView != null && (params.getPage() != 0)) {
            adView.loadAd(buildAdRequest(context, params));
        }
    }

    private String getAdUnitId() {
        // If is S2G get s2g ad id, else use p2g ad id
        if (preferences.getBoolean("OnShop2Grow", false)) {
            return ConfigurationManager.getInstance().getAppProperty("AdUnitIdS2G");
        }
        return ConfigurationManager.getInstance().getAppProperty("AdUnitIdP2G");
    }

    /**
     * The ad size for each device
     *
     * @param context
     */
    private AdSize getAdSize(final Context context) {
        // Width and height come from integer resources, so each device configuration can supply
        // its own size; addAdSize sends the same pair as sz.
        final AdSize adSize = new AdSize(context.getResources().getInteger(R.integer.google_ads_width),
                context.getResources().getInteger(R.integer.google_ads_height));
        return adSize;
    }

    /**
     * Splits key=value pairs into a map; pairs that are not exactly key=value are skipped.
     *
     * @param journey
     */
    public Map<String, String> parseQueryParams(final String[] journey) {
        final Map<String, String> adParams = new HashMap<>();
        // Example: {"acid_key=42", "x=1=2", "flag"} gives {acid_key: 42}. The second entry splits
        // into three parts and the third into one, so both are dropped. "a=" also yields one part
        // because split drops trailing empty strings, and a repeated key keeps its last value.
        for (String journeyParams : journey) {
            final String[] pair = journeyParams.split(QUERY_PARAM_KEY_VALUE_DELIMITER);
            if (pair.length == 2) {
                adParams.put(pair[0],pair[1]);
            }
        }
        return adParams;
    }

    /**
     * An explicit TargetScreen_key wins. Without it, a campaign id alone implies the product
     * screen; otherwise the empty string is returned, never null, so callers can call
     * equalsIgnoreCase on the result.
     */
    public String getTargetScreen(final Map<String, String> adParams) {
        String targetScreen = adParams.get("TargetScreen_key");
        if (targetScreen == null) {
            if (adParams.containsKey("acid_key")) {
                targetScreen = "product";
            } else {
                targetScreen = "";
            }

        }
        return targetScreen;
    }

    /**
     * Logs the landing page load as
     * <PseudoStoreId></PseudoStoreId><AdOrigin></AdOrigin><AdCampaignID></AdCampaignID>
     * @param adParams
     * @param storeId
     */
    public void logPlpLoad(final Map<String, String> adParams, final String storeId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<PseudoStoreId>");
        sb.append(storeId);
        sb.append("</PseudoStoreId>");

        sb.append("<AdOrigin>");
        // A key missing from the map is written as the text null, which is how StringBuilder
        // appends a null string.
        sb.append(adParams.get("ad_origin_key"));
        sb.append("</AdOrigin>");

        sb.append("<AdCampaignID>");
        sb.append(adParams.get("acid_key"));
        sb.append("</AdCampaignID>");

        final String detailString = sb.toString();
        Logger.getInstance().logInfo(LoggerEventId.PLP_LOAD, detailString);
    }

    public String getPseudoStoreId() {
        // Falls back to the retailer's default pseudo store id when no store is selected.
        return StoreManager.getInstance().getSelectedStore() != null ? StoreManager.getInstance().getSelectedStore().getPseudoStoreId() : ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID");
    }

    /**
     * open ad landing page
     *
     * @param adParams
     * @param activity
     */
    private void openAdLandingPage(final Map<String, String> adParams, final Activity activity) {
        final Bundle bundle = new Bundle();
        bundle.putString("acid_key", adParams.get("acid_key"));
        // The origin is copied only when present, so the landing screen finds that extra absent
        // rather than null.
        if (adParams.containsKey("ad_origin_key")) {
            bundle.putString("ad_origin_key", adParams.get("ad_origin_key"));
        }
        // Started with finish false, so the current screen stays below the landing page.
        ActivityUtil.launchActivityWithBundleTransition(activity, AdLandingPageProductsActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Handles an ad app event; product targets open the ad landing page.
     *
     * @param journey
     */
    public void handleAdClick(final Activity activity, final String journey) {
        // Example: "TargetScreen_key=product&acid_key=42" maps to target product with campaign 42,
        // so the load is logged with the current pseudo store id and the landing page opens. A
        // product target without acid_key shows the error dialog instead; any other target does
        // nothing.
        final String[] journeyParams = journey.split(QUERY_PARAM_DELIMITER);
        final Map<String, String> adParams = parseQueryParams(journeyParams);
        final String targetScreen = getTargetScreen(adParams);
        if (targetScreen.equalsIgnoreCase("product")) {
            if (adParams.containsKey("acid_key")) {
                logPlpLoad(adParams, getPseudoStoreId());
                openAdLandingPage(adParams, activity);
            } else {
                showAdLoadError(activity);
            }
        }
    }

    private PublisherAdRequest buildAdRequest(final Context context, final AdParams params) {
        PublisherAdRequest adRequest;
        // A default request carries no extras. Otherwise every targeting value below goes into one
        // bundle attached as AdMob network extras; each helper writes its own key, so their order
        // does not change the result.
        if (params.isDefaultRequest()) {
            adRequest = new PublisherAdRequest.Builder().build();
        } else {
            Bundle bundle = new Bundle();
            addAdSite(bundle);
            addAppName(bundle);
            addMobileActivity(bundle);
            addCategory(params.getCategoryId(), bundle);
            addPseudoChainId(bundle);
            addUserZipcode(bundle);
            addAdSize(context, bundle);
            addUserGuid(bundle);
            addChainSdn(bundle);
            String userIdVersion = ConfigurationManager.getInstance().getRetailerProperty("UserIDVersion");
            String platformId = ConfigurationManager.getInstance().getRetailerProperty("PlatformID");
            // Empty when unset, which addAccountParams and addSignInStatus both treat as blank.
            String userExternalGuid = preferences.getString("UserExternalGuid", "");
            addAccountParams(bundle, userIdVersion, userExternalGuid, platformId);
            addSignInStatus(bundle, userExternalGuid);
            addPagePosition(params.getPage(), params.getPosition(), params.getTile(), bundle);
            addInStoreFlag(bundle);
            addOrderId(bundle, params.getOrderId());
            adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build();
        }

        return adRequest;
    }

    /**
     * Show error dialog when cannot load ad products
     *
     * @param activity
     */
    private void showAdLoadError(final Activity activity) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(R.string.message_getAdProductsFailed);
        // The OK button has no listener, so it only closes the alert.
        dialogBuilder.setPositiveButton(R.string.alert_ok, null);
        dialogBuilder.create().show();
    }

    private void addAdSite(final Bundle bundle) {
        // Added only when the property exists.
        if (ConfigurationManager.getInstance().getRetailerProperty("AdSite") != null) {
            bundle.putString("AdSite", ConfigurationManager.getInstance().getRetailerProperty("AdSite"));
        }
    }
    //add app=[name of application] (example: app=apps)

    private void addAppName(final Bundle bundle) {
        bundle.putString("app", ConfigurationManager.getInstance().getAppProperty("AdAppName"));
    }

    //add cg=[user guid]
    private void addUserGuid(final Bundle bundle) {
        // Blank or missing values here and in the zip code and sdn helpers are left out rather
        // than sent empty.
        if (!DataUtils.isBlank(preferences.getString("UserGuid",""))) {
            bundle.putString("cg", preferences.getString("UserGuid",""));
        }
    }

    //add sdn=[chain SDN]
    private void addChainSdn(final Bundle bundle) {
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("ChainSDN"))) {
            bundle.putString("sdn",ConfigurationManager.getInstance().getAppProperty("ChainSDN"));
        }
    }

    private void addAdSize(final Context context, final Bundle bundle) {
        final StringBuilder sb = new StringBuilder();
        // Example: resource values 320 and 50 give sz=320x50.
        sb.append(Integer.toString(context.getResources().getInteger(R.integer.google_ads_width)));
        sb.append("x");
        sb.append(Integer.toString(context.getResources().getInteger(R.integer.google_ads_height)));
        bundle.putString("sz", sb.toString());
    }

    private void addUserZipcode(final Bundle bundle) {
        if (!DataUtils.isBlank(preferences.getString("UserZipcode",""))) {
            bundle.putString("zc", preferences.getString("UserZipcode",""));
        }
    }

    private void addPseudoChainId(final Bundle bundle) {
        bundle.putString("pc", ConfigurationManager.getInstance().getRetailerProperty("PseudoChainID"));
    }

    private void addCategory(final long categoryId, final Bundle bundle) {
        // Only positive ids are sent; zero or negative means no category.
        if (categoryId > 0) {
            bundle.putString("cat",  String.valueOf(categoryId));
        }
    }

    private void addMobileActivity(final Bundle bundle) {
        bundle.putString("mobact", "www");
    }

    private void addAccountParams(final Bundle bundle, final String userIdVersion, final String userExternalGuid, final String platformId) {
        // Sent when any of the three values is non-blank, joined by pipes in the order version,
        // external guid, platform. Version 2, guid ab12 and platform 7 give 2|ab12|7, while an
        // empty guid gives 2||7.
        if (!DataUtils.isBlank(userIdVersion) || !DataUtils.isBlank(platformId) || !DataUtils.isBlank(userExternalGuid)) {
            bundle.putString("a", userIdVersion + "|" + userExternalGuid + "|" + platformId);
        }
    }

    private void addSignInStatus(final Bundle bundle, final String userExternalGuid) {
        // A user with a stored email and an external guid sends the guid's last character, so ab12
        // gives as=2; everyone else sends g. The blank check keeps substring from running on an
        // empty guid.
        if (SignInManager.getInstance().hasUserEmail() && !DataUtils.isBlank(userExternalGuid)) {
            final int guidLength = userExternalGuid.length();
            bundle.putString("as", userExternalGuid.substring(guidLength - 1));
        } else {
            bundle.putString("as", "g");
        }
    }

    private void addPagePosition(final int page, final int pos, final int tile, final Bundle bundle) {
        // A page of 0, or a position or tile of -1, marks a value that is absent, and such values
        // are left out.
        if (page != 0) {
            bundle.putString("page", String.valueOf(page));
        }
        if (pos != -1) {
            bundle.putString("pos", String.valueOf(pos));
        }
        if (tile != -1) {
            bundle.putString("tile", String.valueOf(tile));
        }
    }

    private void addOrderId(final Bundle bundle, final long orderId) {
        // Only positive order ids are sent; concatenating with the empty string turns the number
        // into text.
        if (orderId > 0) {
            bundle.putString("ord", "" + orderId);
        }
    }

    private void addInStoreFlag(final Bundle bundle) {
        // Read from the separate DART preferences file; it is 0 when never stored and is sent in
        // every non-default request.
        final int value = DataUtils.getAppContext().getSharedPreferences("DART", Context.MODE_PRIVATE).getInt("inStore", 0);
        bundle.putString("instore", String.valueOf(value));
    }
}
