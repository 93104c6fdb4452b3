/*
 * Keeps one shared shopping cart and turns cart operations into web-service calls made through
 * WSManagerCartApi. Each call is first recorded with ServicesApiEntryManager, and the matching
 * callback dequeues it. On a 401 the callback instead leaves the call queued, stops the refresh
 * timer and starts re-authorization. Results update the cart model and are announced as intent
 * broadcasts; product results are sticky. An in-flight counter for add, update and delete requests
 * controls the follow-up: once it drains, a summary fetch runs, or a full background cart fetch if
 * a 205 conflict was seen. A 30-second timer polls the summary and reloads the cart when the total
 * changes.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;
import com.altario.access.webservice.s2g.callback.CartDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CartManager implements CartDelegate {

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static CartManager instance;
	private ShoppingCart cart;
	private Context context;
	/**
	 * Set only by foreground cart fetches and cleared when their result is handled, except on a
	 * 401.
	 */
	private boolean loading;

	// Handles the interval cart and summary refresh
	private Timer refreshTimer = new Timer();

	/**
	 * Cleared when the last outstanding summary reply arrives, or by a background cart load with
	 * no item requests pending; it can also be set from outside.
	 */
	private boolean summaryPending = false;
	/**
	 * Number of summary requests in flight; only the reply that brings it back to 0 is applied.
	 */
	private int pendingSummaries = 0;
	/**
	 * Consecutive background summary failures; reset by any successful summary and by reaching the
	 * fourth failure.
	 */
	private int summaryErrorCount = 0;
	/**
	 * Number of add, update and delete requests in flight. Callers raise it through
	 * setPendingRequests before addItem, and the product callbacks lower it. While it is above 0,
	 * the timer skips its background summary fetch.
	 */
	int pendingRequests = 0;
	/**
	 * Set by any 205 result; when pending requests drain, a full background cart fetch runs
	 * instead of a summary fetch. Only a background cart load with nothing pending clears it.
	 */
	private boolean conflictDetected = false;

	/**
	 * Flat, category-sorted view of the cart; null until the first rebuild. onCartLoaded copies
	 * locally held product fields from it.
	 */
	private ArrayList<Product> sortedItems;

	/**
	 * True while an item edit runs as a delete followed by an add; it changes how the delete and
	 * add callbacks count requests and clean up.
	 */
	private boolean editingItem;
	/**
	 * Restored onto the product if the delete step of an edit fails: A is written back as its
	 * size, and B as its product id.
	 */
	private String previousValueA;
	private String previousValueB;

	/**
	 * Singleton constructor
	 */
	private CartManager() {
		// The application context is used for every broadcast and resource lookup made by this
		// singleton.
		context = DataUtils.getAppContext();
		cart = new ShoppingCart();
	}

	/**
	 * @return the singleton instance of the {@link CartManager}
	 */
	public static CartManager getInstance() {
		if (instance == null) {
			instance = new CartManager();
		}

		return instance;
	}

	/**
	 * Fetches the latest cart for the session.
	 */
	public synchronized void submitCart(Object[] parms) {
		// parms[0] must be a Boolean; true marks a background refresh, which leaves the loading
		// flag as it is.
		Boolean background = (Boolean) parms[0];
		if (!background) {
			loading = true;
		}
		// The call is recorded with its caller-resolved method name and arguments before the
		// request is made; the callback dequeues it on every outcome except 401.
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), parms));
		
		if(!DataUtils.isBlank(DataUtils.getServiceUrl("cart"))) {
			WSManagerCartApi.getInstance().fetchCart(this,
					DataUtils.getServiceUrl("cart"),
					DataUtils.getAuthToken("authorization.token"),
					"application/vnd.examplevendor.grocery-list+json", background);
		}else{
			// Without a cart URL the fetch is reported as failed with code -1: onCartLoaded
			// dequeues the call, clears loading and broadcasts a load error with a null message.
			onCartLoaded(null, null, -1, background);
		}

	}

	@Override
	public synchronized void onCartLoaded(ShoppingCart cartObject, ErrorMessage error,
			int errorCode, Boolean background) {
		if (errorCode == 200) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			loading = false;
			
			// The in-stock scan runs in both branches. For example, one in-stock product among ten
			// gives setLoaded(false), and none gives setLoaded(true).
			boolean onSale = false;
			// Each fetched product whose id matches an old sorted item takes that item's images,
			// prices, nutrition, origin, location and notes, and is marked unrestricted. Every
			// fetched product is compared with every old item.
			if (sortedItems != null) {
				for (String category : cartObject.getProductsByCategory().keySet()) {
					for (Product p1 : cartObject.getProductsByCategory().get(
							category)) {
						onSale = p1.isInStock() ? true : onSale;
						for (Product p2 : sortedItems) {
							if (p1.getProductId().equals(p2.getProductId())) {
								p1.setRestricted(false);
								p1.setImageDrawable(p2.getImageDrawable());
								p1.setThumbnail(p2.getThumbnail());
								p1.setLargeImage(p2.getLargeImage());
								p1.setNutritionHtml(p2.getNutritionHtml());
								p1.setSalePrice(p2.getSalePrice());
								p1.setUnitPrice(p2.getUnitPrice());
								p1.setPricePerUnit(p2.getPricePerUnit());
								p1.setOrigin(p2.getOrigin());
								p1.setDepartment(p2.getDepartment());
								p1.setAisle(p2.getAisle());
								p1.setShelf(p2.getShelf());
								p1.setNotes(p2.getNotes());
							}
						}
					}
				}
			} else {
				for (String category : cartObject.getProductsByCategory().keySet()) {
					for (Product p : cartObject.getProductsByCategory().get(category)) {
						if (p.isInStock())
							onSale = true;
					}
				}
			}

			if (onSale)
				cartObject.setLoaded(false);
			else
				cartObject.setLoaded(true);

			// set the cart
			cart = cartObject;

			// build the backwards compatible SortedItemsList
			rebuildSortedItems();

			// fire appropriate Intent based background vs. foreground fetch
			if (background) {
				// A background refresh that lands while item requests are still pending is applied
				// without a broadcast; the refreshed broadcast and the reset of the conflict and
				// summary flags wait for a refresh with nothing pending.
				if(pendingRequests == 0) {
					conflictDetected = false;
					summaryPending = false;
					context.sendBroadcast(new Intent(BusinessConstants.ACTION_CART_REFRESHED));
				}
			} else {
				context.sendBroadcast(new Intent(BusinessConstants.ACTION_CART_LOADED));
			}
		} else {
			// create the intent to pass up
			Intent i = new Intent(BusinessConstants.ACTION_CART_LOAD_ERROR);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			// A 401 leaves the call queued and loading set, stops the timer and starts
			// re-authorization; every other failure, -1 included, is dequeued and broadcast.
			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				loading = false;
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	/**
	 * Fetches the cart summary.
	 */
	public synchronized void fetchCartSummary(Object[] parms) {
		// With no cart URL nothing is fetched and the periodic refresh is stopped.
		if(!DataUtils.isBlank(DataUtils.getServiceUrl("cart"))) {
			Boolean background = (Boolean) parms[0];
			// Raised once per request; onCartSummary lowers it on success and on failure.
			pendingSummaries++;
			ServicesApiEntryManager.getInstance().enqueueCall(
					new MethodInfo(this.getClass().getCanonicalName(),
							CartManager.getInstance(), DataUtils.getMethodNameAt(2), parms));
			
			WSManagerCartApi.getInstance().fetchCartSummary(this,
					DataUtils.getServiceUrl("cart"),
					DataUtils.getAuthToken("authorization.token"),
					"application/vnd.examplevendor.grocery-list-summary+json", background);
		}else{
			cancelRefreshTimer();
		}
	}

	@Override
	public synchronized void onCartSummary(CartSummary summary, ErrorMessage error,
			int errorCode, Boolean background) {
		if (errorCode == 200) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			pendingSummaries--;
			setSummaryErrorCount(0);
			// With two summaries in flight, the first reply only lowers the count to 1 and is
			// dropped, and the second one is applied.
			if(pendingSummaries == 0) {
				summaryPending = false;
				// A background reply with no stored summary yet triggers a foreground cart fetch.
				// A different total string, such as "$12.50" stored against "$14.00" fetched,
				// triggers a background fetch. Equal totals fetch nothing.
				if (background) {
					// cart needs refresh
					if (cart.getSummary() == null) {
						submitCart(new Object[] { false });
					} else if (!cart.getSummary().getTotal().equals(summary.getTotal())) {
						submitCart(new Object[] { true });
					}
				} else {
					// if the total was zero and the only category is not the requested items, clear the cartByCategory list
					if(summary.getTotal().equalsIgnoreCase("$0.00")) {
						// For example, a $0.00 total with the single category "Dairy" empties the
						// map; "Requested Items" alone, or two categories, are kept.
						Map<String, List<Product>> cartByCategory = cart.getProductsByCategory();
						if(cartByCategory.size() == 1) {
							if(!cartByCategory.containsKey("Requested Items")) {
								cartByCategory.clear();
							}
						}
					}
				}
	
				// commit the new cart summary
				cart.setSummary(summary);
				// Listeners are told only after the new summary is stored, and the total
				// comparison above ran against the old summary.
				context.sendBroadcast(new Intent(BusinessConstants.ACTION_CART_SUMMARY_LOADED));
			}
		} else {
			// Failures lower the counter too. A foreground failure puts no counter extra on the
			// intent.
			pendingSummaries--;
			summaryPending = false;
			Intent i = new Intent(BusinessConstants.ACTION_CART_SUMMARY_ERROR);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				if (background) {
					// For example, three background failures in a row send false; the fourth sends
					// true and resets the count to 0.
					summaryErrorCount++;
					// report the failure after four consecutive background errors
					if(summaryErrorCount == 4) {
						setSummaryErrorCount(0);
						i.putExtra("cartSummaryErrorCounter", true);
					}else{
						i.putExtra("cartSummaryErrorCounter", false);
					}
				}
				// As on success, only the last outstanding summary reply is broadcast.
				if(pendingSummaries == 0) {
					context.sendBroadcast(i);
				}
			} else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	/**
	 * Adds a product to the cart
	 * @param data
	 */
	public void addItem(Object[] data) {
		// data is laid out as cart URL, product and quantity. Callers in this code raise
		// pendingRequests before calling.
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), data));
		WSManagerCartApi.getInstance().addProduct(this, data,
				DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.grocery-item+json",
				"application/vnd.examplevendor.grocery-item+json");
	}

	@Override
	public synchronized void onProductAdded(Product product, ErrorMessage error, int errorCode) {
		// Lowered for every outcome, 401 included.
		pendingRequests--;
		if (errorCode == 201) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			// The add that ends an edit is unhidden and unrestricted, the sorted list is rebuilt
			// and the edit flag is cleared; a plain add only clears the discounted flag.
			if (editingItem) {
				product.setRestricted(false);
				product.setHidden(false);
				rebuildSortedItems();
				editingItem = false;
			} else {
				product.setDiscounted(false);
			}
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_ADDED);
			i.putExtra("ExtraProduct", product);
			// Sent sticky so a receiver that registers later still gets it; the add screen removes
			// it after handling.
			context.sendStickyBroadcast(i);
		} else if (errorCode == 205) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			// A 205 is reported as a normal add, but not sticky, and forces a full cart fetch once
			// requests drain.
			conflictDetected = true;
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_ADDED);
			i.putExtra("ExtraProduct", product);
			context.sendBroadcast(i);
		} else {
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_ADD_ERROR);
			i.putExtra("ExtraProduct", product);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				// remove the failed optimistic addition from the cart model
				if (cart.getProductsByCategory().get(product.getCategoryName()) != null) {
					cart.getProductsByCategory().get(product.getCategoryName()).remove(product);
				}
				product.setRestricted(false);
				product.setHidden(false);
				product.setRequestedQuantity(0);
				product.setDiscounted(false);
				editingItem = false;
				context.sendStickyBroadcast(i);
			} else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
		
		// Once the last outstanding item request finishes, a recorded conflict triggers a
		// background cart fetch; otherwise a foreground summary fetch picks up the new totals. The
		// update and delete callbacks follow the same pattern.
		if (pendingRequests == 0 && conflictDetected) {
			submitCart(new Object[] { true });
		} else if(pendingRequests == 0) {
			fetchCartSummary(new Object[] { false });
		}
	}

	/**
	 * Updates a product in the cart
	 * @param data
	 */
	public void updateItem(Object... data) {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), data));
		WSManagerCartApi.getInstance().updateProduct(this, data,
				DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.grocery-item+json",
				"application/vnd.examplevendor.grocery-item+json");
	}

	@Override
	public synchronized void onProductUpdated(Product product, ErrorMessage error,
			int errorCode) {
		pendingRequests--;
		if (errorCode == 200) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			// Success promotes the requested quantity to the confirmed one; failure copies the
			// confirmed quantity back into the requested one.
			product.setConfirmedQuantity(product.getRequestedQuantity());
			product.setRestricted(false);
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_UPDATED);
			i.putExtra("ExtraProduct", product);
			context.sendStickyBroadcast(i);
		} else if(errorCode == 205) {
			// A 205 on update sends no broadcast; the later cart fetch brings the server's state.
			ServicesApiEntryManager.getInstance().dequeueCall();
			conflictDetected = true;
		} else {
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_UPDATE_ERROR);
			i.putExtra("ExtraProduct", product);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				// revert the requested quantity change
				product.setRequestedQuantity(product.getConfirmedQuantity());
				product.setRestricted(false);
				context.sendStickyBroadcast(i);
			} else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
		if (pendingRequests == 0 && conflictDetected) {
			submitCart(new Object[] { true });
		} else if(pendingRequests == 0) {
			fetchCartSummary(new Object[] { false });
		}
	}

	/**
	 * Deletes a product from the cart
	 * @param data
	 */
	public void deleteItem(Object... data) {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), data));
		WSManagerCartApi.getInstance().deleteProduct(this, data,
				DataUtils.getAuthToken("authorization.token"));
	}

	@Override
	public synchronized void onProductFailed(Product product, ErrorMessage error,
			int errorCode) {
		// During an edit the delete step leaves the counter alone, so one count covers both the
		// delete and the add that follows, and the add callback lowers it.
		if (!editingItem)
			pendingRequests--;
		if (errorCode == 204) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			if(editingItem) {
				// Editing is done as delete then add, using the same product and its requested quantity.
				addItem(new Object[]{
						DataUtils.getServiceUrl("cart"), 
						product, product.getRequestedQuantity()
					});
			}else {
				if (pendingRequests == 0 && conflictDetected) {
					submitCart(new Object[] { true });
				} else if(pendingRequests == 0) {
					fetchCartSummary(new Object[] { false });
				}
				Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_DELETED);
				context.sendStickyBroadcast(i);
			}
		} else if(errorCode == 205) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			conflictDetected = true;
			// Unlike add and update, a 205 here does not go on to a summary fetch; with requests
			// still pending, nothing runs until another callback drains the count.
			if(pendingRequests == 0) {
				submitCart(new Object[] { true });
			}
		} else {
			Intent i = new Intent(BusinessConstants.ACTION_PRODUCT_DELETE_ERROR);
			i.putExtra("ExtraProduct", product);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				// re-add to model
				if (!editingItem) {
					// The product goes back into its category at index getPriority(), which must
					// lie between 0 and the list size. A missing category gets a new list holding
					// only this product.
					if (cart.getProductsByCategory().containsKey(product.getCategoryName())) {
						cart.getProductsByCategory().get(product.getCategoryName()).add(product.getPriority(), product);
					} else {
						cart.getProductsByCategory().put(product.getCategoryName(), new ArrayList<Product>());
						cart.getProductsByCategory().get(product.getCategoryName()).add(product);
					}
					product.setRequestedQuantity(1);
				} else {
					// A failed delete during an edit never reaches the add callback, so its count
					// is dropped here, and the size and product id saved before the edit are
					// written back.
					pendingRequests--;
					product.setHidden(false);
					product.setSize(previousValueA);
					product.setProductId(previousValueB);
					editingItem = false;
				}
				rebuildSortedItems();
				// Receivers get the category name so they can refresh the section the product
				// returned to.
				i.putExtra("DeletedProductCategory", product.getCategoryName());
				context.sendStickyBroadcast(i);
				if (pendingRequests == 0 && conflictDetected) {
					submitCart(new Object[] { true });
				} else if(pendingRequests == 0) {
					fetchCartSummary(new Object[] { false });
				}
			} else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	/**
	 * Empties the cart
	 * @param data
	 */
	public void deleteItemByKey(Object... data) {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), data));
		// data[0] is converted with toString and passed to emptyCart; the result arrives in
		// onCartError.
		WSManagerCartApi.getInstance().emptyCart(this, data[0].toString(),
				DataUtils.getAuthToken("authorization.token"));
	}

	@Override
	public synchronized void onCartError(ErrorMessage error, int errorCode) {
		if(errorCode == 204) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			// A successful empty refreshes the summary before announcing the emptied cart.
			fetchCartSummary(new Object[] { false });
			Intent i = new Intent(BusinessConstants.ACTION_CART_EMPTIED);
			context.sendBroadcast(i);
		}else if (errorCode != 401) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			Intent i = new Intent(BusinessConstants.ACTION_CART_EMPTY_ERROR);
			context.sendBroadcast(i);
		} else {
			CartManager.getInstance().cancelRefreshTimer();
			ServicesApiEntryManager.getInstance().authorizeSession();
		}
	}

	public void requestSubstitutions() {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), null));
		// The substitutions endpoint is read from the cart's custom attributes, so a cart carrying
		// that attribute must have been loaded first.
		WSManagerCartApi.getInstance().fetchCartSubstitutions(this,
				cart.getCustomAttributes().get("substitutions"),
				DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.checkout+json");
	}

	@Override
	public void onSubstitutions(CartSubstitutions substitutions, ErrorMessage error,
			int errorCode) {
		if(errorCode == 200) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			cart.setSubstitutions(substitutions);
			context.sendBroadcast(new Intent(BusinessConstants.ACTION_SUBSTITUTIONS_LOADED));
		}else {
			// Failures are broadcast under the same loaded action, so receivers tell them apart by
			// the "Error code" extra. The cart gets a disabled substitutions object carrying the
			// policy error note.
			Intent i = new Intent(BusinessConstants.ACTION_SUBSTITUTIONS_LOADED);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);

			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				CartSubstitutions fail = new CartSubstitutions();
				fail.setEnabled(false);
				fail.setNote(context.getResources().getString(R.string.cartScreen_substitutionsPolicy_error));
				cart.setSubstitutions(fail);
				context.sendBroadcast(i);
			}else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	public void submitSubstitutions() {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), null));
		WSManagerCartApi.getInstance().putCartSubstitutions(this,
				cart.getCustomAttributes().get("substitutions"),
				cart.getSubstitutions(),
				DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.substitutions+json");
	}

	@Override
	public void onCartWarning(ErrorMessage error, int errorCode) {
		if(errorCode == 204){
			ServicesApiEntryManager.getInstance().dequeueCall();
		}else{
			Intent i = new Intent(BusinessConstants.ACTION_SUBSTITUTIONS_SAVE_ERROR);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);
			
			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				context.sendBroadcast(i);
			}else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	public void fetchComments() {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), null));
		WSManagerCartApi.getInstance().fetchCartComments(this,
				cart.getCustomAttributes().get("comments"),
				DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.comments+json");
	}

	@Override
	public void onCartMessage(String message, ErrorMessage error, int errorCode) {
		if(errorCode == 200) {
			ServicesApiEntryManager.getInstance().dequeueCall();
			// The returned string is stored through setStoreId before the comments-loaded
			// broadcast.
			cart.setStoreId(message);
			context.sendBroadcast(new Intent(BusinessConstants.ACTION_COMMENTS_LOADED));
		}else {
			Intent i = new Intent(BusinessConstants.ACTION_COMMENTS_LOAD_ERROR);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);
			
			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				context.sendBroadcast(i);
			}else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}

	public void submitComments(Object... data) {
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(this.getClass().getCanonicalName(),
						CartManager.getInstance(), DataUtils.getMethodNameAt(2), data));
		WSManagerCartApi.getInstance().putCartComments(this,
				cart.getCustomAttributes().get("comments"),
				data,
				DataUtils.getAuthToken("authorization.token"), 
				"application/vnd.examplevendor.comments+json");
	}

	@Override
	public void onCartCancelled(ErrorMessage error, int errorCode) {
		if(errorCode == 204){
			ServicesApiEntryManager.getInstance().dequeueCall();
			context.sendBroadcast(new Intent(BusinessConstants.ACTION_COMMENTS_SAVED));
		}else{
			Intent i = new Intent(BusinessConstants.ACTION_COMMENTS_SAVE_ERROR);
			i.putExtra("Error code", errorCode);
			i.putExtra("Error Message", error);
			
			if (errorCode != 401) {
				ServicesApiEntryManager.getInstance().dequeueCall();
				context.sendBroadcast(i);
			}else {
				CartManager.getInstance().cancelRefreshTimer();
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
		}
	}
	
	@Override
	public void onServiceError(ErrorMessage error, int errorCode) {
		// Service-level errors go straight to ServicesApiEntryManager, without touching the queue
		// or the cart here.
		ServicesApiEntryManager.getInstance().onServiceError(error, errorCode);
	}

	/**
	 * Restarts the auto retrieval timer
	 */
	public void restartRefreshTimer() {
		// A cancelled Timer cannot schedule again, so a new one replaces it; cancelling first
		// drops any task still waiting.
		refreshTimer.cancel();
		refreshTimer.purge();
		refreshTimer = new Timer();
		// One-shot task after 30000 ms that reschedules itself by calling this method again,
		// giving a refresh every 30 s until cancelRefreshTimer. Rescheduling still happens when
		// the summary fetch is skipped because item requests are pending.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Locks this instance so the pending count is read under the same lock the
				// synchronized callbacks use.
				synchronized (CartManager.this) {
					if (pendingRequests == 0) {
						fetchCartSummary(new Object[] { true });
					}
				}
				restartRefreshTimer();
			}

		}, 30000L);
	}

	/**
	 * Kills the auto retrieval timer
	 */
	public void cancelRefreshTimer() {
		// The timer is not replaced here, so refreshing resumes only through restartRefreshTimer.
		refreshTimer.cancel();
		refreshTimer.purge();
	}

	/**
	 * Sorts the cart by product categories and then by products for
	 * backwards-compatibility to original ArrayList model
	 */
	public void rebuildSortedItems() {
		// The same list instance is cleared and refilled, so a reference obtained from
		// getSortedItems sees the new contents.
		if (sortedItems == null) {
			sortedItems = new ArrayList<Product>();
		}
		sortedItems.clear();

		// run through the list in alphabetical order and sort the products
		ArrayList<String> categories = new ArrayList<String>(cart.getProductsByCategory().keySet());
		// For example, categories "produce", "Bakery" and "dairy" come out as Bakery, dairy,
		// produce. Products are sorted in place by their natural order, which also reorders the
		// cart's own lists.
		Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);
		for (String category : categories) {
			Collections.sort(cart.getProductsByCategory().get(category));
			sortedItems.addAll(cart.getProductsByCategory().get(category));
		}
	}

	/**
	 * Drops the cart of the previous store: stops the refresh timer and starts from an empty cart.
	 */
	public void clearCart() {
		// Stopping the timer first keeps further timed summary fetches from running after the cart
		// is replaced.
		cancelRefreshTimer();
		cart = new ShoppingCart();
		rebuildSortedItems();
	}

	/**
	 * @return the cart
	 */
	public ShoppingCart getCart() {
		return cart;
	}
	
	/**
	 * @return the loading
	 */
	public boolean isLoading() {
		return loading;
	}

	public boolean isSummaryPending() {
		return summaryPending;
	}
	
	public boolean isEditingItem() {
		return editingItem;
	}
	
	public ArrayList<Product> getSortedItems() {
		return sortedItems;
	}
	
	public int getPendingRequests() {
		return pendingRequests;
	}
	
	public void setSummaryPending(boolean summaryPending) {
		this.summaryPending = summaryPending;
	}
	
	public void setEditingItem(boolean editingItem) {
		this.editingItem = editingItem;
	}
	
	public void setPreviousValueA(String previousValueA) {
		this.previousValueA = previousValueA;
	}
	
	public void setPreviousValueB(String previousValueB) {
		this.previousValueB = previousValueB;
	}
	
	public void setSummaryErrorCount(int summaryErrorCount) {
		this.summaryErrorCount = summaryErrorCount;
	}

	/**
	 * Callers use this to raise the count before addItem; the product callbacks lower it.
	 */
	public void setPendingRequests(int pendingRequests) {
		this.pendingRequests = pendingRequests;
	}
}
