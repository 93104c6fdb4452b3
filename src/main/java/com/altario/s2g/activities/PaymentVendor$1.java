package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altario.AcmeCircular.R;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

/**
 * Compares each URL, cut by DataUtils.truncateAt at "?", with the payment's success and cancel
 * URLs. Success opens CheckoutOrderReview and cancel goes back. The same check runs in several
 * callbacks because a URL can reach any of them. Only the first match acts, through
 * vendor.redirected; later matches only stop loading.
 */
class PaymentVendor$1 extends WebViewClient {

    final PaymentVendor vendor;
    
    PaymentVendor$1(PaymentVendor vendor) {
        this.vendor = vendor;
    }

    @Override
    public void onLoadResource( WebView view, String url ) {

        // Stops loading and clears the view so the success or cancel page is not shown.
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
            super.onLoadResource( view, url );
        }
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon ) {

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

        // Shown on every page start, including the success and cancel URLs. onPageFinished or
        // onReceivedError dismisses it.
        ActivityUtil.showProgressDialog( vendor );
    }

    @Override
    public void onPageFinished( WebView view, String url ) {
        super.onPageFinished( view, url );
        ActivityUtil.dismissDialog( vendor );
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {

        if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )) {
            if (!vendor.redirected) {
                vendor.redirected = true;

                ActivityUtil.launchActivityWithTransitionFlag( vendor, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false );
            }

            // Returning true keeps the WebView from loading the success or cancel URL itself.
            return true;
        } else if (DataUtils.truncateAt( url, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
            if (!vendor.redirected) {
                vendor.redirected = true;

                vendor.onBackPressed();
            }

            return true;
        }

        return super.shouldOverrideUrlLoading( view, url );
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        super.onReceivedError( view, errorCode, description, failingUrl );
        ActivityUtil.dismissDialog( vendor );

        // Failures on the success or cancel URL get no alert, because those URLs already lead away
        // from this screen.
        if (!DataUtils.truncateAt( failingUrl, "?" ).equals( PaymentManager.getInstance().getPayment().getSuccessCallbackUri() )
                && !DataUtils.truncateAt( failingUrl, "?" ).equals( PaymentManager.getInstance().getPayment().getCancelCallbackUri() )) {
            AlertDialog.Builder alert = new AlertDialog.Builder( vendor );
            alert.setMessage( description ).setCancelable( false ).setPositiveButton( vendor.getResources().getString( R.string.alert_ok ), new PaymentVendor$1$1( this ) ).create().show();
        }
    }

}
