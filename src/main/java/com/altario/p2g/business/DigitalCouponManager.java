/*
 * Holds the app-wide coupon state behind one lazily created instance: the full coupon list, the
 * myMixxCoupons list, the filtered and sorted list shown on screen, the facets that drive
 * filtering and sorting, the coupon of an add in progress, and the total value. Fetch callbacks
 * from WSManagerCouponsApi replace the lists, rebuild the facets and displayedCoupons, and then
 * notify the caller's delegate. Adding a coupon has two paths. With a user email it puts the
 * coupon on the loyalty card and marks it added in the in-memory lists and the local database.
 * Without one it stores the call as a pending method and broadcasts a sign-in request. Getters
 * return the fields themselves, so callers share every change.
 */
package com.altario.p2g.business;

import android.content.Intent;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.p2g.data.enums.SortTypesEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerCouponsApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsTotalValueDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DigitalCouponManager {
	private static DigitalCouponManager instance;

	private ArrayList<Facet> couponFacets = new ArrayList<>();
	private ArrayList<Facet> sortFacets = new ArrayList<>();
	List<Coupon> myMixxCoupons = new ArrayList<>();
	List<Coupon> coupons= new ArrayList<>();
	/**
	 * Filtered and sorted view of coupons, or the first five of myMixxCoupons after a My Mixx
	 * fetch; whichever fetch completed last decides what it holds.
	 */
	private List<Coupon> displayedCoupons = new ArrayList<>();
	/**
	 * Coupon of the add request started most recently; cleared when that request completes, and
	 * swapped for its freshly loaded equal by refreshCurrentCoupon.
	 */
	Coupon currentCoupon;
	String totalValue;

	/**
	 * Return the class instance.
	 *
	 * @return a {@code DigitalCouponManager} class instance.
	 */
	public static DigitalCouponManager getInstance() {
		if (instance == null) {
			instance = new DigitalCouponManager();
		}
		return instance;
	}

	private DigitalCouponManager() {
	}

	/**
	 * Only COUPONS_ITEM and MY_MIXX change stored lists; any other menu value still refreshes
	 * currentCoupon and reports success. Each completion calls the delegate once, with either
	 * success or an error key.
	 */
	public void retrieveCoupons(final CouponsRetrieveDelegate delegate, final MenuEnum menu) {
		WSCompletionHandler callbackHandler = new WSCompletionHandler() {
			@Override
			public void onComplete(Object data, ErrorMessage error) {
				if (error == null) {
					switch (menu) {
						case COUPONS_ITEM:
							coupons.clear();
							coupons.addAll((List<Coupon>) data);
							// Must run before refreshDisplayedCoupons: it rebuilds couponFacets
							// and may presort coupons, and the filter then copies coupons in that
							// order.
							loadSortOptions();
							refreshDisplayedCoupons();
							break;
						case MY_MIXX:
							myMixxCoupons.clear();
							myMixxCoupons.addAll((List<Coupon>) data);
							limitMyMixxCoupons();
							break;
						default:
							break;
					}

					refreshCurrentCoupon();
					delegate.onCouponsRetrieved();
				} else {
					int code = error.getCode();
					// A 404 is reported as the key "coupons_not_found", so the caller can tell an
					// empty result from other failures, which all report an empty string.
					if (code == HttpURLConnection.HTTP_NOT_FOUND){
						Logger.getInstance().logError(String.format("%d No content", code));
						delegate.onCouponsError("coupons_not_found");
					} else {
						String logMessage;
						if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
							logMessage = String.format(Locale.ENGLISH, "%d Bad request", code);
						} else if (code == -1) {
							logMessage = "No Internet connection";
						} else {
							logMessage = String.format(Locale.ENGLISH, "%d Unexpected response code", code);
						}

						Logger.getInstance().logError(logMessage);
						delegate.onCouponsError("");
					}
				}
			}
		};

		// The request carries whether a user email is known.
		WSManagerCouponsApi.getInstance().fetchCoupons(callbackHandler, SignInManager.getInstance().hasUserEmail(), menu);
	}


	public void retrieveTotalValue(final CouponsTotalValueDelegate delegate) {
		WSCompletionHandler callbackHandler = new WSCompletionHandler() {
			@Override
			public void onComplete(Object data, ErrorMessage error) {
				if (error == null) {
					// Stored as the raw string from the service; callers read it through
					// getTotalValue after the delegate fires.
					totalValue = (String)data;
					delegate.onTotalValueRetrieved();
				} else {
					delegate.onTotalValueError();
				}
			}
		};

		WSManagerCouponsApi.getInstance().fetchCouponsTotal(callbackHandler);
	}

	/**
	 * params must be {CouponsUpdateDelegate, Coupon} in that order, because the same array is
	 * stored unchanged as a pending method when no user email is known.
	 */
	public void addCouponToList(Object[] params) {
		final CouponsUpdateDelegate delegate = (CouponsUpdateDelegate) params[0];
		currentCoupon = (Coupon) params[1];
		// Captured locally because another add can overwrite currentCoupon before this request
		// completes.
		final Coupon addedCoupon = currentCoupon;

		TuneLogger.trackAdvancedEvent(currentCoupon.getName());

		if (SignInManager.getInstance().hasUserEmail()) {

			StringBuilder sb = new StringBuilder();
			sb.append("<Name>").append(currentCoupon.getName()).append("</Name>");
			sb.append("<ItemId>").append(currentCoupon.getLocalId()).append("</ItemId>");
			sb.append("<CategoryId>").append(currentCoupon.getCategoryId()).append("</CategoryId>");
			sb.append("<Source>").append("DigitalCoupons").append("</Source>");
			sb.append("<ListId>").append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");
			Logger.getInstance().logInfo(LoggerEventId.ADD_TO_LIST,  sb.toString());

			WSCompletionHandler callbackHandler = new WSCompletionHandler() {
				@Override
				public void onComplete(Object data, ErrorMessage error) {
					if (error == null) {
						ArrayList<ProductItem> allDirtyProducts = ApplicationDatabaseAdapter.getInstance().getDirtyProducts();
						if (allDirtyProducts != null && !allDirtyProducts.isEmpty()) {
							for (ProductItem item : allDirtyProducts) {
								// Dirty products that came from digital coupons are moved to
								// sync status 0.
								if (item.getSource().equals("DigitalCoupons")) {
									item.setSyncStatus(0);
									ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);
								}
							}
						}

						// markCurrentCouponAdded reads the currentCoupon field, so it is pointed
						// at this request's coupon only for that call and then restored, leaving a
						// newer in-flight add untouched.
						Coupon pendingCoupon = currentCoupon;
						currentCoupon = addedCoupon;
						markCurrentCouponAdded();
						currentCoupon = pendingCoupon;
						DigitalCouponManager.getInstance().saveCoupon(addedCoupon);

						AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateCouponCounterEnable");
						delegate.onCouponUpdated(addedCoupon);
					} else {
						String logMessage;
						if (error.getCode() == -1) {
							logMessage = "No Internet connection";
						} else {
							logMessage = String.format(Locale.ENGLISH, "%d Unexpected response code", error.getCode());
							// Only failures other than -1 reset the rating counters; an offline
							// failure leaves them as they were.
							AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
						}

						Logger.getInstance().logError(logMessage);
						delegate.onCouponUpdateFailed();
					}

					// Cleared after both success and failure unless a later request replaced it,
					// so currentCoupon is only set while a request is in flight.
					if (addedCoupon.equals(currentCoupon)) {
						currentCoupon = null;
					}
				}
			};

			WSManagerCouponsApi.getInstance().putCouponToLoyaltyCard(callbackHandler, currentCoupon);

		} else {
			// Only one pending method is kept: earlier ones are dropped before this call is
			// recorded under the name from DataUtils.getMethodNameAt(2), with the original params.
			SignInManager.getInstance().getPendingMethods().clear();

			SignInManager.getInstance().getPendingMethods().add(new MethodInfo(getClass().getCanonicalName()
					, instance
					, DataUtils.getMethodNameAt(2)
					, params));

			Intent broadcastIntent = new Intent(BusinessConstants.ACTION_SIGN_IN_REQUIRED);
			DataUtils.getAppContext().sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Only cancels outstanding GET_COUPONS_LIST requests; no fetch is started here.
	 */
	public void retrieveCouponsList() {
		VolleyWebServiceManager.getInstance().cancelRequests(WebServiceRequestEnum.GET_COUPONS_LIST);
	}

	/**
	 * Cancels the outstanding total and My Mixx list requests; nothing is fetched.
	 */
	public void retrieveAllCouponLists() {
		VolleyWebServiceManager.getInstance().cancelRequests(WebServiceRequestEnum.GET_COUPONS_LIST_TOTAL);
		VolleyWebServiceManager.getInstance().cancelRequests(WebServiceRequestEnum.GET_MY_MIXX_COUPONS_LIST);
	}

	public void saveCoupon(Coupon coupon){
		ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(coupon);
	}

	/**
	 * Makes one facet per coupon, with localId as description, categoryId as timestamp (the value
	 * filterCouponsByFacets matches) and brand name as name. It skips any facet the list already
	 * contains and sorts case-sensitively by name, so "Zest" precedes "apple".
	 */
	public List<Facet> buildFacets(List<Coupon> coupons) {
		List<Facet> facets = new ArrayList<>();
		for (Coupon coupon : coupons) {
			Facet couponFacet = new Facet();
			couponFacet.setDescription(coupon.getLocalId());
			couponFacet.setTimestamp(coupon.getCategoryId());
			couponFacet.setName(coupon.getBrandName());
			couponFacet.setCount(0);
			if (!facets.contains(couponFacet)) {
				facets.add(couponFacet);
			}
		}
		Collections.sort(facets, new Comparator<Facet>() {
			@Override
			public int compare(Facet f1, Facet f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});
		return facets;
	}

	public void limitMyMixxCoupons() {
		displayedCoupons.clear();

		// Caps the My Mixx view at five: 7 coupons give indices 0 to 4, while 3 coupons are all
		// copied.
		if (myMixxCoupons.size() >= 5) {
			for (int i = 0; i < 5; i++) {
				displayedCoupons.add(myMixxCoupons.get(i));
			}
		} else {
			displayedCoupons.addAll(myMixxCoupons);
		}
	}

	/**
	 * Filter first, since filterCouponsByFacets rebuilds displayedCoupons from coupons and would
	 * discard an earlier sort.
	 */
	public void refreshDisplayedCoupons() {
		filterCouponsByFacets();
		sortCoupons(displayedCoupons);
	}

	public void filterCouponsByFacets() {
		displayedCoupons.clear();
		// A coupon is added once for each selected facet whose timestamp equals its category id.
		for (Coupon coupon : coupons) {
			for (Facet facet : couponFacets) {
			if (facet.isSelected() && coupon.getCategoryId() == facet.getTimestamp()) {
					displayedCoupons.add(coupon);
				}
			}
		}
		// With no facet selected, or no match, every coupon is shown in the order of coupons.
		if (displayedCoupons.isEmpty()) {
			displayedCoupons.addAll(coupons);
		}
	}

	public void sortCoupons(List<Coupon> listToSort) {
		// Get the sorting preference.
		int sortingType = SortTypesEnum.WEBSERVICE_SORT.getValue();
		for (int i = 0; i < sortFacets.size(); ++i) {
			if (sortFacets.get(i).isSelected()) {
				sortingType = i;
				break;
			}
		}

		sortCouponsBy(listToSort, SortTypesEnum.values()[sortingType]);
	}

	private void sortCouponsBy(List<Coupon> listToSort, SortTypesEnum sortType) {
		switch (sortType) {
			case EXPIRATION_DATE_DESC:
				sortByExpirationDesc(listToSort);
				break;
			case EXPIRATION_DATE_ASC:
				sortByExpirationAsc(listToSort);
				break;
			case BRAND_ASC:
				sortByBrandAsc(listToSort);
				break;
			case BRAND_DESC:
				sortByBrandDesc(listToSort);
				break;
			case AMOUNT_ASC:
				sortByAmountAsc(listToSort);
				break;
			case AMOUNT_DESC:
				sortByAmountDesc(listToSort);
				break;
			// listToSort is not sorted here: displayedCoupons is rebuilt from coupons, keeping the
			// service order or the one loadSortOptions applied.
			case WEBSERVICE_SORT:
				filterCouponsByFacets();
				break;
			default:
				break;
		}
	}

	private void sortByAmountDesc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				// Missing or unparsable values become NaN, which Double.compare ranks above every
				// number, so they come first here: "abc", "1.50", "0.75".
				if (c1.getValue() == null && c2.getValue() == null) {
					return 0;
				}
				// The coupon value is parsed as a number, so "0.75" sorts before "1.50" in
				// ascending order.
				double f1 = parseAmount(c1.getValue());
				double f2 = parseAmount(c2.getValue());
				return Double.compare(f2, f1);
			}
		});
	}

	/**
	 * Returns NaN rather than throwing, so one bad value cannot abort the whole sort.
	 */
	private static double parseAmount(String code) {
		if (code == null) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(code);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private void sortByAmountAsc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				if (c2.getValue() == null && c1.getValue() == null) {
					return 0;
				}
				// NaN from a missing or unparsable value sorts last here: "0.75", "1.50", "abc".
				double f1 = parseAmount(c1.getValue());
				double f2 = parseAmount(c2.getValue());
				return Double.compare(f1, f2);
			}
		});
	}

	private void sortByBrandDesc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				if (c1.getBrand() == null || c2.getBrand() == null) {
					// A null brand goes after any non-null one and two nulls compare equal: c1
					// null with c2 set gives 1 - 0 = 1.
					return (c1.getBrand() == null ? 1 : 0) - (c2.getBrand() == null ? 1 : 0);
				}
				return c2.getBrand().compareToIgnoreCase(c1.getBrand());
			}
		});
	}

	private void sortByBrandAsc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				if (c1.getBrand() == null || c2.getBrand() == null) {
					// Nulls go last here too, whatever the direction.
					return (c1.getBrand() == null ? 1 : 0) - (c2.getBrand() == null ? 1 : 0);
				}
				return c1.getBrand().compareToIgnoreCase(c2.getBrand());
			}
		});
	}

	private void sortByExpirationAsc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				if (c2.getExpirationDate() == null && c1.getExpirationDate() == null) {
					return 0;
				}
				// Missing expiration dates go last in both directions; two missing dates compare
				// equal.
				if (c1.getExpirationDate() == null) {
					return 1;
				}
				if (c2.getExpirationDate() == null) {
					return -1;
				}
				return c1.getExpirationDate().compareTo(c2.getExpirationDate());
			}
		});
	}

	private void sortByExpirationDesc(List<Coupon> listToSort) {
		Collections.sort(listToSort, new Comparator<Coupon>() {
			@Override
			public int compare(Coupon c1, Coupon c2) {
				if (c1.getExpirationDate() == null && c2.getExpirationDate() == null) {
					return 0;
				}
				if (c1.getExpirationDate() == null) {
					return 1;
				}
				if (c2.getExpirationDate() == null) {
					return -1;
				}
				return c2.getExpirationDate().compareTo(c1.getExpirationDate());
			}
		});
	}

	/**
	 * Loads the available coupons sort options.
	 */
	final void loadSortOptions() {
		// Facets are rebuilt only when not signed in; a signed-in user keeps the existing
		// couponFacets and sortFacets.
		if(!SignInManager.getInstance().isSignedIn()) {
			// Create the coupon facets using the loaded coupons.
			couponFacets = ((ArrayList<Facet>)buildFacets(coupons));

			String[] couponSorts = DataUtils.getAppContext().getResources().getStringArray(R.array.p2g_sort_criteria_array);

			// Built once per listing (the fragment clears them on a fresh start), so a reload
			// neither duplicates them nor drops the user's selected sort.
			if (sortFacets.isEmpty()) {
				for (int i = 0; i < couponSorts.length; i++){
					Facet sortFacet = new Facet();
					// The timestamp equals the array position, the same index sortCoupons later
					// maps to a SortTypesEnum.
					sortFacet.setTimestamp((long) i);
					sortFacet.setCount(1);
					sortFacet.setName(couponSorts[i]);
					sortFacets.add(sortFacet);
				}
			}
		}

		// Load the sorting preference.
		for (SortTypesEnum sortType : SortTypesEnum.values()) {
			// The retailer property must equal an enum constant name exactly; with no match
			// coupons keeps its order. A WEBSERVICE_SORT match refilters displayedCoupons instead.
			if (sortType.name().equals(ConfigurationManager.getInstance().getRetailerProperty("CouponsSortingType"))) {
				sortCouponsBy(coupons, sortType);
			}
		}
	}

	final void refreshCurrentCoupon() {
		if (currentCoupon != null) {
			// Swaps in the equal object from the newly loaded list, so currentCoupon reflects that
			// object's state.
			if (displayedCoupons.contains(currentCoupon)) {	// Coupon is in main list.
				currentCoupon = displayedCoupons.get(displayedCoupons.indexOf(currentCoupon));
			}
		}
	}

	final void markCurrentCouponAdded() {
		// displayedCoupons holds the same objects as coupons or myMixxCoupons, so setting state
		// here also changes that entry in the source list.
		if (displayedCoupons.contains(currentCoupon)) {
			displayedCoupons.get(displayedCoupons.indexOf(currentCoupon)).setState(WSConstants.ADDED);
		}

		if (myMixxCoupons.contains(currentCoupon)) {
			myMixxCoupons.get(myMixxCoupons.indexOf(currentCoupon)).setState(WSConstants.ADDED);
		}
	}


	/****************************** Getters ******************************/
	public ArrayList<Facet> getSortFacets() { return sortFacets; }

	/**
	 * Getters return the fields, not copies; a caller that selects a facet changes the next filter
	 * or sort.
	 */
	public ArrayList<Facet> getCouponFacets() { return couponFacets; }

	public List<Coupon> getMyMixxCoupons() { return myMixxCoupons; }

	public List<Coupon> getCoupons() { return coupons; }

	public Coupon getCurrentCoupon() { return currentCoupon;}

	public List<Coupon> getDisplayedCoupons() { return displayedCoupons;}

	public String getTotalValue() { return totalValue;}

	/****************************** Setters ******************************/
	public void setCouponFacets(ArrayList<Facet> couponFacets) {
		// Takes effect on the next refreshDisplayedCoupons; loadSortOptions overwrites it again
		// when the user is not signed in.
		this.couponFacets = couponFacets;
	}

	public void setSortFacets(ArrayList<Facet> sortFacets) {
		// Passing an empty list makes the next loadSortOptions rebuild the sort facets from
		// resources.
		this.sortFacets = sortFacets;
	}



}
