package com.altario.p2g.business;

import android.content.Context;
import android.database.Cursor;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.business.callbacks.CircularPagesDelegate;
import com.altario.p2g.business.callbacks.CircularsDelegate;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SpecialsListManager loads and caches circular categories, circulars, pages and items.
 */
public final class SpecialsListManager {


	/**
	 * Static instance to allow this class to be used wherever a single access point is needed
	 */
	private static SpecialsListManager instance;

	/** The category. */
	private Category category;
	
	/** The circular. */
	private Circular circular;
	
	/** The items. */
	List<CircularItem> items;
	
	/** The pages */
	List<CircularPage> pages;
	
	/** The items by key */
	Map<String, List<CircularItem>> itemsByKey;
	
	/** The product item. */
	private ProductItem productItem;
	
	/**
	 * 
	 *  Determines if our categories need to be refreshed
	 */
	boolean needsRefresh;	
	
	/**
	 * Count of circular items
	 */
	private int itemCount;
	
	/** The category items cursor. */
	Cursor cursor;

	/** List of categories */
	List<Category> categories;
	
	/**
	 * List of circulars.
	 */
	List<Circular> circulars;
	
	/**
	 * Selected circular item 
	 */
	private CircularItem circularItem;
	
	private boolean pending;
	
	/**
	 * Timer that marks the categories for refresh
	 */
	Timer timer;
	
	/**
	 * Creates the manager, injects its dependencies and opens the category cursor.
	 */
	private SpecialsListManager() {
		
		// Injection runs first so context and fileManager are set before any load uses context.
		MWGApp.getAppComponent().inject(this);
		
		needsRefresh = true;
		pending = false;
		timer = new Timer();
        items = new ArrayList<CircularItem>();
        pages = new ArrayList<CircularPage>();
        itemsByKey = new HashMap<String, List<CircularItem>>();
		// Opens the category cursor up front from whatever rows are already stored.
		getCursor();
	}

	/**
	 * 
	 * Singleton accessor.
	 *
	 * @return the shared instance.
	 */
	public static SpecialsListManager getInstance() {
	
		// Created lazily on first access; every caller then shares this one instance and its
		// cached lists.
		if( instance == null) {
			
			instance = new SpecialsListManager();
		}
		return instance;
	}

