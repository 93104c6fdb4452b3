/*
 * Displays one receipt fetched through ReceiptsManager. onCreate shows a progress dialog and
 * requests the details, passing this activity as the ReceiptsDetailsDelegate.
 * onReceiptDetailsRetrieved later fills the header, the expandable category list, the totals and
 * the tender text, then dismisses the dialog. When loading fails, onItemsRetrieved dismisses the
 * dialog and shows a non-cancelable retry dialog that either repeats the fetch or finishes the
 * activity. The add-all button copies every receipt item into ReceiptsManager and asks
 * ShoppingListManager to update; the title-bar button passes the selected receipt to
 * EmailListActivity.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.logging.Logger;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.callbacks.ReceiptsDetailsDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.p2g.gui.adapters.ReceiptDetailsAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one receipt: its items grouped by category, the totals and the tenders. The data arrives
 * later through onReceiptDetailsRetrieved or, on failure, onItemsRetrieved.
 */
@SuppressLint("Registered")
public class ReceiptDetailsActivity extends P2GSlideMainActivity implements ReceiptsDetailsDelegate, ShoppingListUpdateDelegate {

	/**
	 * Title-bar button assigned in setupViews; onClick compares view ids against it, so setupViews
	 * must run before any click can arrive.
	 */
	private ImageButton manageListButton;
	/**
	 * Replaced by a new adapter each time onReceiptDetailsRetrieved runs, for example after a
	 * successful retry; the add-all handler refreshes whichever adapter is current.
	 */
	ReceiptDetailsAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress dialog stays up until onReceiptDetailsRetrieved or onItemsRetrieved dismisses it.
		ActivityUtil.showProgressDialog(this);

		// Views are wired before the fetch starts, so the title and button exist by the time the
		// delegate callback fills the rest of the screen.
		setupViews();

		// Fetches receipt details.
		ReceiptsManager.getInstance().fetchReceiptDetails(this);
		loadAd(14, R.id.receipt_details_screen_ad_linear_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TuneLogger.trackContentView("Receipt Detail", new String[0]);
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.p2g_receipt_details;
	}

	@Override
	public void onClick(final View view) {
		super.onClick(view);

		// super.onClick runs first for every view; only clicks on the title-bar button open the
		// email screen.
		if (view.getId() == manageListButton.getId()) {
			final Bundle bundle = new Bundle();
			// The receipt goes to EmailListActivity under the "EmailReceipt" key, taken from
			// ReceiptsManager's selected receipt rather than from a field here.
			bundle.putSerializable("EmailReceipt", ReceiptsManager.getInstance().getSelectedReceipt());
			ActivityUtil.launchActivityWithBundleTransition(this, EmailListActivity.class, false, bundle, R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Updates the receipt details.
	 */
	@Override
	public void onReceiptDetailsRetrieved(final Receipt receipt) {

		final TextView dateView = (TextView) findViewById(R.id.receipt_details_date);
		final TextView itemCountView = (TextView) findViewById(R.id.receiptsDetails_numberOfItemsPurchased_textView);
		final TextView totalView = (TextView) findViewById(R.id.receiptsDetails_total_textView);
		final TextView savingsView = (TextView) findViewById(R.id.receiptsDetails_savings_textView);

		final TextView totalBottomView = (TextView) findViewById(R.id.receiptsDetails_totalBottom_textView);
		final TextView savingsBottomView = (TextView) findViewById(R.id.receiptsDetails_savingsBottom_textView);
		final TextView subtotalBottomView = (TextView) findViewById(R.id.receiptsDetails_subtotalBottom_textView);
		final TextView taxTotalBottomView = (TextView) findViewById(R.id.receiptsDetails_taxTotalBottom_textView);
		final TextView tenderDetailsView = (TextView) findViewById(R.id.receiptsDetails_tenderDetails_textView);

		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.receipt_details_expandableListView);
		// Hides the group indicator
		expandableListView.setGroupIndicator(null);
		// The adapter is built from the receipt's category-to-items map, and each map entry
		// becomes one expandable group.
		adapter = new ReceiptDetailsAdapter(this, receipt.getItemsByCategory());
		expandableListView.setAdapter(adapter);

		// Expand all
		for (int index = 0; index < receipt.getItemsByCategory().size(); index++) {
			expandableListView.expandGroup(index);
		}

		// Returning true consumes group clicks, so the groups expanded above cannot be collapsed
		// by tapping their headers.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
				return true;
			}
		});

