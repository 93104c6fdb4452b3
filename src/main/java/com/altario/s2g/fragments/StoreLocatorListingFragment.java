package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.logging.Logger;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.gui.adapters.StoreLocatorRowAdapter;
import com.altario.s2g.gui.delegates.StoreLocatorRowDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment displays a ListView of all of the stores.
 * To use an implementation of this fragment, call the static newInstance() function.
 */
public class StoreLocatorListingFragment extends Fragment implements StoreLocatorRowDelegate {
    @InjectView(R.id.store_locator_list)
    ListView storeListingListView;

    /**
     * Read once, when the fragment object is constructed, through the static app-preferences
     * accessor.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();

    private StoreLocatorRowAdapter adapter;

    private OnStoreSelectedListener listener;

    private int headerHeight;


    /**
     * Call this method to create an instance for this fragment.
     * @return an instance of the StoreLocatorListingFragment.
     */
    public static StoreLocatorListingFragment newInstance() {
        return new StoreLocatorListingFragment();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fail fast here, because store clicks and setAsMyStore call straight through this
        // listener.
        if( !(activity instanceof OnStoreSelectedListener)) {
            throw new IllegalStateException("Must be attached to an Activity " +
                    "that implements OnStoreSelectedListener");
        }
        this.listener = (OnStoreSelectedListener) activity;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.common_store_locator_listing_fragment_layout,
                container, false);
        // The adapter starts with every store. It is attached to the list only in addHeaderSpacer,
        // once the list view has been injected.
        this.adapter = new StoreLocatorRowAdapter(this.getActivity(), StoreManager.getInstance().getAllStores(),
                                                  this);
        return fragmentView;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before addHeaderSpacer, which uses storeListingListView.
        ButterKnife.inject(this, view);

