/*
 * Shows one web page inside the app's slide-menu shell. onCreate reads a BrowserEnum from the
 * "browser.Page" extra and resolves that item's address, mostly from configuration properties and
 * for some items from intent extras. It loads the address into the WebView and logs analytics for
 * some items. A progress dialog opens before loading, the custom WebViewClient reopens it at each
 * page start and closes it at each page finish, and two paths that may load nothing close it
 * themselves. loadWebUrl loads addresses taken from the intent only when their scheme is http or
 * https, and the back key steps back through the page history before falling back to normal
 * activity behavior.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class BrowserActivity extends P2GSlideMainActivity {

    /**
     * Set in onCreate and used by loadWebUrl and onKeyDown.
     */
    private WebView webView;

    @Override
    protected int getContentLayoutResId() {

        // The layout must contain the title_bar and browser_webview views that onCreate looks up.
        return R.layout.p2g_browser_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // hide the title bar
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.browser_webview);

        // Enable JavaScript and needed WebSettings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales pages laid out for wide screens to
        // fit the display.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // With the app cache off and LOAD_NO_CACHE, each load is fetched from the network instead
        // of from stored copies.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

        // Shown before any load starts; the WebViewClient closes it when the page finishes.
        ActivityUtil.showProgressDialog(this);

        // Nothing loads and no WebViewClient is set unless the extra holds a BrowserEnum.
        BrowserEnum item = (BrowserEnum) getIntent().getSerializableExtra("browser.Page");
        if (item != null) {

            switch (item) {
                case TWITTER_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaTwitterURL"));

                    Logger.getInstance().logPageView("/general/twitter/");
                    Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
                        put("ExperienceMapVerb", "View");
                        put("ExperienceMapObject", "Twitter Page");
                    }});
                    break;

                case FACEBOOK_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaFacebookURL"));

                    Logger.getInstance().logPageView("/general/facebook/");
                    Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
                        put("ExperienceMapVerb", "View");
                        put("ExperienceMapObject", "Facebook Page");
                    }});
                    break;

                case CALENDAR_OF_EVENTS_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("CalendarOfEventsURL"));
                    break;

                case GROCERY_LINK:
                    // The log payload is the configured URL inside a CDATA URL element, followed
                    // by the string form of the SourceLocation extra, which is appended as "null"
                    // when the extra is missing.
                    StringBuilder sb = new StringBuilder(String.format("<URL><![CDATA[%s]]></URL>",
                            ConfigurationManager.getInstance().getAppProperty("GroceryDeliveryURL")));
                    sb.append(getIntent().getSerializableExtra("SourceLocation"));
                    Logger.getInstance().logInfo(LoggerEventId.GROCERY_DELIVERY_LINKS_SELECTED, sb.toString());
                    Logger.getInstance().logPageView("/general/GroceryDelivery/");
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("GroceryDeliveryURL"));
                    break;

                case INSTAGRAM_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaInstagramURL"));
                    break;

                case PINTEREST_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaPinterestURL"));
                    break;

                case YOUTUBE_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaYouTubeURL"));
                    break;

                case MARKET_MIXX:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("MediaBlogURL"));
                    break;

                case ZERO_YOUR_POINTS_PROGRAM_DETAILS:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("RewardsInfoLink"));
                    break;

                case EDIT_PREFERENCES_ITEM:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("EditPreferencesURL"));
                    break;

                case PRIVACY_POLICY:
                    // Privacy pages start at a 200 percent scale.
                    webView.setInitialScale(200);
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("RetailerPolicyLink"));
                    break;

                case MWG_PRIVACY_POLICY:
                    webView.setInitialScale(200);
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("PrivacyPolicyLink"));
                    break;

                case TOP_SHOPPER_BENEFITS_DETAILS:
                    Logger.getInstance().logPageView("/TopShopperDetailPage");
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                        {
                            put("KeyEventCategory", "Links");
                            put("KeyEventAction", "Select");
                            put("KeyEventLabel", "Detail Page");
                        }
                    });
                    Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
                        put("ExperienceMapVerb", "View");
                        put("ExperienceMapObject", "TopShopperDetailPage");
                    }});
                    // The address comes from the intent, so it goes through the scheme check in
                    // loadWebUrl.
                    loadWebUrl(getIntent().getStringExtra("RewardProgramLink"));
                    break;

                case YOUR_POINTS_PROGRAM_DETAILS:
                    Logger.getInstance().logPageView("/YourPointsDetailPage");
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                        {
                            put("KeyEventCategory", "Links");
                            put("KeyEventAction", "Select");
                            put("KeyEventLabel", "Detail Page");
                        }
                    });
                    Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
                        put("ExperienceMapVerb", "View");
                        put("ExperienceMapObject", "YourPointsDetailPage");
                    }});
                    loadWebUrl(getIntent().getStringExtra("RewardProgramLink"));
                    break;

                case QR_CODE:

                    // The QR address also comes from the intent and passes through the same scheme
                    // check.
                    String qr = getIntent().getStringExtra("browser.URL");
                    loadWebUrl(qr);
                    break;

                case GIFT_CARD_ITEM:
                    StringBuilder giftCardUrl = new StringBuilder(
                            ConfigurationManager.getInstance().getAppProperty("GiftCardsURL"));

                    // An empty stored email leaves the query parameter off. Example: email "a+b"
                    // is appended to the configured URL as "&email=a%2Bb".
                    final String email = DataUtils.getAppPreferences().getString("UserEmail", "");
                    if (!DataUtils.isBlank(email)) {
                        // encode so characters such as '+' or '&' survive in the query
                        giftCardUrl = giftCardUrl.append("&email=").append(Uri.encode(email));
                    }

                    webView.loadUrl(giftCardUrl.toString());

                    // The log payload holds the final URL, the raw unencoded email and the
                    // SourceLocation extra.
                    sb = new StringBuilder(String.format("<URL><![CDATA[%s]]></URL>", giftCardUrl));
                    sb.append(String.format("<Email>%s</Email>", email));
                    sb.append(getIntent().getSerializableExtra("SourceLocation"));

                    Logger.getInstance().logInfo(LoggerEventId.MENU_GIFT_CARDS, sb.toString());
                    Logger.getInstance().logPageView("/general/GiftCards/");
                    break;

                case STORE_LOCATOR_GAS_STATION:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("StoreLocatorGasUrl"));
                    break;

                case VIEW_PROGRAM_DETAILS:
                    // The {storeId} placeholder in the configured URL is replaced with the
                    // selected store's id, so "rewards/{storeId}" with store "42" becomes
                    // "rewards/42". With no selected store nothing loads and the progress dialog
                    // is closed right away.
                    String url = null;
                    if (StoreManager.getInstance().getSelectedStore() != null) {
                        url = ConfigurationManager.getInstance().getAppProperty("SummaryRewardsInfoUrl");
                        url = url.replace("{storeId}", StoreManager.getInstance().getSelectedStore().getStoreId());
                    }
                    if (url != null) {
                        webView.loadUrl(url);
                    } else {
                        ActivityUtil.dismissDialog(this);
                    }
                    break;

                case SUMMARY_REWARDS_GAS_URL:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("SummaryRewardsGasUrl"));
                    break;

                case LICENSE_INFORMATION:
                    webView.loadUrl(ConfigurationManager.getInstance().getAppProperty("LicenseInformationLink"));
                    break;

                default:
                    break;
            }

            // Set for every non-null item, including the default case that loads nothing.
            webView.setWebViewClient(new CustomWebViewClient());
        }

    }

    private void loadWebUrl(String url) {

        String scheme = url != null ? Uri.parse(url).getScheme() : null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            webView.loadUrl(url);
        } else {
            ActivityUtil.dismissDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {

            super.onPageStarted(webView, url, favicon);
            // Reopened at every page start, including links followed inside the view, so the
            // dialog follows the load in progress.
            ActivityUtil.showProgressDialog(BrowserActivity.this);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {

            // Closes the dialog opened either in onCreate or by onPageStarted.
            ActivityUtil.dismissDialog(BrowserActivity.this);
        }
    }
}
