/*
 * Keeps the signed-in user's address state and talks to the user web service for address and
 * store-group requests. fetchAddresses and addAddress build a URL from configuration and stored
 * user preferences, enqueue the call with ServicesApiEntryManager, and send it with this object as
 * the callback. The on* callbacks then update the cached AddressBook and broadcast a success or
 * error Intent through the app context. A 401 stops the cart refresh and reauthorizes the session
 * instead of broadcasting. The saved shipping and billing choices are looked up by id in the
 * cached book, so they resolve only after a successful fetch.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.s2g.apis.WSManagerUserServiceApi;
import com.altario.access.webservice.s2g.callback.UserDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance per process; the service API gets it back as the UserDelegate for every
 * request made here.
 */
public class UserManager implements UserDelegate {

	private final SharedPreferences preferences = DataUtils.getAppPreferences();
	private Context context;
	/**
	 * billingAddress and selectedAddress are held only for callers and change only through their
	 * setters.
	 */
	private Address billingAddress;
	private Address selectedAddress;
	/**
	 * Set by a successful fetch, cleared by a successful save; null until the first fetch
	 * succeeds.
	 */
	private AddressBook addressBook;
	
	//singleton stuff
   private static UserManager instance = null;
   
   private UserManager() {
   	context = DataUtils.getAppContext();
   }

   /**
    * Created lazily on first call; the context comes from DataUtils at that moment.
    */
   public static UserManager getInstance(){
       if(instance == null){
           instance = new UserManager();
       }
       return instance;
   }

