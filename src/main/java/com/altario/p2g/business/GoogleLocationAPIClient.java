/*
 * Wraps a Google Play services API client bound to the fused location provider, used for one-shot
 * location reads. initClient must run first: it builds the client and caches the provider, and the
 * other methods act on both, most of them skipping their work while either is still null. The
 * caller connects, reads getLastLocation or requestLocationUpdates once connected, and finishes
 * with removeLocationUpdates, which also disconnects.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 *         Class representing an Google Api Client Location
 */
public class GoogleLocationAPIClient {

	private GoogleApiClient apiClient;
	
	private FusedLocationProviderApi fusedLocationApi;
	
	/**
	 *  Initiates the Google Api Client Location
	 */
	public void initClient(Context context, GoogleApiClient.ConnectionCallbacks conext, 
			GoogleApiClient.OnConnectionFailedListener listener){
	
		// Building does not connect; the same callback and listener must later go to
		// removeConnectionCallbacks to unregister them.
		apiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(conext)
        .addOnConnectionFailedListener(listener)
        .build();
		
		fusedLocationApi =  LocationServices.FusedLocationApi;
		
	}
	
	/**
	 * Unregisters the connection callbacks and the failure listener from the client
	 */
	public void removeConnectionCallbacks(GoogleApiClient.ConnectionCallbacks conext, 
			GoogleApiClient.OnConnectionFailedListener listener){

		if (apiClient != null){
			apiClient.unregisterConnectionCallbacks(conext);
			apiClient.unregisterConnectionFailedListener(listener);
		}
		
	}
	
	/**
	 * Asks the Google API client to connect
	 */
	public void connect() {
        Log.d("Location Updates", "Location client connect request…");
        
        if (apiClient != null){
        	apiClient.connect();
        }
	}
	
	/**
	 * Asks the Google API client to disconnect
	 */
	public boolean disconnect() {
		
        Log.d("Location Updates", "Location client disconnect request…");
        
        boolean isDisconnect = false;
        // Returns true only when a connected client was disconnected; a client still connecting or
        // never built gives false.
        if (apiClient != null && apiClient.isConnected()){
        	apiClient.disconnect();
        	isDisconnect = true;
        }
        
        return isDisconnect;
	}
	
	/**
	 * Get the last known location from the fused location provider
	 */
	public Location getLastLocation() {
        
        Location userLocation = null;
    	
        if (fusedLocationApi != null && apiClient != null){
        	// Null when the provider has no cached fix, which the caller must handle; only a
        	// non-null fix is logged.
        	userLocation = fusedLocationApi.getLastLocation(apiClient);
        	if (userLocation != null){
    			Log.d("Location Updates", "Got a valid location");
        	}
        }
        
        return userLocation;
   }
	
	
	/**
	 * Requests a single location update from the fused location provider
	 */
	public void requestLocationUpdates(LocationListener listener) {
        Log.d("Location Updates", "Location client updates request…");
        
        LocationRequest locationRequest = LocationRequest.create();
        
        locationRequest.setPriority(102);
        
        // With one update the request ends after the first callback, so the listener fires once.
        locationRequest.setNumUpdates(1);

        if (fusedLocationApi != null && apiClient != null){
        	// If initClient never ran, the request is dropped and the listener is never called.
        	fusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener);
        }
}
	
	
	/**
	 * Stops the location updates and disconnects the client
	 */
	public boolean removeLocationUpdates(LocationListener listener) {
        Log.d("Location Updates", "Location client stop updates request…");

        if (apiClient != null && apiClient.isConnected()){
        	if (fusedLocationApi!= null){
        		fusedLocationApi.removeLocationUpdates(apiClient, listener);
        	}        
        }
        // Disconnect runs even when no updates were removed, so the result is true only if the
        // client was connected here.
        return disconnect();
	}
	
	public boolean isConnected(){
		// Requires initClient to have run first, since apiClient is used directly here.
		return apiClient.isConnected();
	}
	
	public boolean isConnecting(){
		return apiClient.isConnecting();
	}
}
