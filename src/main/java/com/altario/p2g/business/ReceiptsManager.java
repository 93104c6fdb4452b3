package com.altario.p2g.business;

import android.content.Context;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.p2g.business.callbacks.ReceiptTotalSavingsDelegate;
import com.altario.p2g.business.callbacks.ReceiptsDelegate;
import com.altario.p2g.business.callbacks.ReceiptsDetailsDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *         This class represents a manager for Receipts view
 */
public class ReceiptsManager {
	
	//Fields
	private static ReceiptsManager instance;
	
	private ArrayList<Facet> filterFacets = new ArrayList<>();
	
	private ArrayList<Facet> sortFacets = new ArrayList<>();
	
	/**
	 * Null until fetchReceipts succeeds. fetchReceiptDetails and getSelectedReceipt read it and
	 * selectedIndex without checks.
	 */
	List<Receipt> receipts;
	
	String totalSavings;
	
	private int selectedIndex;
	
	/**
	 * Constructor method of {@link ReceiptsManager} class.
	 */
	private ReceiptsManager(){
	}
	
	/**
	 * Creates or recovers the instance of a {@link ReceiptsManager} object.
	 * 
	 * @return the instance of {@link ReceiptsManager}
	 */
	public static ReceiptsManager getInstance(){
		
		if(instance == null){
			instance = new ReceiptsManager();
		}
		
		return instance;
	}
	
