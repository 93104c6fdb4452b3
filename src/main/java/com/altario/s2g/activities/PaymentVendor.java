/*
 * Shows the current payment's external page in a JavaScript-enabled WebView during checkout, and
 * watches that page for the payment's success or cancel callback URI. Each URL is compared against
 * those URIs after DataUtils.truncateAt(url, "?"). A success match opens CheckoutOrderReview, and
 * a cancel match goes back through onBackPressed. The same callback can arrive through
 * shouldOverrideUrlLoading, onPageStarted or onLoadResource, so the activity's redirected flag,
 * shared with its WebView client, lets only the first match act. A progress dialog opens on each
 * page start and closes when a page finishes or fails.
 */
package com.altario.s2g.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class PaymentVendor extends S2GSlideMainActivity {

    private WebView webView;

    // set once the payment page has sent the user on, so that happens only once
    boolean redirected = false;

    @SuppressLint( "SetJavaScriptEnabled" )
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Setup title bar text
        TextView title_text = (TextView) findViewById( R.id.title_bar_title_text );
        TextView title_step = (TextView) findViewById( R.id.title_bar_step );
        // The title comes from the payment selected in PaymentManager, which must be set before
        // this screen starts.
        title_text.setText( PaymentManager.getInstance().getPayment().getName() );
        // Fills the checkout progress label's format string with the numbers 3 and 4.
        title_step.setText( String.format( getResources().getString( R.string.mcNavigation_checkoutProgressLabel_text ), 3, 4 ) );

        // Dismissed by PaymentWebViewClient when a page finishes loading or fails.
        ActivityUtil.showProgressDialog( this );

        this.webView = (WebView) findViewById( R.id.payment_webview );
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        // The page address comes from PaymentManager's payment links for the current payment.
        this.webView.loadUrl( PaymentManager.getInstance().getPaymentLinks().getUrl() );
        this.webView.getSettings().setBuiltInZoomControls( true );
        this.webView.setWebViewClient( new PaymentWebViewClient( this ) );

    }

    @Override
    protected void onItemsRetrieved() {
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_payment_webview;
    }

    /**
     * Static nested client that reaches the activity only through the vendor field. It reads and
     * sets vendor.redirected so that only the first callback match takes effect.
     */
    static class PaymentWebViewClient extends WebViewClient {

        final PaymentVendor vendor;

        PaymentWebViewClient(PaymentVendor vendor) {
            this.vendor = vendor;
        }

        /**
         * Subresource loads are checked too, so a callback URI that appears as a resource still
         * triggers the hand-off.
         */
        @Override
        public void onLoadResource( WebView view, String url ) {

            if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )) {
                // Stops the load and clears the view, so the callback's own content is not shown
                // while the next screen opens.
                view.stopLoading();
                view.clearView();

                // The redirected check keeps repeated matches from launching CheckoutOrderReview
                // or going back more than once.
                if (!vendor.redirected) {
                    vendor.redirected = true;

                    ActivityUtil.launchActivityWithTransitionFlag( vendor, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false );
                }
            } else if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
                view.stopLoading();
                view.clearView();

                if (!vendor.redirected) {
                    vendor.redirected = true;
                    vendor.onBackPressed();
                }
            } else {
                // Only URLs that match neither callback are passed to the default handling.
                super.onLoadResource( view, url );
            }
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {

            // This is the same success/cancel check as in onLoadResource, applied when a main page
            // starts loading.
            if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )) {
                view.stopLoading();
                view.clearView();

                if (!vendor.redirected) {
                    vendor.redirected = true;

                    ActivityUtil.launchActivityWithTransitionFlag( vendor, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false );
                }

            } else if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
                view.stopLoading();
                view.clearView();

                if (!vendor.redirected) {
                    vendor.redirected = true;
                    vendor.onBackPressed();
                }
            } else {
                super.onPageStarted( view, url, favicon );
            }

            // Runs for every page start, including callback matches. The dialog is then dismissed
            // by onPageFinished or onReceivedError.
            ActivityUtil.showProgressDialog( vendor );
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            super.onPageFinished( view, url );
            // Closes the dialog opened in onCreate or onPageStarted once any page finishes.
            ActivityUtil.dismissDialog( vendor );
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {

            // Returning true for either callback URI tells the WebView not to load it, because the
            // app handles it here.
            if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )) {
                if (!vendor.redirected) {
                    vendor.redirected = true;

                    ActivityUtil.launchActivityWithTransitionFlag( vendor, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false );
                }

                return true;
            } else if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
                if (!vendor.redirected) {
                    vendor.redirected = true;

                    vendor.onBackPressed();
                }

                return true;
            }

            // Other URLs keep the default behaviour.
            return super.shouldOverrideUrlLoading( view, url );
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            super.onReceivedError( view, errorCode, description, failingUrl );
            // Closes the dialog first so the error alert does not sit behind it.
            ActivityUtil.dismissDialog( vendor );

            // Failures on the success or cancel callback URIs raise no alert, since those loads
            // are stopped or handled by the redirect code above.
            if (!DataUtils.truncateAt( failingUrl, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )
                    && !DataUtils.truncateAt( failingUrl, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
                AlertDialog.Builder alert = new AlertDialog.Builder( vendor );
                // The message is the WebView's own error description. The alert cannot be
                // cancelled, so it stays until OK is pressed.
                alert.setMessage( description ).setCancelable( false ).setPositiveButton( vendor.getResources().getString( R.string.alert_ok ), new ErrorOkListener( this ) ).create().show();
            }
        }

        /**
         * OK button of the page load error alert. It only closes the alert, leaving the payment page
         * open.
         */
        static class ErrorOkListener implements DialogInterface.OnClickListener {

            final PaymentWebViewClient client;

            ErrorOkListener(PaymentWebViewClient client) {
                this.client = client;
            }

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Only closes the alert. No reload is started, and the payment page stays as the
                // WebView left it.
                dialog.dismiss();
            }

        }
    }
}