		// Set data to view.
		dateView.setText(DateFormatUtils.formatDateInTimeZone(receipt.getPurchaseDate(), "MMM dd, yyyy, hh:mm a", null));
		// The item count arrives as a string and is parsed for the format argument; a non-numeric
		// value throws NumberFormatException here.
		itemCountView.setText(getString(R.string.receiptDetails_itemsPurchased, Integer.parseInt(receipt.getItemCount())));
		totalView.setText(receipt.getTotal());
		savingsView.setText(receipt.getSavings());

		totalBottomView.setText(receipt.getTotal());
		savingsBottomView.setText(receipt.getSavings());
		taxTotalBottomView.setText(receipt.getTaxTotal());
		subtotalBottomView.setText(receipt.getSubtotal());

		// Puts two tenders on each line, with ", " after every tender except the last. For the
		// tenders A=1, B=2, C=3 the text is "A 1, B 2, " then a newline and "C 3". The newline is
		// added before the third, fifth and later entries because count is already 2, 4 and so on
		// at that point.
		int count = 0;
		final StringBuilder tenderDetailsList = new StringBuilder();
		for (final Map.Entry<String, String> tender : receipt.getTenders().entrySet()) {
			if ((count != 0) && ((count % 2) == 0)) {
				tenderDetailsList.append("\n");
			}
			count++;
			tenderDetailsList.append(tender.getKey()).append(" ").append(tender.getValue());
			if (count != receipt.getTenders().size()) {
				tenderDetailsList.append(", ");
			}
		}
		tenderDetailsView.setText(tenderDetailsList.toString());

		// Selects all the products in the list and adds them to shopping list.
		final Button addAllButton = (Button) findViewById(R.id.receipt_details_add_all_button);
		addAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Analytics event for adding all products to the shopping list
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
					{
						put("KeyEventCategory", "Receipt Details");
						put("KeyEventAction", "Add all products to shopping list");
						put("KeyEventLabel", "[Add all to list]");
						put("KeyEventValue", -1);
					}
				});

				List<ReceiptItem> receiptItems;
				final Map<String, List<ReceiptItem>> itemsByCategory = receipt.getItemsByCategory();
				// Walks every category and every item in it, so all purchased items are added
				// whether or not they were added before.
				for (final String category : itemsByCategory.keySet()) {
					receiptItems = itemsByCategory.get(category);
					for (final ReceiptItem item : receiptItems) {
						ReceiptsManager.getInstance().addReceiptItem(item);
					}
				}
				// This activity is passed as the callback target, but its
				// ShoppingListUpdateDelegate methods are empty, so the toast below appears
				// straight away rather than after the update finishes.
				ShoppingListManager.getInstance().updateAfterSignIn(new Object[] { ReceiptDetailsActivity.this });
				Toast.makeText(getApplicationContext(), getString(R.string.receiptDetails_item_addToList_all_success), Toast.LENGTH_SHORT).show();
				// Redraws the list rows once the items have been added to ReceiptsManager.
				adapter.notifyDataSetChanged();
			}
		});

		// The progress dialog is dismissed only after every view has been filled.
		ActivityUtil.dismissDialog(this);
	}

	/**
	 * Shows retry dialog when the receipt details could not be loaded.
	 */
	@Override
	public void onItemsRetrieved() {
		// Called on the failure path; the dialog is dismissed before the retry dialog appears.
		ActivityUtil.dismissDialog(this);
		// Show retry dialog
		showRetryDialog(getString(R.string.message_connectionError));
	}

	/**
	 * Sets up the main elements of the activity
	 */
	private void setupViews() {
		((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.receiptDetails_title));

		// The shared title-bar button is shown and given the expand icon; this activity's onClick
		// handles its taps.
		manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);
		manageListButton.setVisibility(View.VISIBLE);

		// Set Listener
		manageListButton.setOnClickListener(this);

		manageListButton.setImageResource(R.drawable.brandable_navigation_expand_icon_selector);
	}

	/**
	 * Shows retry dialog
	 */
	private void showRetryDialog(final String exceptionMesage) {

		// Retry repeats fetchReceiptDetails with this activity as the delegate, and cancel
		// finishes the activity. setCancelable(false) means one of the two buttons must be chosen.
		new AlertDialog.Builder(this).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				ReceiptsManager.getInstance().fetchReceiptDetails(ReceiptDetailsActivity.this);
			}
		}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		}).setMessage(exceptionMesage).setCancelable(false).create().show();
	}

	/**
	 * Both shopping-list callbacks are empty; the add-all handler gives its feedback without
	 * waiting for them.
	 */
	@Override
	public void onShoppingListUpdated() {

	}

	@Override
	public void onShoppingListUpdateFailed() {

	}
}