   /**
    *  Fetches the customer address book from the server
    */
   public void fetchAddresses()
   {
  		// Builds UserServiceURL + "userid/<UserGuid>/chainId/<ChainID>/addresses?email=<encoded
  		// UserEmail>"; a missing preference adds an empty string, and Uri.encode escapes the email
  		// so characters such as "+" or "@" survive the query.
  		StringBuilder builder = new StringBuilder();
  		
  		builder.append(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
  		builder.append("userid/");
  		builder.append(preferences.getString("UserGuid", ""));
  		builder.append("/chainId/");
  		builder.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
  		builder.append("/addresses?email=");
  		builder.append(Uri.encode(preferences.getString("UserEmail", "")));
  		
 		// add to queue
 		ServicesApiEntryManager.getInstance().enqueueCall(
 				new MethodInfo(getClass().getCanonicalName(), instance,
 						DataUtils.getMethodNameAt(2), null));
 		// The call is enqueued first so the callback's dequeueCall has an entry to remove.
 		WSManagerUserServiceApi.getInstance().
 		getAddressBook(this, builder.toString(), ConfigurationManager.getInstance().getWsProperty("UserApiKey"));
   }
   
	@Override
	public void onAddressBook(AddressBook addressBook, int errorCode) {
		// Only 200 counts as success; the queued call is removed and listeners read the new book
		// through getAddressBook.
		if (errorCode == 200)
		{
			// remove from queue
			ServicesApiEntryManager.getInstance().dequeueCall();
			
			this.addressBook = addressBook;
			
			context.sendBroadcast(new Intent(BusinessConstants.ADDRESS_BOOK_LOADED_ACTION));
		}
		else
		{
			Intent intent = new Intent(BusinessConstants.ADDRESS_BOOK_ERROR_ACTION);
			intent.putExtra("Error code", errorCode);
			
			// On 401 no Intent is broadcast and the call stays queued while the session is
			// authorized again.
			if (errorCode == 401)
			{
				//stop the cart refresh and authorize the session again
				CartManager.getInstance().cancelRefreshTimer();
				
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
			else if (errorCode == 403) 
			{
				//stop the cart refresh cycle
				CartManager.getInstance().cancelRefreshTimer();
				
				// On 403 the error is broadcast but the call stays queued.
				context.sendBroadcast(intent);
			}
			else
			{
				// Every other code removes the queued call before broadcasting, with the code
				// under the "Error code" extra.
				ServicesApiEntryManager.getInstance().dequeueCall();
				context.sendBroadcast(intent);
			}
		}	
	}
   /**
   * This method adds the specified address to the user address book.
   * @param address the address to add
   */
  public void addAddress(Address address, String email)
  {
  	StringBuilder builder = new StringBuilder();
  		
		builder.append(ConfigurationManager.getInstance().getAppProperty("UserServiceURL"));
		builder.append("userid/");
		builder.append(preferences.getString("UserGuid", ""));
		builder.append("/chainId/");
		builder.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
		// Same URL as fetchAddresses but ending in "/address"; the email in the query is the
		// stored UserEmail, while the email argument goes to the API separately.
		builder.append("/address?email=");
		builder.append(Uri.encode(preferences.getString("UserEmail", "")));
  		
		// add to queue
		ServicesApiEntryManager.getInstance().enqueueCall(
				new MethodInfo(getClass().getCanonicalName(), instance,
						DataUtils.getMethodNameAt(2), null));
  	WSManagerUserServiceApi.getInstance().addAddress(this, builder.toString(), ConfigurationManager.getInstance().getWsProperty("UserApiKey"), address, email);
  }
  
  /**
   * Handles the result of adding an address.
   * @param errorCode an HTTP status code.
   */
  @Override
  public void onAddressSaved(Address address, int errorCode)
  {
  	// Same status handling as onAddressBook. On success the cached addressBook is dropped, so the
  	// next screen fetches it again with the new address.
  	if(errorCode == 200 )
  	{
			// remove from queue
			ServicesApiEntryManager.getInstance().dequeueCall();
			this.addressBook = null;
			context.sendBroadcast(new Intent(BusinessConstants.ADDRESS_SAVED_ACTION));
  	}
  	else
  	{
  		Intent intent = new Intent(BusinessConstants.ADDRESS_SAVE_ERROR_ACTION);
  		intent.putExtra("Error code", errorCode);
			
			if (errorCode == 401)
			{
				//stop the cart refresh and authorize the session again
				CartManager.getInstance().cancelRefreshTimer();
				
				ServicesApiEntryManager.getInstance().authorizeSession();
			}
			else if (errorCode == 403) 
			{
				//stop the cart refresh cycle
				CartManager.getInstance().cancelRefreshTimer();
				
				context.sendBroadcast(intent);
			}
			else
			{
				ServicesApiEntryManager.getInstance().dequeueCall();
				context.sendBroadcast(intent);
			}
  	}
  }
  
  /**
   * Sends the StoreGroupID through the API's resetPassword request; it is not queued, so
   * onUserStatus never dequeues.
   */
  public void requestStoreGroup(String email)
  {
		WSManagerUserServiceApi.getInstance().resetPassword(
			this, 
			ConfigurationManager.getInstance().getAppProperty("UserServiceURL"),
			ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID"),
			email,
			ConfigurationManager.getInstance().getWsProperty("UserApiKey")
		);
  }
  
	@Override
	public void onUserStatus(int errorCode) {
		// Success here is 204, not 200, and the error extra key is "ExtraErrorCode" rather than
		// "Error code".
		if (errorCode == 204){
			context.sendBroadcast(new Intent(BusinessConstants.STORE_GROUP_SET_ACTION));
		}else {
			Intent intent = new Intent(BusinessConstants.STORE_GROUP_ERROR_ACTION);
			intent.putExtra("ExtraErrorCode", errorCode);
			context.sendBroadcast(intent);
		}
	}

	public Address getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	/**
	 * @return the addressBook
	 */
	public AddressBook getAddressBook() {
		return addressBook;
	}

	/**
	 * @return the selectedAddress
	 */
	public Address getSelectedAddress() {
		return selectedAddress;
	}

	/**
	 * @param selectedAddress the selectedAddress to set
	 */
	public void setSelectedAddress(Address selectedAddress) {
		this.selectedAddress = selectedAddress;
	}

	public static String formatAddress(Address address) {
  	StringBuilder builder = new StringBuilder();
  	StringBuilder subBuilder = new StringBuilder();
  	
  	// Builds name, street lines, then "City, State, Zip", then phones, skipping blank fields.
  	// Example: "Ann", "Lee", "1 Main St", city "Springfield", state "IL", no zip gives "Ann Lee\n1
  	// Main St\nSpringfield, IL " because the comma after the state is deleted but its space stays.
  	if (address.isEmpty()) {
  		builder.append("Empty address");
  	} else {
  	  if(!DataUtils.isBlank(address.getFirstName())) builder.append(address.getFirstName()).append(" ");
  	  if(!DataUtils.isBlank(address.getLastName())) builder.append(address.getLastName());
    		if(!DataUtils.isBlank(address.getAddress1())) builder.append("\n").append(address.getAddress1());
    	  if(!DataUtils.isBlank(address.getAddress2())) builder.append("\n").append(address.getAddress2());

   	  if (builder.length() > 0){
	  	  builder.append("\n");
	  	}
    		if(!DataUtils.isBlank(address.getCity())) subBuilder.append(address.getCity()).append(", ");
  	  if(!DataUtils.isBlank(address.getState())) subBuilder.append(address.getState()).append(", ");
  	  if(!DataUtils.isBlank(address.getZipCode())) {
  	    subBuilder.append(address.getZipCode());
  	  } else if (subBuilder.length() > 2) { 
  	  	subBuilder.deleteCharAt(subBuilder.length() - 2); //remove the trailing comma
  	  }
  	  
  	  // With no city, state or zip the newline added at 233 is removed so the text doesn't end in
  	  // a blank line.
  	  if (subBuilder.length() == 0 && builder.length() > 0) {
  	  	builder.deleteCharAt(builder.length() - 1); //removes newline
  	  } else {
  	  	builder.append(subBuilder);
  	  }
    		if(!DataUtils.isBlank(address.getPhone1())) builder.append("\n").append(address.getPhone1());
    		if(!DataUtils.isBlank(address.getPhone2())) builder.append("\n").append(address.getPhone2());
  	}
  	return builder.toString();
	}

	/**
	 * Stores only the address id, in the "user.preferences" file that findSavedAddress reads;
	 * apply() writes asynchronously.
	 */
	public static void saveAddressToPreferences(Address address, String key) {
		SharedPreferences prefs = DataUtils.getAppContext().getSharedPreferences("user.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();   
		editor.putString(key ,address.getAddressId());         
		editor.apply();                             	
	}

	/**
	 * The states of the application database, each as "code - name".
	 */
	public List<String> getStateNames() {
		List<String> names = new ArrayList<String>();
		// Copies each state to a String in the order the database adapter returns them.
		for (CharSequence state : ApplicationDatabaseAdapter.getInstance().getStates()) {
			names.add(state.toString());
		}
		return names;
	}

	/**
	 * The address of the loaded address book that saveAddressToPreferences last chose for
	 * delivery, or null.
	 */
	public Address getShippingAddress() {
		return findSavedAddress("AddressShippingID");
	}

	/**
	 * The address of the loaded address book that saveAddressToPreferences last chose for billing,
	 * or null.
	 */
	public Address getContactAddress() {
		return findSavedAddress("AddressBillingID");
	}

	private Address findSavedAddress(String key) {
		String id = DataUtils.getAppContext().getSharedPreferences("user.preferences", Context.MODE_PRIVATE).getString(key, null);
		// Returns null when no id was saved, no book is cached (for example right after a
		// successful save) or the book has no address list.
		if (id == null || addressBook == null || addressBook.getAddresses() == null) {
			return null;
		}
		for (Address address : addressBook.getAddresses()) {
			if (id.equals(address.getAddressId())) {
				return address;
			}
		}
		return null;
	}
}