        // headerHeight must already be set through setHeaderHeight, or the spacer is 0 pixels
        // high.
        this.addHeaderSpacer(this.headerHeight);
    }

    /**
     * This is run when the user clicks on a store in the list.
     * @param store - ref to the selected Store.
     */
    @Override
    public void onStoreClick( Store store ) {
        this.listener.onStoreSelected(store);
    }

    /**
     * Handles the "Set as My Store" action of a store row.
     *
     * @param store is the reference to the store to act upon.
     */
    @Override
    public void onStoreActionClick(final Store store, final Button button) {
        // With "OnShop2Grow" on, a store that is not open asks a yes/no question before it is set,
        // and an open store always goes through confirmStoreChange. With it off, the first store
        // is set directly and only later changes ask for confirmation.
        if ( this.preferences.getBoolean("OnShop2Grow", false) ) {
            if (!store.supportsS2G()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getActivity());
                alertBuilder.setPositiveButton(R.string.alert_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setAsMyStore(store, button);
                            }
                        });

                alertBuilder.setNegativeButton(R.string.alert_no, null);

                alertBuilder.setMessage(R.string.message_storeWithoutS2G);
                alertBuilder.setCancelable(false);
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            } else {
                confirmStoreChange( store, button );
            }
        } else {
            if (StoreManager.getInstance().getSelectedStore() == null) {
                setAsMyStore(store, button);
            } else {
                confirmStoreChange( store, button );
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    /**
     * Takes effect only if called before onViewCreated, which builds the spacer from this value.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    private void addHeaderSpacer(int height) {
        View spacerView = new View(this.getActivity());
        spacerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The spacer is a header that cannot be selected, so list positions are offset by one. It
        // is added before setAdapter, which older ListView versions require.
        this.storeListingListView.addHeaderView(spacerView, null, false);
        
        this.storeListingListView.setAdapter(this.adapter);
    }

    /**
     * This will trigger a filtered load of stores.
     */
    public void refreshStoreList() {
		// A listing whose view was never made has no adapter to refresh.
		if (adapter == null) {
			return;
		}
		// showStores clears and refills the list it receives, so this list ends up filtered and
		// sorted.
		this.showStores(StoreManager.getInstance().getStoreList());
	}

	/**
     * Set this store as the preferred store.
     */
    final void setAsMyStore(final Store store, final Button button) {
        // The name is taken now so the logged event does not need the Store.
        final String finalStoreName = store.getName();

        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventAction", "Store Set Via Store Locator");
            put("storeName", finalStoreName);
        }});
        // Cart timer, cached preferences and payment data are cleared before the store changes.
        resetCheckoutState();
        StoreManager.getInstance().setSelectedStore(store);

        // The selected store is refreshed only when a user email is known.
        if (SignInManager.getInstance().hasUserEmail()) {
            StoreManager.getInstance().refreshSelectedStore();
        }

        button.setClickable(false);
        button.setText(this.getResources().getString(R.string.storeDetails_myStore));
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.brandable_action_button_disabled);
        button.invalidate();

        Intent refresh = new Intent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The host is told only after the button shows the "my store" state.
        this.listener.onItemsRetrieved();
    }

    /**
     * Alert the user that he will be requsted to change the current store
     * and upon affirmation, perform the acts that are necessary.
     */
    private void confirmStoreChange( final Store store, final Button button ) {
        // Read before the dialog is built, so the message can name the store being replaced.
        final Store currentStore = StoreManager.getInstance().getSelectedStore();
        // Popup Dialog to validate selection of new store
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(StoreLocatorListingFragment.this
                .getActivity()).setPositiveButton(R.string.alert_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        setAsMyStore(store, button);
                    }
                }).setNegativeButton(R.string.alert_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        ActivityUtil.dismissDialog(StoreLocatorListingFragment.this
                                .getActivity());
                    }

                });

        // With a current store, the message is that store's name plus the change text. Otherwise
        // the new store's name is formatted into the set-store text.
        if ( currentStore != null ) {
            alertDialog.setMessage(new StringBuffer(currentStore.getName()).append(" ")
                    .append(StoreLocatorListingFragment.this.getResources()
                    .getString(R.string.message_changePreferredStore)));
        } else {
            alertDialog .setMessage(String.format(
                    StoreLocatorListingFragment.this.getResources()
                    .getString(R.string.message_setPreferredStore), store.getName()));
        }

        alertDialog.setCancelable(false);
        android.app.AlertDialog activityAlertDialog = alertDialog.create();
        activityAlertDialog.show();
    }

    private void resetCheckoutState() {
        CartManager.getInstance().cancelRefreshTimer();

        ActivityUtil.clearCachedPreferences((Context) this.getActivity());

        PaymentManager.getInstance().setPayment((Payment) null);
        PaymentManager.getInstance().setArchivedPayments(null);
        PaymentManager.getInstance().setRecurringPayments(null);
    }

    /**
     * This will display all stores in a list after first clearing
     * the adapter and dropping stores with a negative distance.
     * The selected store is shown first, then the sorted remaining stores.
     * 
     * @param stores is the collection of stores returned
     */
    private void showStores(List<Store> stores) {
    	Store tempSelectedStore = StoreManager.getInstance().getSelectedStore();

        adapter.clear();

        List<Store> removeList = new ArrayList<Store>();

        int count = 0;

        // The selected store is always listed first, even if its distance is negative.
        if (tempSelectedStore != null) {
            adapter.add(tempSelectedStore);
            count++;
        }
        
        // Despite its name, removeList collects the stores that are kept: those with distance 0 or
        // more.
        for (Store store : stores) {
        	if (store.getDistance() >= 0) {
        		removeList.add(store);
        	}
        }

        // The caller's list is changed in place.
        stores.clear();
        stores.addAll(removeList);
        sortStores(stores);
        for (Store store : stores) {
            // count is above 0 only when a store is selected. Stores are matched to it by phone
            // number, so any store sharing that phone number is also left out.
            if (count > 0) {
                if (!store.getPseudoStoreId().equals(tempSelectedStore.getPseudoStoreId())) {
                    adapter.add(store);
                }
            } else {
                adapter.add(store);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top, so the first row, the selected store when there is one, is
        // visible.
        if (storeListingListView != null) {
            storeListingListView.setSelectionFromTop(0,0);
        }

    }
    
    /**
     * Sorts the stores by distance, or by name when a distance is missing.
     */
    private List<Store> sortStores(List<Store> stores) {
    	Collections.sort(stores, new Comparator<Object>() {
    		public int compare(Object object1, Object object2) {
    			return compareStores((Store)object1, (Store)object2);
    		}
    		
    		public int compareStores(Store store1, Store store2) {
                // Distance decides the order when both distances are positive, and names decide
                // when neither is. A store with a positive distance comes before one without.
                if ( (store1.getDistance() > 0) && (store2.getDistance() > 0) ) {
        			if (store1.getDistance() < store2.getDistance()) {
        				return -1;
        			} else if (store1.getDistance() > store2.getDistance()) {
        				return 1;
        			} else {
        				return 0;
        			}
                } else if (store1.getDistance() > 0) {
                    return -1;
                } else if (store2.getDistance() > 0) {
                    return 1;
                } else {
                    return store1.getName().compareTo(store2.getName());
                }
    		}
    		
    	});
    	
    	return stores;
    }

    /**
     * The host activity must implement this. onAttach enforces it.
     */
    public interface OnStoreSelectedListener {
        void onStoreSelected(Store s);

        void onItemsRetrieved();
    }
}
