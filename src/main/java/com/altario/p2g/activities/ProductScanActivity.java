/*
 * Runs a barcode and QR scanner screen: a BarCodeScannerFragment fills the camera area, and this
 * activity reacts to its callbacks. onItemsRetrieved shows a spinner, and onProductResult turns
 * the returned product into a FeaturedProduct row below the camera. For a user with an email on
 * file, that row is also added to the shopping list or has its quantity raised. QR scans of valid
 * URLs open the in-app browser, and invalid ones show an error footer. The fields featuredProduct,
 * viewHolderItem, quantityHandlerView and productRow hold the last scan result; each new result
 * replaces them, and the click and resume handlers work on them.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.scan.BarCodeScannerFragment;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.callback.AuthorizationSessionTokenDelegate;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.ImageLink;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;
import com.altario.util.ActivityUtil;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Responds to the user scanning a SKU or QR code and shows the scanned product as a {@link FeaturedProduct}.
 */

public class ProductScanActivity extends P2GSlideMainActivity implements AnonymousSessionTokenDelegate, AuthorizationSessionTokenDelegate, ScanDelegate {
    /**
     * Last successfully scanned product; null until the first scan succeeds, which onResume relies
     * on to skip the quantity refresh.
     */
    FeaturedProduct featuredProduct;
    private ProgressBar progressBar = null;
    private ProductListViewHolder viewHolderItem;
    private FrameLayout contentLayout;
    private QuantityHandlerView quantityHandlerView;
    private View productRow;
    /**
     * Local mirror of the torch state; each toggle click flips it and pushes the new value to the
     * scanner fragment.
     */
    private boolean flashlightOn;
    private BarCodeScannerFragment scannerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // contentLayout must be assigned before setupProgressBar, which sets its foreground
        // gravity.
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);

        setupProgressBar();

        View footerView = LayoutInflater.from(this).inflate(R.layout.p2g_scan_activity_enter_screen_footer, contentLayout, false);

        contentLayout.addView(footerView);

        loadAd(14, R.id.scan_screen_adlayout);

        // Scans are tied to the selected store's id, or to the retailer's configured default
        // pseudo store id when no store is selected.
        scannerFragment = BarCodeScannerFragment.newInstance(StoreManager.getInstance().getSelectedStore() != null ?
                        StoreManager.getInstance().getSelectedStore().getStoreId() : ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID")
                , ScanTypeEnum.PRODUCT_SCAN);

        ViewTreeObserver vto = contentLayout.getViewTreeObserver();

        // The listener is never removed, so the scan rectangle is recomputed on every layout pass,
        // such as when a scan result adds or replaces a row.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // get rect here
                updateScanRect();
            }
        });

        // Both delegates are registered before the fragment transaction commits, so result and
        // authorization callbacks have a target once the fragment starts.
        scannerFragment.setScanDelegate((ScanDelegate) this);
        scannerFragment.setAuthorizationDelegate((AuthorizationSessionTokenDelegate) this);

        getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, scannerFragment).commit();

        navBarScanButton.setEnabled(false);
    }

    private void setupProgressBar(){
        // Created here but only attached to the layout in onItemsRetrieved.
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        contentLayout.setForegroundGravity(Gravity.CENTER);
    }

    @Override
    protected void onResume() {

        super.onResume();

        Logger.getInstance().logPageView("/planning/Scan/");

        // After sign-in the add button's click is replayed for the current row; the flag is
        // cleared first so a later resume does not replay it again.
        if(SignInManager.getInstance().isSignedIn() && viewHolderItem != null) {

            SignInManager.getInstance().setSignedIn(false);

            if(viewHolderItem.addButton != null) {
                viewHolderItem.addButton.performClick();
            }
        } else if(featuredProduct != null) {
            // Refresh the row's shopping list state for the current product
            (quantityHandlerView.getQuantityHandler()).syncQuantityFromList(featuredProduct, viewHolderItem);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_scan_screen;
    }

    @Override
    protected void initViews() {

        super.initViews();
        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitleBar(String title) {

        super.setTitleBar(title);

        // Clicks on the torch toggle are routed to this activity's onClick, which handles
        // R.id.title_bar_btn_flashlight.
        ToggleButton toggleFlashlight = (ToggleButton) findViewById(R.id.title_bar_btn_flashlight);
        toggleFlashlight.setVisibility(View.VISIBLE);
        toggleFlashlight.setOnClickListener(this);
    }

    @Override
    public String getMessage() {

        return getString(R.string.signInAlert_shoppingListItem);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

        // Scanning pauses while the drawer covers the camera and resumes when it closes.
        scannerFragment.setScanningPaused(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        scannerFragment.setScanningPaused(false);
    }

    @Override
    public void onClick(View v) {

        // The base class handles its own views first; the ids below are the product row, error
        // footer and torch buttons this screen adds.
        super.onClick(v);


        if (v.getId() == R.id.productRow_add_to_list_button) {

            // Same analytics event as the automatic add in onProductResult, with the scanned SKU
            // as label and -1 as value.
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {

                {
                    put("KeyEventCategory", "Scan");
                    put("KeyEventAction", "Add to List");
                    put("KeyEventLabel", featuredProduct.getSku());
                    put("KeyEventValue", -1);
                }
            });

            // Keeps the clicked button as the row's add button so onResume can replay a click on
            // it after sign-in.
            viewHolderItem.addButton = (Button) v;
            (quantityHandlerView.getQuantityHandler()).onAddClicked(featuredProduct, featuredProduct.getDefaultQuantity(), viewHolderItem);

        } else if (v.getId() == R.id.productRow_plus_button) {
            (quantityHandlerView.getQuantityHandler()).increaseQuantity(featuredProduct, viewHolderItem, false, "");
        } else if (v.getId() == R.id.productRow_minus_button) {
            (quantityHandlerView.getQuantityHandler()).decreaseQuantity(featuredProduct, featuredProduct.getCategoryName(), false, null, viewHolderItem, "");
        } else if (v.getId() == R.id.add_to_shopping_list_button) {

            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {

                {
                    put("KeyEventCategory", "Scan");
                    put("KeyEventAction", "Scan Failure");
                    put("KeyEventLabel", "Add Text Item");
                    put("KeyEventValue", -1);
                }
            });

            // Only the error footer from showScanError has this button; it opens the text-item
            // screen after the shopping list availability check.
            checkShoppingListAvailability(AddTextItemActivity.class);

        } else if (v.getId() == R.id.title_bar_btn_flashlight){

            flashlightOn = !flashlightOn;

            scannerFragment.setFlashlightOn(flashlightOn);
        }
    }

    @Override
    public void onProductResult(Product product, WebServiceError error) {
        // The spinner is hidden on every result, success or error.
        progressBar.setVisibility(View.GONE);

        if (error == null && product != null) {

            logScanSku(product.getSku());
            // Removing all children also clears the initial footer and any earlier row or error
            // footer before the new row is built.
            contentLayout.removeAllViews();

            featuredProduct = toFeaturedProduct(product);

            productRow = LayoutInflater.from(this).inflate(R.layout.p2g_product_row, contentLayout, false);

            // bindProductRow must run before the quantity handler calls below, because it creates
            // viewHolderItem and finds quantityHandlerView in the new row.
            bindProductRow(featuredProduct);

            productRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Open the product details screen
                    Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                    intent.putExtra(FeaturedProduct.class.getCanonicalName(), featuredProduct);
                    intent.putExtra("fromScreen", ProductDetailsEnum.SCAN);
                    // Opens the details screen with origin SCAN; ProductDetailsActivity builds a
                    // scan fragment from the product extra.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

          if( SignInManager.getInstance().hasUserEmail()){

                // A true result means the product is already on the list, so the quantity is
                // raised instead of adding a second entry; otherwise it is added with its default
                // quantity.
                if( (quantityHandlerView.getQuantityHandler()).syncQuantityFromList(featuredProduct, viewHolderItem)) {

                    (quantityHandlerView.getQuantityHandler()).increaseQuantity(featuredProduct, viewHolderItem, false, "");
                    Toast.makeText(this, R.string.scanned_product_updated_signedIn_toast, Toast.LENGTH_SHORT).show();

                } else {

                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {

                        {
                            put("KeyEventCategory", "Scan");
                            put("KeyEventAction", "Add to List");
                            put("KeyEventLabel", featuredProduct.getSku());
                            put("KeyEventValue", -1);
                        }
                    });

                    (quantityHandlerView.getQuantityHandler()).onAddClicked(featuredProduct, featuredProduct.getDefaultQuantity(), viewHolderItem);
                    Toast.makeText(this, R.string.scanned_product_signedIn_toast, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Without a stored email nothing is added; the user only sees the sign-in alert.
                showSignInMessageAlert(true, getString(R.string.scanned_product_not_signIn_alert_message), false);
            }

            loadAd(14, R.id.scan_screen_adlayout);
        } else if (error != null && product == null) {

            // Statuses 500, 400 and -1 get a generic connection dialog, 204 shows the error footer
            // with the add-text-item button, and any other status shows nothing.
            if (error.getStatusCode() == 500 || error.getStatusCode() == 400 || error.getStatusCode() == -1) {

                showErrorDialog(getString(R.string.message_genericConnectionError));
            } else if (error.getStatusCode() == 204) {
                contentLayout.removeAllViews();
                showScanError(View.VISIBLE, getString(R.string.error_message_scanned_product));
            }

            // Every error status except -1 resets the app-rating counters; for -1 they are kept.
            if (error.getStatusCode() != -1) {
                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
            }
        }

        // Removing before adding keeps productRow in the layout exactly once and puts it on top;
        // after a 500 error this moves the previous row, and after 204 it attaches the new error
        // footer.
        if (productRow != null) {

            contentLayout.removeView(productRow);
            contentLayout.addView(productRow);
        }
    }

    @Override
    public void onQrCodeScanned(String uri) {

        // Only strings that URLUtil accepts as URLs open the browser; anything else shows the QR
        // error footer without the add-text-item button.
        if (URLUtil.isValidUrl(uri)) {

            logScanUrl(uri);

            progressBar.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("browser.URL", uri);
            bundle.putSerializable("browser.Page",BrowserEnum.QR_CODE);
            ActivityUtil.launchActivityWithBundleTransitionFlag(this, BrowserActivity.class, false,
                    bundle,R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else {

            contentLayout.removeAllViews();
            showScanError(View.GONE, this.getString(R.string.error_message_scan_qr_code));
            // showScanError only inflates the footer, so the caller must add it.
            contentLayout.addView(productRow);
        }
    }

    @Override
    public void onItemsRetrieved() {

        // A view may have only one parent, so the spinner is detached from any earlier parent
        // before being added again.
        if(progressBar.getParent() != null) {
            ((ViewGroup)progressBar.getParent()).removeView(progressBar);
        }

        contentLayout.addView(progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestAnonymousToken() {

        // Passes this activity as the callback target for the anonymous session token request.
        WSManagerAuthorizationApi.getInstance().requestAnonymousSessionToken(this);
    }

    @Override
    public void onAnonymousTokenReceived(String secret, String token) {

    }

    @Override
    public void onSessionToken(Map<String, String> authDictionary, ErrorMessage error) {

        if (authDictionary != null) {

            String consumerKey = authDictionary.get("authorization_token");
            String consumerSecret = authDictionary.get("authorization_secret");

            // The fragment gets credentials only when both entries exist; a map missing either key
            // is ignored and leaves scanning unchanged.
            if (consumerKey != null && consumerSecret != null) {
                scannerFragment.setAuthorization(consumerKey, consumerSecret);
            }
        } else {

            // A null map counts as failure: the spinner hides, an error dialog appears and
            // scanning resumes so the user can try again.
            progressBar.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.message_genericConnectionError));
            scannerFragment.setScanningPaused(false);
        }
    }

    private FeaturedProduct toFeaturedProduct(Product prod) {

        FeaturedProduct featuredProduct = new FeaturedProduct();

        // Long.parseLong throws NumberFormatException if the scanned product id is not a plain
        // decimal number.
        featuredProduct.setProductId(Long.parseLong(prod.getProductId()));
        featuredProduct.setBrand(prod.getBrand());
        featuredProduct.setDescription(prod.getDescription());
        featuredProduct.setSize(prod.getSize());
        featuredProduct.setSku(prod.getSku());
        featuredProduct.setSearchedSku(prod.getSearchedSku());
        featuredProduct.setSource("ShoppingApp");
        featuredProduct.setItemType(5);
        featuredProduct.setProductName(prod.getProductName());

        if (prod.getImageLinks() != null && !prod.getImageLinks().isEmpty()) {

            // The first image link whose rel is "Large" in any letter case supplies both the large
            // image URL and the sync result; with no such link both stay unset.
            for (ImageLink link : prod.getImageLinks()) {

                if (link.getRel().equalsIgnoreCase("Large")) {
                    featuredProduct.setLargeImageUrl(link.getUri());
                    // loadProductImage reads this value as the image URL for the row thumbnail.
                    featuredProduct.setSyncResult(link.getUri());

                    break;
                }
            }
        }

        return (featuredProduct);
    }

    // The camera's position is only known after layout, so the scan area is computed here
    // as a centered region covering 90% of the available width and height.
    final void updateScanRect() {

        int activityWidth = contentLayout.getWidth();
        int activityHeight = findViewById(R.id.cameraLayout).getHeight();
        int bottomBarHeight = findViewById(R.id.scan_screen_adlayout).getHeight();
        int iw = contentLayout.getWidth();
        // Usable height is the camera area minus the content strip and the ad bar; for example,
        // with camera 1600, content 400 and ad 100 the height is 1100, and a width of 1000 gives a
        // rect of left 50, top 55, right 950, bottom 1045.
        int ih = activityHeight - contentLayout.getHeight() - bottomBarHeight;

        // The cast truncates, so odd remainders round the region down rather than up.
        int scanRegionHeight = (int)(ih * 0.90);
        int scanRegionWidth = (int)(iw * 0.90);

        Rect r = new Rect((iw - scanRegionWidth)/2, (ih - scanRegionHeight)/2, (iw - scanRegionWidth)/2 + scanRegionWidth, (ih - scanRegionHeight)/2 + scanRegionHeight);

        Log.v("RECT", "left: " + r.left + " top: " + r.top + " right: " + r.right + " bottom: " + r.bottom + " activityHeight: " + activityHeight + " activitiWidth: " + activityWidth);

        scannerFragment.setScanRect(r);
    }

    private void loadProductImage(FeaturedProduct product, ImageView view) {

        int toBePlacedImage = R.drawable.branded_image_coming_soon;

        // With no image URL the view is left untouched; otherwise the placeholder shows while
        // loading and also on failure.
        if (!DataUtils.isBlank(product.getSyncResult())) {

            Picasso.with(this)
                    .load(product.getSyncResult())
                    .placeholder(toBePlacedImage)
                    .error(toBePlacedImage)
                    .into(view);
        }
    }

    /**
     * Needs productRow already inflated from the product row layout; it replaces viewHolderItem
     * and quantityHandlerView, which later clicks and onResume use.
     */
    private void bindProductRow(final FeaturedProduct featuredProduct) {

        // Bind the views
        viewHolderItem = new ProductListViewHolder();
        quantityHandlerView = (QuantityHandlerView) productRow.findViewById(R.id.productRow_buttons);
        viewHolderItem.thumbnail = (ImageView) productRow.findViewById(R.id.productRow_productImage);
        viewHolderItem.priceText = (TextView) productRow.findViewById(R.id.productRow_productPrice);
        viewHolderItem.addButton = (Button) productRow.findViewById(R.id.productRow_add_to_list_button);
        viewHolderItem.plusButton = (ImageButton) productRow.findViewById(R.id.productRow_plus_button);
        viewHolderItem.minusButton = (ImageButton) productRow.findViewById(R.id.productRow_minus_button);
        viewHolderItem.nameText = (TextView) productRow.findViewById(R.id.productRow_productName);
        viewHolderItem.quantityButton = (Button) productRow.findViewById(R.id.productRow_qty_button);
        viewHolderItem.stockText = (TextView) productRow.findViewById(R.id.productRow_preview_label);
        // The stock label is made invisible but still takes space, while the badge is removed from
        // layout entirely.
        viewHolderItem.stockText.setVisibility(View.INVISIBLE);
        viewHolderItem.badgeImage = (ImageView) productRow.findViewById(R.id.productRow_label_shadow);
        viewHolderItem.badgeImage.setVisibility(View.GONE);

        // Set product name and price
        viewHolderItem.nameText.setText(featuredProduct.getBrand() + " " + featuredProduct.getProductName());
        // The price view shows the product size here, in black.
        viewHolderItem.priceText.setText(featuredProduct.getSize());
        viewHolderItem.priceText.setTextColor(getResources().getColor(R.color.black));

        // All three buttons route to this activity's onClick, which dispatches on view id.
        viewHolderItem.addButton.setOnClickListener(this);
        viewHolderItem.plusButton.setOnClickListener(this);
        viewHolderItem.minusButton.setOnClickListener(this);

        loadProductImage(featuredProduct, viewHolderItem.thumbnail);
    }


    private void showScanError(int shoppingVisibility, String message) {

        // Replaces productRow with the error footer but does not attach it; callers add it to
        // contentLayout.
        productRow = LayoutInflater.from(this).inflate(R.layout.p2g_scan_activity_screen_scan_error_footer, contentLayout, false);
        TextView errorUserMessage = (TextView) productRow.findViewById(R.id.error_user_message);
        errorUserMessage.setText(message);

        Button addToShoppingListButton = (Button) productRow.findViewById(R.id.add_to_shopping_list_button);
        // Callers pass VISIBLE after a 204 product lookup and GONE for an invalid QR code.
        addToShoppingListButton.setVisibility(shoppingVisibility);
        addToShoppingListButton.setOnClickListener(this);
    }

    public void showErrorDialog(String message) {

        // The OK button has no listener, so tapping it only dismisses the dialog, as does back or
        // an outside touch.
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.alert_ok, null)
                .setMessage(message)
                .setCancelable(true)
                .create()
                .show();
    }

    private void logScanUrl(String uri) {

        StringBuilder scaninfoBuffer = new StringBuilder();
        // Produces a tagged string such as "<URL>…</URL><ScanType></ScanType>", with the scan type
        // element always empty.
        scaninfoBuffer.append("<URL>").append(uri).append("</URL>")
                .append("<ScanType>").append("</ScanType>");

        Logger.getInstance().logInfo(LoggerEventId.SCAN_COMPLETE, scaninfoBuffer.toString());
    }

    private void logScanSku(String sku) {

        StringBuilder scaninfoBuffer = new StringBuilder();
        // For SKU "123" this logs "<SKU>123</SKU><ScanType></ScanType>" under the scan-complete
        // event.
        scaninfoBuffer.append("<SKU>").append(sku).append("</SKU>")
                .append("<ScanType>").append("</ScanType>");

        Logger.getInstance().logInfo(LoggerEventId.SCAN_COMPLETE, scaninfoBuffer.toString());
    }
}
