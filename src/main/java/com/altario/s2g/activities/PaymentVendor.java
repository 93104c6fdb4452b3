package com.altario.s2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;

/**
 * Shows the payment provider's page in a WebView. The page is left once it reaches the payment's
 * success or cancel URL.
 */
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
        title_text.setText( PaymentManager.getInstance().getPayment().getName() );
        title_step.setText( String.format( getResources().getString( R.string.mcNavigation_checkoutProgressLabel_text ), 3, 4 ) );

        // Dismissed by PaymentVendor$1 when a page finishes loading or fails.
        ActivityUtil.showProgressDialog( this );

        this.webView = (WebView) findViewById( R.id.payment_webview );
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        this.webView.loadUrl( PaymentManager.getInstance().getPaymentLinks().getUrl() );
        this.webView.getSettings().setBuiltInZoomControls( true );
        // Success and cancel URLs are caught by this client, not by the activity.
        this.webView.setWebViewClient( new PaymentVendor$1( this ) );

    }

    @Override
    protected void onItemsRetrieved() {
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_payment_webview;
    }

}
