/*
 * Hosts a barcode scanner fragment and returns the first barcode it reports to the calling
 * activity as a result. onCreate picks a store id, builds the fragment in raw scan mode, registers
 * this activity as its scan delegate and attaches it to the camera layout. A global layout
 * listener keeps the fragment's scan rectangle at 90% of that layout, centred. Session token
 * responses either pass credentials to the fragment or, for a null response, show an alert and
 * turn scanning off.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;
import com.altario.p2g.business.StoreManager;
import com.altario.scan.BarCodeScannerFragment;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;

import java.util.Map;

public class ScanActivity extends FragmentActivity implements AnonymousSessionTokenDelegate, ScanDelegate {

	/**
	 * Created in onCreate, and every callback and the layout listener use it, so they depend on
	 * onCreate having run first.
	 */
	private BarCodeScannerFragment barCodeScannerFragment;
	private FrameLayout cameraLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2g_scan_fragment);

		String storeId;

		// A selected store supplies its pseudo store id; with no selected store, the retailer's
		// configured default is used instead.
		if (StoreManager.getInstance().getSelectedStore() != null){
			storeId = StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
		} else {
			storeId = ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID");
		}
		
		barCodeScannerFragment = BarCodeScannerFragment.newInstance(storeId, ScanTypeEnum.RAW_SCAN);
		// Receive the scan callbacks
		barCodeScannerFragment.setScanDelegate(this);

		// Get a handle to our FrameLayout
		cameraLayout = (FrameLayout) findViewById(R.id.cameraLayout);

		// The listener is registered before the fragment is attached, so the scan rectangle is
		// recomputed on every layout pass of the camera layout, including the first one that gives
		// it a real size.
		registerLayoutListener();

		// Attach the Fragment
		getSupportFragmentManager().beginTransaction().add(R.id.cameraLayout, barCodeScannerFragment).commit();
		
	}

	public void showAlert(String message){
		new AlertDialog.Builder(this)
		.setPositiveButton(R.string.alert_ok, null)
		.setMessage(message)
		.setCancelable(true)
		.create().show();        
	}

	@Override
	public void onSessionDismissed() {
	}

	@Override
	public void onProductError(Product product, WebServiceError error) {
	}

	@Override
	public void returnBarcode(String barcode) {
		// The launching intent is reused as the result data, so the caller gets its own extras
		// back plus "barcode".
		Intent data = getIntent();
		data.putExtra("barcode", barcode);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onSessionToken(Map<String, String> response,
			ErrorMessage errorMessage) {
		// A null map counts as a connection failure. A non-null map that lacks either key leaves
		// the fragment's authorization and scanning state unchanged.
		if(response != null) {
			String token = response.get("authorization_token");
			String secret = response.get("authorization_secret");
			if (token != null && secret != null) {
				barCodeScannerFragment.setAuthorization(token, secret);
			}
		} else {
			showAlert(getString(R.string.message_genericConnectionError));
			barCodeScannerFragment.setScanningEnabled(false);
		}     
	}

	/**
	 * Place the camera preview "hole" in the center of the camera layout
	 */
	final void updateScanRect() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int height = findViewById(R.id.cameraLayout).getHeight();
		int width = findViewById(R.id.cameraLayout).getWidth();

		// The cast truncates. For a 101x61 layout, sWidth is 90 and sHeight is 54, so left = 5,
		// top = 3, right = 95 and bottom = 57, and any odd leftover pixel goes to the right or
		// bottom margin.
		int sHeight = (int) (height * 0.9);    
		int sWidth = (int) (width * 0.9);

		int left = (width - sWidth) / 2;
		int top  = (height - sHeight) / 2;
		int right = (width - sWidth) / 2 + sWidth;
		int bottom  = (height - sHeight) / 2 + sHeight;

		Rect scan_rect = new Rect(left, top, right, bottom);

		barCodeScannerFragment.setScanRect(scan_rect);
	}

	private void registerLayoutListener() {
		final ViewTreeObserver vto = cameraLayout.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ScanRectLayoutListener(this));
		}
	}

	/**
	 * A static nested class that holds an explicit activity reference and forwards each global
	 * layout event to updateScanRect.
	 */
	static class ScanRectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		final ScanActivity activity;

		ScanRectLayoutListener(ScanActivity activity) {
			super();
			this.activity = activity;
		}

		/**
		 * Place the camera preview "hole" in the center of the camera layout
		 */
		@Override
		public void onGlobalLayout() {

			activity.updateScanRect();

		}
	}
}
