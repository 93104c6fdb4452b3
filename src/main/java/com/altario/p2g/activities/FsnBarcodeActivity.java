/*
 * Shows the FSN string stored under the UserFSN preference, both as text and as a barcode image.
 * On create, injection supplies userFsnBarcode. onItemsRetrieved then either shows a ready bitmap
 * at once, or registers two broadcast receivers, shows a progress dialog and asks userFsnBarcode
 * to generate a barcode for that FSN. Whichever of the ready or error broadcasts arrives first
 * unregisters both receivers and dismisses the dialog: ready shows the bitmap, and error hides the
 * image. onDestroy unregisters the receivers if the generation path created them.
 */
package com.altario.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.UserFsnBarcode;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class FsnBarcodeActivity extends P2GSlideMainActivity {

    /* member variables */

    UserFsnBarcode userFsnBarcode;

    ImageView barcodeImage;

    /**
     * Created lazily in onItemsRetrieved, and only when no barcode is available yet, so a null
     * value here also tells onDestroy that no receivers were registered.
     */
    private BroadcastReceiver barcodeReadyReceiver;
    private IntentFilter barcodeReadyFilter;

    private BroadcastReceiver barcodeErrorReceiver;
    private IntentFilter barcodeErrorFilter;

    private String fsn;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Must run before onItemsRetrieved, because this injection sets userFsnBarcode, which that
        // method reads straight away.
        MWGApp.getAppComponent().inject( this );

        findViewById( R.id.title_bar ).setVisibility( View.GONE );

        // A missing preference yields an empty string, which is shown as is and also passed to
        // generateBarcode.
        fsn = DataUtils.getAppPreferences().getString( "UserFSN", "" );

        TextView fsnText = (TextView) findViewById( R.id.fsn_barcode_screen_fsn_text );
        fsnText.setText( fsn );

        barcodeImage = (ImageView) findViewById( R.id.fsn_barcode_screen_barcode_image );

        onItemsRetrieved();
    } /* onCreate */

    @Override
    protected void onResume()
    {
        super.onResume();

        /* tag this page for logging */
        Logger.getInstance().logPageView( "/planning/topshopper/" );

        Logger.getInstance().logPageView( "/general/FSN/" );

        Logger.getInstance().logEventMap( new HashMap<String, Object>(){{
            put( "KeyEventId",
                    LoggerEventId.LOTAME_BROWSE_APP );
            put( "KeyLotameScreenName",
                    "/general/FSN/" );
            put( "KeyLotameChainId",
                    ConfigurationManager.getInstance().getRetailerProperty("ChainID") );
        }});

        // The PAGE_LOAD entry is skipped when the activity is already finishing, so a screen that
        // is closing during resume is not counted as a load.
        if(!isFinishing()) {
            Logger.getInstance().logInfo( LoggerEventId.PAGE_LOAD,
                    "<Name>" + FsnBarcodeActivity.class.getSimpleName() + "</Name>" );
        }
    }

    @Override
    public void onDestroy()
    {
        if ( barcodeReadyReceiver != null ) {
            unregisterReceivers();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_fsn_barcode_screen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean val = super.onKeyDown(keyCode, event);
        // Consumes a long press of MENU even when the superclass returned false; any other key, or
        // a plain MENU tap, returns whatever super returned.
        return ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()
                || val);
    }

    /* private helpers */

    private void onItemsRetrieved() {


        // A barcode that userFsnBarcode already holds is shown directly, with no progress dialog
        // and no receivers.
        if ( userFsnBarcode.hasBarcode() ) {
            showBarcode();
        }
        else {
            // Receivers and filters are built once per instance, so repeated calls reuse the same
            // objects.
            if ( barcodeReadyReceiver == null ) {
                barcodeReadyReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive( Context context, Intent intent ) {
                        // Both receivers are unregistered on the first result, so only one of
                        // ready or error is handled for each request.
                        unregisterReceivers();
                        showBarcode();
                        ActivityUtil.dismissDialog( FsnBarcodeActivity.this );
                    }
                };
            }

            if ( barcodeReadyFilter == null ) {
                barcodeReadyFilter = new IntentFilter(BusinessConstants.ACTION_FSN_BARCODE_READY);
            }

            if ( barcodeErrorReceiver == null ) {
                barcodeErrorReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive( Context context, Intent intent ) {
                        unregisterReceivers();
                        // On error the image view is hidden instead of being left with whatever it
                        // showed before.
                        barcodeImage.setVisibility( View.GONE );
                        ActivityUtil.dismissDialog( FsnBarcodeActivity.this );
                    }
                };
            }

            if ( barcodeErrorFilter == null ) {
                barcodeErrorFilter = new IntentFilter(BusinessConstants.ACTION_FSN_BARCODE_ERROR);
            }

            ActivityUtil.showProgressDialog( this );

            // Registration comes before generateBarcode, so a broadcast sent during or right after
            // generation still reaches this activity.
            registerReceiver( barcodeReadyReceiver, barcodeReadyFilter );
            registerReceiver( barcodeErrorReceiver, barcodeErrorFilter );

            userFsnBarcode.generateBarcode( fsn );
        }

    } /* onItemsRetrieved */

    final void unregisterReceivers() {
        ActivityUtil.unregisterReceiver( this, barcodeReadyReceiver );
        ActivityUtil.unregisterReceiver( this, barcodeErrorReceiver );
    }

    final void showBarcode() {

        Bitmap bitmap = userFsnBarcode.getBarcodeBitmap();

        // A null bitmap leaves the image view as it was.
        if (bitmap != null) {
            // DENSITY_NONE stops density-based scaling of the bitmap when it is drawn, which keeps
            // the barcode at its generated pixel size.
            bitmap.setDensity(Bitmap.DENSITY_NONE);
            barcodeImage.setImageBitmap(bitmap);
            barcodeImage.setVisibility(View.VISIBLE);
        }
    }

} /* class: FsnBarcodeActivity */
