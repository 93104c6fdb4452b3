/*
 * Lets a shopper add a free-text item that is not in the catalogue (description, size and
 * quantity) to the cart. A tap on the add button logs an analytics event and checks the three
 * fields. If they pass, it builds a Product marked "userdefined", raises CartManager's
 * pending-request count and hands the product to CartManager. The result arrives asynchronously as
 * broadcasts. Receivers registered on every resume send these to showAddSuccess or showAddError,
 * which close the progress dialog, show the outcome and remove the sticky intent. onPause calls
 * the inherited unregisterListReceivers.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.logging.CustomLogger;
import com.altario.logging.Logger;
import com.altario.logging.LoggerTransportInterface;
import com.altario.logging.SimpleLogGetter;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Customer 'can't find' functionality activity (adding user defined items)
 *
 */
public class UserDefined extends S2GSlideMainActivity {

	/**
	 * The three inputs are looked up once in onCreate and read again on every tap of the add
	 * button; all three must be non-blank for an add to go ahead.
	 */
	private EditText descriptionInput;
	private EditText sizeInput;
	private EditText quantityInput;
	/**
	 * One filter per outcome action, built on the first resume and reused on later resumes.
	 */
	private IntentFilter addedFilter;
	private IntentFilter failedFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.cantFindIt_title));
		
		((Button) findViewById(R.id.user_defined_add_to_cart_btn)).setOnClickListener(this);

		descriptionInput = (EditText) findViewById(R.id.user_defined_description_editText);
		sizeInput = (EditText) findViewById(R.id.user_defined_size_editText);
		quantityInput = (EditText) findViewById(R.id.user_defined_qty_editText);
		// Quantity starts at 1, so a shopper who types only a description and a size still passes
		// validation.
		quantityInput.setText("1");
		
		loadAd(12, R.id.user_defined_ad_layout);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Logged on every resume, so coming back to this screen counts as another page view.
		Logger.getInstance().logPageView("/mcom/CantFindIt/");
		
		Logger.getInstance().logEventMap(new SimpleLogGetter(){

			@Override
			public Map<String, String> getMap() {
				Map<String, String> map = new HashMap<String, String>();
				// all trackers
				map.put(CustomLogger.LABEL, DataUtils.getAppContext().getResources().getString(R.string.cantFindIt_title));
				return map;
			}});
		
		// Receivers are registered again on every resume, which is why onPause has to undo the
		// registration.
		onItemsRetrieved();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterListReceivers();
	}

	@Override
	protected void onItemsRetrieved() {
		// create the receiver objects
		if(listReceiver == null) {
			listReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Fires for any product-added broadcast, including the one CartManager sends
					// for a 205 conflict, not only for adds started on this screen.
					showAddSuccess(intent);
				}
			};
		}
		
		if(errorReceiver == null) {
			errorReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					showAddError(intent);
				}
			};
		}
		
		if(addedFilter == null) {
			addedFilter = new IntentFilter(BusinessConstants.ACTION_PRODUCT_ADDED);
		}
		
		if(failedFilter == null) {
			failedFilter = new IntentFilter(BusinessConstants.ACTION_PRODUCT_ADD_ERROR);
		}
		
		// register the receivers
		registerReceiver(listReceiver, addedFilter);
		registerReceiver(errorReceiver, failedFilter);
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.s2g_user_defined_items;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
			case R.id.user_defined_add_to_cart_btn:
				// The tap is logged before validation, so attempts rejected by the checks below
				// are counted too.
				Logger.getInstance().logAnalytics(new LoggerTransportInterface(){

					@Override
					public String getCategory() {
						return CustomLogger.AnalyticsSection.USER_INPUT.getValue();
					}

					@Override
					public String getActionGroup() {
						return CustomLogger.AnalyticsSection.INITIATING_TAP_EVENT.getValue();
					}

					@Override
					public String getAction() {
						return DataUtils.getAppContext().getResources().getString(R.string.addToCart_add);
					}

					@Override
					public String getLabel() {
						return DataUtils.getAppContext().getResources().getString(R.string.cantFindIt_title);
					}});
							
				// Blankness is tested on trimmed text, so a field holding only spaces counts as
				// empty.
				if(DataUtils.isBlank(descriptionInput.getText().toString().trim()) ||
							DataUtils.isBlank(sizeInput.getText().toString().trim()) ||
							DataUtils.isBlank(quantityInput.getText().toString().trim())) {
					AlertDialog.Builder allRequiredBuilder = new AlertDialog.Builder(this);
					allRequiredBuilder.setMessage(getResources().getString(R.string.cantFindIt_allFieldsRequired))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Focus goes back to the description field whichever field was
								// blank.
								descriptionInput.requestFocus();
							}
						});
					allRequiredBuilder.create().show();
					
				}else if(parseQuantity() == 0) {
					AlertDialog.Builder qtyBuilder = new AlertDialog.Builder(this);
					qtyBuilder.setMessage(getResources().getString(R.string.cantFindIt_quantityMessage))
					      .setCancelable(false)
					      .setPositiveButton(getResources().getString(R.string.alert_ok), null);
					qtyBuilder.create().show();
					
				}else {
					// The product id and item type both carry the fixed marker "userdefined", and
					// the size text is stored in the description field.
					Product p = new Product();
					p.setProductId("userdefined");
					p.setItemType("userdefined");
					// addToCart sends
					// getRequestedQuantity() as the amount.
					p.setRequestedQuantity(Integer.parseInt(quantityInput.getText().toString().trim()));
					// Stored as typed: the cart request quotes the text itself.
					p.setName(descriptionInput.getText().toString().trim());
					p.setDescription(sizeInput.getText().toString().trim());
					addToCart(p);
				}

				break;
		}
	}

	@Override
	public void onDrawerOpened(View view) {
		DisplayUtils.hideKeyboard(descriptionInput, this);
	}

	/**
	 * Returns the trimmed quantity text as an int, or 0 when it is not a valid int; used only to
	 * decide whether the add goes ahead.
	 */
	private int parseQuantity() {
		try {
			return Integer.parseInt(quantityInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Post the request to add an item to the cart
	 * @param product
	 */
	private void addToCart(Product product) {
		// The progress dialog stays up until a result broadcast reaches showAddSuccess or
		// showAddError, and both of them dismiss it.
		ActivityUtil.showProgressDialog(this);
		// The count is raised before the request because CartManager's add callback lowers it and
		// runs its follow-up summary or cart fetch only when it is back to 0.
		CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
		// The array layout of cart service URL, product and quantity is the same one CartManager
		// builds when it re-adds an item during an edit.
		CartManager.getInstance().addItem(new Object[] { DataUtils.getServiceUrl("cart"),
				product, product.getRequestedQuantity() });
	}
	
	/**
	 * Displays the add to cart error dialog
	 * @param intent
	 */
	private void showAddError(Intent intent) {
		// CartManager puts the failure details under this key; when they are missing, a generic
		// add-error message is shown instead.
		ErrorMessage message = (ErrorMessage) intent
				.getSerializableExtra("Error Message");
		
		if (message == null) {
			message = new ErrorMessage();
			message.setMessage(getResources().getString(R.string.message_addItemsError));
		}

		// The progress dialog is closed before the alert so that both are not on screen at once.
		ActivityUtil.dismissDialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (!builder.create().isShowing()) {

			builder.setMessage(message.getMessage()).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
					}).create().show();
		}
		
		// Removing the sticky intent stops the same failure from being delivered again when the
		// receivers are registered on the next resume.
		removeStickyBroadcast(intent);
	}
	
	/**
	 * Displays the add to cart success dialog
	 * @param intent
	 */
	private void showAddSuccess(Intent intent) {
		ActivityUtil.dismissDialog(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!builder.create().isShowing()) {
			builder.setMessage(getResources().getString(R.string.cantFindIt_successMessage))
			      .setCancelable(false)
			      .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
			          }
			      })
			      .create().show();
		}
		
		// All three fields are cleared, quantity included, so the next item needs its quantity
		// typed again: a blank quantity fails the required-field check.
		descriptionInput.setText("");
		quantityInput.setText("");
		sizeInput.setText("");
		descriptionInput.requestFocus();
		
		// The same sticky cleanup as the error path, so the success dialog does not appear again
		// after a pause and resume.
		removeStickyBroadcast(intent);
	}
}
