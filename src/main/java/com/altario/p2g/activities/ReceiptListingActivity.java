/*
 * Hosts the receipts list. It sets the title bar and, on a first launch only, places a
 * ReceiptsListFragment into the receipts container; it also supplies the receipts sign-in alert
 * text through getMessage.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.p2g.fragments.ReceiptsListFragment;
import com.altario.util.FragmentUtil;

/**
 * This class controls the receipts UI.
 */
@SuppressLint("Registered")
public class ReceiptListingActivity extends P2GSlideMainActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(getString(R.string.receiptScreen_title));

		// On recreation the FragmentManager restores the fragment it already holds, so committing
		// another one then would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentUtil.commitFragment(getSupportFragmentManager(), new ReceiptsListFragment(), R.id.receipts_main_container, null, false, false);
		}
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.p2g_receipt;
	}

	/**
	 * Returns the receipts sign-in alert string for the base activity's sign-in prompt.
	 */
	@Override
	public String getMessage() {
		return getString(R.string.message_receipts_signIn_alert);
	}
}