	/**
	 * 
	 * Makes a request against the corresponding web service for all Circular categories for a given store.
	 *
	 * @param delegate the delegate
	 * @param storeId the store id
	 */
	public void loadCategories(final CircularCategoriesDelegate delegate, final String storeId) {

		WSCompletionHandler handler = new WSCompletionHandler() {

			@Override
			public void onComplete(final Object arg0, final ErrorMessage errorMessage) {

				if (errorMessage == null) {

					@SuppressWarnings("unchecked")
					final List<Category> categories = (List<Category>) arg0;

					// Long.parseLong throws NumberFormatException if the retailer property is
					// missing or not numeric. The extra "other" section is added before sorting,
					// so it takes its alphabetical place among the fetched categories.
					categories.add(
						new Category(
							Long.parseLong(
								ConfigurationManager.getInstance().getRetailerProperty(
									"AddItemDefaultCategoryID")),
							context.getString(R.string.shoppingList_otherSection),
							0
						)
					);

					Collections.sort(categories, new Comparator<Category>() {
						public int compare(Category category1, Category category2) {

							return compareCategories(category1, category2);
						}

						private int compareCategories(Category category1, Category category2) {

							return category1.getName().compareToIgnoreCase(category2.getName());
						}
					});

					// delete categories
					ApplicationDatabaseAdapter.getInstance().deleteCategories();

					// persist categories
					ApplicationDatabaseAdapter.getInstance().insertCategories(categories);

					// query categories by cursor
					cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(false);

					// The list must be assigned before updateItemCount, which sums over this
					// field.
					SpecialsListManager.this.categories = categories;

					needsRefresh = false;
					// A cancelled java.util.Timer cannot schedule again, so a new Timer is
					// created. Cancelling first means a reload restarts the two-hour window
					// instead of leaving an older task to flip the flag early.
					timer.cancel();
					timer.purge();

					timer = new Timer();

					// Categories count as fresh for 1000*60*60*2 = 7,200,000 ms, which is two
					// hours. The flag is flipped on the timer's own thread, not the caller's.
					timer.schedule(
						new TimerTask() {

							@Override
							public void run() {

								needsRefresh = true;
							}
						}
					, 1000*60*60*2);

					updateItemCount();

					// notify the delegate
					delegate.onCategoriesRetrieved();
					
				} else {

					// The error branches share one rule: 400, 404 and any other server code reset
					// the app-rating required actions. Code -1 (no connection) is only logged, so
					// a lost connection does not count against the rating flow.
					String errorString = null;
					final int errorCode = errorMessage.getCode();

					if (errorCode == 400) {

						errorString = String.format(Locale.ENGLISH, "%d Bad request", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());

					} else if (errorCode == 404) {

						errorString = String.format(Locale.ENGLISH, "%d No content", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());

					} else if (errorMessage.getCode() == -1) {

						errorString = "No Internet connection";

					} else {

						errorString = String.format(Locale.ENGLISH, "%d Unexpected response code", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
					}

					Logger.getInstance().logError(errorString);

					delegate.onCategoriesError(errorMessage);
				}
			}
		};

		WSManagerCircularApi.getInstance().fetchCategories(handler, storeId);
	}

	/**
	 * 
	 * Request circular items for the given category and store from the corresponding web service.
	 *
	 * @param delegate the delegate
	 * @param categoryId the category id
	 * @param storeId the store id
	 */
	public void loadItems(final CircularItemsDelegate delegate, final long categoryId, final String storeId) {

		// getItems is empty from here until the response arrives, and it stays empty if the
		// request fails.
		items.clear();

		WSCompletionHandler handler = new WSCompletionHandler() {

			@Override
			public void onComplete(Object arg0, ErrorMessage errorMessage) {

				if (errorMessage == null) {

					@SuppressWarnings("unchecked")
					final List<CircularItem> circularItems = (List<CircularItem>) arg0;

					// sort the items
					Collections.sort(circularItems, new Comparator<CircularItem>() {
						
						public int compare(CircularItem category1, CircularItem category2) { 
							
							return compareItems(category1, category2);
						}

						/**
						 * Compare items.
						 *
						 * @param category1 the category1
						 * @param category2 the category2
						 * @return the int
						 */
						private int compareItems(CircularItem category1, CircularItem category2) {
							
							// Items where either sort key is null compare as equal to anything.
							if(category1.getName() != null && category2.getName() != null) {
							
								return ((CircularItem)category1).getName().compareTo(((CircularItem)category2).getName());
							}
							
							return 0; 
						}
					});

					// add new items
					items.addAll(circularItems);

					// notify the delegate
					delegate.onItemsRetrieved();
					
				} else {

					String errorString = null;
					final int errorCode = errorMessage.getCode();

					if (errorCode == 400) {

						errorString = String.format(Locale.ENGLISH, "%d Bad request", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());

					} else if (errorCode == 404) {

						errorString = String.format(Locale.ENGLISH, "%d No content", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());

					} else if (errorCode == -1) {

						errorString = "No Internet connection";

					} else {

						errorString = String.format(Locale.ENGLISH, "%d Unexpected response code", errorCode);

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
					}

					Logger.getInstance().logError(errorString);

					delegate.onItemsError(errorMessage);
				}
			}
		};

		WSManagerCircularApi.getInstance().fetchCategoryItems(handler, categoryId, storeId);
	}
	
	/**
	 * Load circulars.
	 *
	 * @param delegate the delegate
	 * @param storeId the store id
	 */
	public void loadCirculars(final CircularsDelegate delegate, final String storeId) {

		WSCompletionHandler handler = new WSCompletionHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object arg0, ErrorMessage errorMessage) {

				if (errorMessage == null) {

					// On error the previously loaded list is kept.
					circulars = (List<Circular>) arg0;
					delegate.onCircularsRetrieved();
					
				} else {

					delegate.onCircularsError();
				}
			}
		};