	/**
	 * Fetches receipts from WebService.
	 */
	public void fetchReceipts(final ReceiptsDelegate delegate, final String contentType){

		// Null when a list has no selected facet. initFacets selects no sort facet, so the sort is
		// null by default.
		Facet sortFacet = findSelectedFacet(sortFacets);
		Facet filterFacet = findSelectedFacet(filterFacets);

		WSManagerReceiptsApi.getInstance().fetchReceipts(new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage error) {
                // Responses are used only for this exact content type. For any other type, neither
                // delegate method is called.
                if(contentType.equals("application/vnd.altario.receipts+json")) {
                    if(error == null){
                        receipts = (List<Receipt>) object;
                        delegate.onReceiptsRetrieved(receipts);
                    } else{
                        delegate.onReceiptsFailed();
                    }
                }

            }
        }, sortFacet, filterFacet, contentType);
		
	}
	
	/**
	 * Gets a selected Facet
	 * @param facets Sort or Filter by Facets
	 * @return A selected Facet
	 */
	private Facet findSelectedFacet(List<Facet> facets) {
		
		// When several facets are selected, the first one wins.
		for(Facet aFacet: facets){
			if(aFacet.isSelected()){
				return aFacet;
			}
		}

		return null;
	}
	
	/**
	 * Fetches the total savings from the receipts
	 * @param delegate Callback
	 */
	public void fetchTotalSavings(final ReceiptTotalSavingsDelegate delegate, Facet sortbyFacet, Facet filterbyFacet, String contentType){
		
		WSManagerReceiptsApi.getInstance().fetchReceipts(new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage error) {
                if(error == null){

                    // The response object must be a String here, or the cast throws
                    // ClassCastException.
                    totalSavings = (String) object;
                    delegate.onTotalSavingsRetrieved(totalSavings);

                }else{
                    delegate.needsStoreSelection();
                }
            }

        }, sortbyFacet, filterbyFacet, contentType);
		
	}
	
	
	/**
	 * Fetches Receipts Details
	 * @param delegate Callback
	 */
	public void fetchReceiptDetails(final ReceiptsDetailsDelegate delegate){
		
		WSManagerReceiptsApi.getInstance().fetchReceiptDetails(new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage error) {
                if(error == null){
                    delegate.onReceiptDetailsRetrieved((Receipt) object);
                }else{
                    delegate.onItemsRetrieved();
                }
            }

        }, receipts.get(selectedIndex).getDetailsUrl(), receipts.get(selectedIndex));
		
	}
	
	/**
	 * Adds a receipt item to the shopping list
	 * @param item Item to add
	 */
	public void addReceiptItem(ReceiptItem item){
		
        CircularItem foundProduct = ApplicationDatabaseAdapter.getInstance().getCustomerDefinedProduct(item.getName(), item.getCategoryId());

		if(foundProduct != null){
			
			int position = foundProduct.getSyncStatus();
			int qty = foundProduct.getAmount();
			
			// Sync status 1 resets the quantity to 1 instead of adding to it.
			if(position == 1){
				
				foundProduct.setAmount(1);
			
			}else{
			
				foundProduct.setAmount(qty + 1);
				
			}
			
			//Cap the quantity at 999
            if(foundProduct.getAmount() > 999){
            	// Example: a stored quantity of 999 becomes 1000 above and is set back to 999
            	// here.
            	foundProduct.setAmount(999);
            }
			
			
			if(!DataUtils.isBlank(foundProduct.getServerItemId())){
				// Any product with a non-blank server item id ends at sync status 2, even one reset from
				// sync status 1.
				foundProduct.setSyncStatus(2);
			}
			
			// The dirty bit is written before the amount.
			ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(foundProduct);
        	ApplicationDatabaseAdapter.getInstance().updateProductAmount(foundProduct);

		}else{
			
			item.setSyncStatus(3);
			item.setSource("CustomerDefined");
			
			//New product - Insert
            item.setQuantity(2);
            item.setAmount(1);
            // The item must also be a ShoppingListItem, or the cast throws ClassCastException. The
            // insert result is kept as the local id text.
            item.setLocalId(String.valueOf(ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((ShoppingListItem) item)));
		}
	}
	
	/**
	 * Emails a receipt
	 * @param delegate Callback
	 */
	public void emailReceipt(final Receipt receipt, String emailTo, final EmailDelegate delegate){
		
		WSManagerReceiptsApi.getInstance().emailReceipt(new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage error) {
                if(error == null){
                    delegate.onItemsRetrieved();
                }else{
                    delegate.onEmailFailed();
                }
            }

        }, receipt.getEmailUrl(), emailTo);
		
	}
	
	public Receipt getSelectedReceipt(){
		return receipts.get(selectedIndex);
	}
	
	public String getTotalSavings(){
		return totalSavings;
	}
	
	public void setSelectedIndex(int index){
		selectedIndex = index;
	}
	
	public void loadReceipts(){
		// Only cancels pending GET_RECEIPTS requests, and nothing is fetched.
		VolleyWebServiceManager.getInstance().cancelRequests(WebServiceRequestEnum.GET_RECEIPTS);
	}
	
	
	/**
	 * Gets the filter facets
	 */
	public ArrayList<Facet> getFilterFacets() {
		// Returns the live list, so changes made by callers affect the next fetchReceipts.
		return filterFacets;
	}

	/**
	 * sets the filter facets
	 */
	public void setFilterFacets(ArrayList<Facet> filterFacets) {
		// Replaces the list reference, so initFacets later clears and refills this new list.
		this.filterFacets = filterFacets;
	}
	
	/**
	 * Gets the sort Facets
	 */
	public ArrayList<Facet> getSortFacets() {
		return sortFacets;
	}

	/**
	 * Sets the sort facets
	 */
	public void setSortFacets(ArrayList<Facet> sortFacets) {
		this.sortFacets = sortFacets;
	}
	
	public List<Receipt> getReceipts(){
		return receipts;
	}
	
	public void initFacets(){

        sortFacets.clear();		
		filterFacets.clear();

		Context context = DataUtils.getAppContext();
		
		//Sort by
		String[] sortCriteria = context.getResources().getStringArray(R.array.p2g_sort_criteria_array_receipts);
		// Each values array must be at least as long as its criteria array, or the loops below
		// throw ArrayIndexOutOfBoundsException.
		String[] sortCriteriaValues = context.getResources().getStringArray(R.array.p2g_sort_criteria_values_array);
		
		// filterCriteria must not be empty, because the first filter facet is selected after the
		// loops. That selection means fetchReceipts sends a filter by default.
		String[] filterCriteria = context.getResources().getStringArray(R.array.p2g_filter_criteria_array_receipts);
		String[] filterCriteriaValues = context.getResources().getStringArray(R.array.p2g_filter_criteria_values_array);
		
		for(int i=0; i<sortCriteria.length; i++){
			Facet facet = new Facet();
			
			// The label comes from the values array and the name from the criteria array at the
			// same index.
			facet.setLabel(sortCriteriaValues[i]);
			facet.setName(sortCriteria[i]);
			facet.setCount(1);
			
			sortFacets.add(facet);
		}

		//Filter by:
		for(int i=0; i<filterCriteria.length; i++){
			Facet facet = new Facet();
			
			facet.setLabel(filterCriteriaValues[i]);
			facet.setName(filterCriteria[i]);
			facet.setCount(0);
			
			filterFacets.add(facet);
		}
		
		//Select the first filter option
		filterFacets.get(0).setSelected(true);
		
	}	

}
