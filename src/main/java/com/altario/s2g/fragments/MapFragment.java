/*
 * Shows stores from StoreManager as markers on a map held in a nested SupportMapFragment, and
 * hands the store behind a tapped info window to the host activity. The host must implement
 * OnStoreSelectedListener, checked in onAttach. The map is taken in onCreateView and may be null,
 * so every use is guarded. Markers are rebuilt on each resume and on refresh, and the stores and
 * markers lists are filled in the same order so a marker's index is its store's index.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Store;
import com.altario.p2g.business.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener {

	private List<Store> stores;
	private List<Marker> markers;
	private GoogleMap googleMap;
	private StoreLocatorListingFragment.OnStoreSelectedListener listener;

	public static MapFragment newInstance() {
		MapFragment fragment = new MapFragment();
		return fragment;
	}
	
	public MapFragment() {
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if (activity instanceof StoreLocatorListingFragment.OnStoreSelectedListener)
		{
			listener = (StoreLocatorListingFragment.OnStoreSelectedListener)activity;
		}
		else
		{
			throw new IllegalStateException("Must be attached to an Activity that implements OnStoreSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_store_locator_map_fragment_layout, container, false);
		SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.store_locator_mapView);
		// googleMap is null-checked before each use below, so a missing map leaves the fragment
		// without markers rather than failing.
		googleMap = fragment.getMap();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (googleMap != null){
			googleMap.setOnInfoWindowClickListener(this);
			updateMarkers();
		}
	}

	@Override
	public void onDestroyView() {
		
	    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.store_locator_mapView);
	    
	    // commitAllowingStateLoss lets the child fragment be removed even after the activity has
	    // saved its state.
	    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		
		super.onDestroyView();
	}
	
	/**
	 * Updates the markers from other views
	 */
	public void refresh() {
		updateMarkers();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// Works because updateMarkers adds one marker per store in list order.
		listener.onStoreSelected(stores.get(markers.indexOf(marker)));
	}

	private void updateMarkers() {
		
		int selectedStoreFax = 0;
		
		// Falls back to all stores when the nearby list is empty.
		stores = StoreManager.getInstance().getStoreList();
		
		//fall back to all stores when there is no nearby store list
		if(stores.isEmpty()) {
			stores = StoreManager.getInstance().getAllStores();
		}
		
		Store selectedStore = StoreManager.getInstance().getSelectedStore();
		
		//add the selected store if it's not in the list
		if (selectedStore != null) {
			// Stores are matched by getStoreId(). selectedStoreFax becomes 1 once the selected store
			// is found in the list.
			for (Store store : stores) {
				if (selectedStore.getStoreId().equals(store.getStoreId())) {
					selectedStoreFax = 1;
				}
			}
			// The selected store is appended to the list StoreManager returned, only when that
			// list has stores and none shares its getStoreId().
			if (!stores.isEmpty() && selectedStoreFax == 0){
				stores.add(selectedStore);
			}
		}
		
		
		if (googleMap != null) {
			googleMap.clear();
		}
		
		if (markers == null) {
			markers = new ArrayList<Marker>();
		}else{ 
			markers.clear();
		}
		
		
		if(!stores.isEmpty() && googleMap != null) {
			Marker marker;
			MarkerOptions markerOptions;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			for (Store store:stores) {
				
				markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(store.getLatitude(), store.getLongitude()));
				markerOptions.title(store.getName());
				markerOptions.snippet(store.getAddress());
				
				marker = googleMap.addMarker(markerOptions);
				
				markers.add(marker);
				
				builder.include(marker.getPosition());
				
			}
			
			LatLngBounds bounds = builder.build();
			CameraUpdate cameraUpdate = null;
			
			// One store zooms to it at level 15; several fit the bounds of all markers in the
			// display's width and height with 100 pixels of padding, animated over 5000 ms.
			if (stores.size() == 1){
				
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude()), 15.0f);
			
			} else {
			
				cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 100);
			}
			
			googleMap.animateCamera(cameraUpdate, 5000, null);
			
		}
	}
	
}