		WSManagerCircularApi.getInstance().fetchCircularPages(handler, storeId);
	}

	/**
	 * Retrieve pages for the currently selected circular.
	 *
	 * @param delegate
	 *            the delegate
	 * @param storeId
	 *            - the store Id
	 */
	public void loadPages(final CircularPagesDelegate delegate, final String storeId) {

		WSCompletionHandler handler = new WSCompletionHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object arg0, ErrorMessage errorMessage) {

				if (errorMessage == null) {

					pages = (List<CircularPage>) arg0;

					delegate.onPagesRetrieved((List<CircularPage>) arg0);
					
				} else {

					// As with categories, only a lost connection (-1) skips the app-rating reset.
					if (errorMessage.getCode() != -1) {
						
						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
					}

					delegate.onPagesError(errorMessage);
				}
			}
		};

		// setCircular must have been called first; circular.getId() is read when the request is
		// built.
		WSManagerCircularApi.getInstance().fetchPage(handler, storeId, circular.getId());
	}

	/**
	 * Load items for page.
	 *
	 * @param delegate the delegate
	 * @param storeId the store id
	 * @param pageIndex the page index
	 */
	public void loadItemsForPage(final CircularItemsDelegate delegate, final String storeId, final int pageIndex) {

		WSCompletionHandler handler = new WSCompletionHandler() {

			@Override
			public void onComplete(Object arg0, ErrorMessage errorMessage) {

				if (errorMessage == null) {

					final CircularPageItemIndex index = (CircularPageItemIndex) arg0;

					// sort the items
					Collections.sort(index.getItems(), new Comparator<CircularItem>() {

						public int compare(CircularItem category1, CircularItem category2) {

							return compareItems(category1, category2);
						}

						/**
						 * Compare items.
						 *
						 * @param category1
						 *            the category1
						 * @param category2
						 *            the category2
						 * @return the int
						 */
						private int compareItems(CircularItem category1, CircularItem category2) {

							if (category1.getName() != null && category2.getName() != null) {

								return category1.getName().compareTo(category2.getName());
							}

							return 0;
						}
					});

					// A page with the same label replaces the earlier list. clearSelection empties
					// the whole map.
					itemsByKey.put(index.getLabel(), index.getItems());

					// notify the delegate
					delegate.onItemsRetrieved();
					
				} else {

					if (errorMessage.getCode() != -1) {

						AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
					}

					delegate.onItemsError(errorMessage);
				}
			}
		};

		WSManagerCircularApi.getInstance().fetchPageItems(handler, storeId, circular.getId(), pageIndex);
	}

	/**
	 * Retrieve details for an item from the corresponding web service.
	 *
	 * @param delegate the delegate
	 * @param storeId the store id
	 * @param botItemId the bot item id
	 * @param subscriptionId the subscription id
	 */
	public void loadProductDetails(final ProximityProductDetailsDelegate delegate, final String storeId,
		final String botItemId, final String subscriptionId) {

		WSCompletionHandler handler = new WSCompletionHandler() {

			@Override
			public void onComplete(Object arg0, ErrorMessage errorMessage) {

				// Success is judged by the returned object, not by errorMessage. items is replaced
				// by this single item, so findItemById finds it afterwards.
				if (arg0 != null) {

					final CircularItem item = (CircularItem) arg0;

					items.clear();

					items.add(item);

					delegate.onItemSelected(item);
					
				} else {

					delegate.onClose();
				}
			}
		};

		WSManagerCircularApi.getInstance().fetchItemDetails(handler, storeId, botItemId, subscriptionId);
	}

	
	/**
	 * Request circular items.
	 */
	public void requestCircularItems() {
		
		VolleyWebServiceManager.getInstance().cancelRequests(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
	}

	/**
	 * Method that updates category item count with a category it is populated with.
	 */
	final void updateItemCount() {

		int itemCount = 0;

		// categories must be loaded; the total is the sum of the per-category counts.
		for (final Category category : categories) {

			itemCount += category.getItemCount();
		}

		this.itemCount = itemCount;
	}

	public void clearSelection() {

		// The list fetched by loadItems is not cleared here.
		circularItem = null;
		category = null;
		if (itemsByKey != null) {
			itemsByKey.clear();
		}
	}
	
	/**
	 * Gets the cursor. Or else queries the database for categories.
	 *
	 * @return the cursor
	 */
	public Cursor getCursor() {
		
		// A closed cursor is re-queried as well as a missing one, so callers always receive an
		// open cursor.
		if (cursor == null || cursor.isClosed()) {
			
			cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(false);
		}
		
		return cursor;
	}
	
	/**
	 * Returns the next category after the current one that has items, wrapping around the list.
	 *
	 * @return the next category
	 */
	public Category getNextCategory() {
		
		// Requires a current category. The walk starts after it, wraps from the last index to 0,
		// and stops at the first category with items or after one full lap. Example with 4
		// categories and current index 2: stopAt is 1, so 3, 0, 1 are checked. If all are empty,
		// index 1 is returned. The current category itself is never checked.
		int index = -1;
		for (int i = 0; i < categories.size(); i++) {
			
			final Category cat = categories.get(i);
			if (category.getCategoryId() == cat.getCategoryId()) {
			
				index = i;
				break;
			}
		}
		
		final int stopAt;
		// Index 0 has no predecessor, so the lap ends at the last index instead.
		if (index == 0) {
			
			stopAt = categories.size() - 1;
			
		} else {
			
			stopAt = index - 1;
		}
		
		int nextIndex;
		do {
			
			if (index == categories.size() - 1) {
			
				nextIndex = 0;
				index = -1;
				
			} else {
				
				nextIndex = index + 1;
			}
			index++;
		
		} while (categories.get(nextIndex).getItemCount() == 0 && index != stopAt);
		
		return categories.get(nextIndex);
	}
	
	public boolean getNeedsRefresh() {
		
		return needsRefresh;
	}
	
	/**
	 * Setter for the refresh flag
	 * 
	 * @param bool
	 *            new boolean value
	 */
	public void setNeedsRefresh(boolean bool) {
	
		needsRefresh = bool;
	}
	
	/**
	 * This method will return cached categories
	 */
	public List<Category> getCategories() {
		
		return categories;
	}
	
	/**
	 * Returns the current category.
	 *
	 * @return the category
	 */
	public Category getCategory() {
		
		return category;
	}
	
	/**
	 * Setter for category
	 * 
	 * @param cat
	 *            - category
	 */
	public void setCategory(Category cat) {
		
		category = cat;
	}
	
	/**
	 * Gets the digital circulars.
	 *
	 * @return the circulars
	 */
	public List<Circular> getCirculars() {

		return circulars;
	}

	/**
	 * Sets the circular.
	 *
	 * @param circular the new circular
	 */
	public void setCircular(Circular circular) {

		this.circular = circular;
	}

	/**
	 * Gets the items by key.
	 *
	 * @return the items by key
	 */
	public Map<String, List<CircularItem>> getItemsByKey() {

		return itemsByKey;
	}

	/**
	 * Gets the digital circular.
	 *
	 * @return the circular
	 */
	public Circular getCircular() {

		return circular;
	}
	
	/**
	 * Gets the selected digital circular item.
	 *
	 * @return the selected item
	 */
	public CircularItem getCircularItem() {
		
		return circularItem;
	}

	/**
	 * Sets the selected digital circular item.
	 *
	 * @param item the new circular item
	 */
	public void setCircularItem(CircularItem item) {
		
		circularItem = item;
	}
	
	/**
	 * Sets the items.
	 *
	 * @param circulars the new items
	 */

	public void setItems(List<CircularItem> circulars) {
		
		items = circulars;
	}

	/**
	 * Getter for product item
	 */
	public ProductItem getProductItem() {
		
		return productItem;
	}
	
	/**
	 * Setter for product item
	 */
	public void setProductItem(CircularItem circularItem) {
		
		// A CircularItem is accepted here because it is a ProductItem.
		productItem = circularItem;
	}
	
	/**
	 * Getter for item count
	 * 
	 * @return the item count
	 */
	public int getItemCount() {

		return itemCount;
	}
	/**
	 * This method will return cached items
	 */
	public List<CircularItem> getItems() {
		
		return items;
	}
	
	/**
	 * Keeps the list size unchanged: the selection goes in after position i, then the head is
	 * dropped. Example: [a,b,c] with i=1 and selection s gives [a,b,s,c], then [b,s,c]. i+1 may
	 * not exceed the size. The selection is then cleared so it is inserted only once.
	 */
	public void insertSelectedItem(List<CircularItem> items, int i) {
		
		if(circularItem == null || i == -1) return;
		
		// insert the selected item
		items.add(i+1, circularItem);
		
		// remove the first item
		items.remove(0);
		
		SpecialsListManager.getInstance().setCircularItem(null);
	}

	public ProductItem findItemById(long itemId) {
		
		for(CircularItem item : items) {
			
			if(item.getProductId() == itemId) {
				
				return item;
			}
		}
		
		return null;
	}

	/**
	 * Determines if is circular is currently active or not.
	 *
	 * @param circular
	 *            - the circular
	 * @return the boolean
	 */
	public boolean isCircularCurrent(Circular circular) {

		Date endDate = circular.getRunDate().getEndDate();

		// An end date equal to now counts as no longer current.
		if (endDate.after(new Date())) {

			return true;
		}

		return false;
	}

	/**
	 * Determines if an item is currently active or not.
	 * 
	 * @param item
	 *            - the item
	 * @return the boolean
	 */
	public boolean isItemActive(CircularItem item) {

		// With an end date, an item is active while the end is in the future. Without one, it
		// counts as active only while its start date is still ahead.
		if (item.getEndDate() != null) {

			if (item.getEndDate().after(new Date())) {

				return true;
			}

		} else {

			Date itemFromDate = item.getStartDate();

			if (itemFromDate != null && itemFromDate.after(new Date())) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Return true if item is available in the future.
	 * 
	 * @param item
	 *            - the item
	 * @return the boolean
	 */
	public boolean isItemAvailable(CircularItem item) {
		
		// determine start date
		if(!DataUtils.isBlank(item.getStartDateText())) {
			
			// determine end date by string format: the international end date
			if(DateFormatUtils.parseDate(item.getStartDateText(), "yyyy-MM-dd HH:mm:ss Z") != null &&
				 new Date().before(DateFormatUtils.parseDate(item.getStartDateText(), "yyyy-MM-dd HH:mm:ss Z"))) {

				return true;
			}
		
		} else {
			
			// determine start date by item date object
			if(item.getStartDate() != null &&
				Calendar.getInstance().getTime() != null &&
				Calendar.getInstance().getTime().before(item.getStartDate())) {
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Set at injection time from the root application component
	 */
	Context context;
	
	/**
	 * The FileManager instance. Set at injection time from the root
	 * application component
	 */
	FileManager fileManager;

}
