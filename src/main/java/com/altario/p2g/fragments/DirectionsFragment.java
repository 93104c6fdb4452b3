/*
 * Shows one store on a Google map with its name, address and phone, and offers a call button and a
 * directions button. The store arrives serialized in the fragment arguments, and the location
 * module is injected and attached in onCreate. Views are bound and filled in onViewCreated, and
 * onResume asks for the user's location behind a cancellable progress dialog. With a location, the
 * camera frames both the user and the store; on error or cancel it centers on the store alone.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Store;
import com.altario.common.MWGApp;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.misc.LocationModule;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class DirectionsFragment extends BaseFragment implements LocationModule.GetLocationListener {
    @InjectView(R.id.mapview)
    View mMapView;
    @InjectView(R.id.map_screen_store_phone)
    Button mCallStoreButton;
    @InjectView(R.id.storeLocator_direction_button)
    Button mDirectionsButton;
    LocationModule locationModule;
    /**
     * Taken from the platform, so the address and the call message break lines the platform's way.
     */
    private String lineSeparator = System.getProperty("line.separator");
    /**
     * Stays null when the map fragment returns no map, and onResume then requests no location.
     */
    GoogleMap map;
    Store store;

    public static DirectionsFragment newInstance(Store myStore) {
        Bundle arguments = new Bundle();
        // The key is Store's canonical class name, matching the read in onCreate.
        arguments.putSerializable(Store.class.getCanonicalName(), myStore);

        DirectionsFragment mapFragment = new DirectionsFragment();
        mapFragment.setArguments(arguments);

        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before attachTo, which is called on the injected locationModule.
        MWGApp.getAppComponent().inject(this);

        locationModule.attachTo(this);

        if (getArguments() != null) {
            store = (Store) getArguments().getSerializable(Store.class.getCanonicalName());
        }

        setTitle2(getString(R.string.mapScreen_title_text));
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_map_screen, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must run before mCallStoreButton is used below. The address shows the street,
        // then on a new line city, state and zip.
        ButterKnife.inject(this, view);

        ((TextView) view.findViewById(R.id.map_screen_store_name)).setText(store.getName());
        ((TextView) view.findViewById(R.id.map_screen_store_address)).setText(store.getAddress() + lineSeparator + store.getCity() + ", " + store.getState() + " " + store.getZip());

        // The button text is set only when the store name is not blank; otherwise the button keeps
        // its layout text.
        if (!DataUtils.isBlank(store.getName())) {
            // The length test runs first, so charAt(0) is only read from a nine-character phone number.
            // Example: "012345678" shows as "(01) 234 5678"; any other value is
            // shown unchanged.
            if (store.getPhone().length() == 9 && store.getPhone().charAt(0) == '0') {
                String result = "(" + store.getPhone().substring(0, 2) + ") " + store.getPhone().substring(2, 5) + " " + store.getPhone().substring(5);
                mCallStoreButton.setText(result);
            } else {
                mCallStoreButton.setText(store.getPhone());
            }
        }


        // The map comes from the child fragment that has the same id as the bound map view.
        map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview)).getMap();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (map != null) {
            // The dialog appears only when requestLocation returns true. Its button stops updates
            // and shows just the store pin at zoom level 15, the same view that onLocationError
            // gives.
            if (locationModule.requestLocation()) {
                ActivityUtil.showCancellableProgressDialog(getActivity(), getString(R.string.message_30), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        locationModule.stopLocationUpdates();
                        if (map != null) {
                            final MarkerOptions storePinMarkerOptions = new MarkerOptions();
                            storePinMarkerOptions.position(new LatLng(store.getLatitude(), store.getLongitude()));
                            storePinMarkerOptions.title(store.getName());
                            storePinMarkerOptions.snippet(store.getAddress());

                            map.addMarker(storePinMarkerOptions);
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(storePinMarkerOptions.getPosition().latitude, storePinMarkerOptions.getPosition().longitude), 15);
                            map.moveCamera(cameraUpdate);
                        }
                    }
                });
            }
        }

        // Logs the page load with the class's simple name wrapped in a Name tag.
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + getClass().getSimpleName() + "</Name>");
    }

    @Override
    public void onLocationReceived(final Location location) {
        // Both the progress dialog from onResume and any other shown dialog are dismissed before
        // drawing.
        ActivityUtil.dismissProgressDialog(getActivity());
        ActivityUtil.dismissDialog(getActivity());

        MarkerOptions currentLocationMarkerOptions = new MarkerOptions();
        currentLocationMarkerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        // A hue of 210 gives the user's pin a different colour from the store pin, which uses the
        // default marker.
        currentLocationMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
        currentLocationMarkerOptions.title(getString(R.string.map_screen_current_location_overlay_title));
        map.addMarker(currentLocationMarkerOptions);

        // Final copies let the camera listener read both marker positions.
        final MarkerOptions options = currentLocationMarkerOptions;
        final MarkerOptions storePinMarkerOptions = new MarkerOptions();
        storePinMarkerOptions.position(new LatLng(store.getLatitude(), store.getLongitude()));
        storePinMarkerOptions.title(store.getName());
        storePinMarkerOptions.snippet(store.getAddress());
        map.addMarker(storePinMarkerOptions);

        // Once the map is laid out, zoom to show both the user and the store
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(options.getPosition());
                builder.include(storePinMarkerOptions.getPosition());
                // The bounds are fitted to the map view's width and its height less the ad height,
                // with the configured padding, and animated over 3000 ms. The listener then
                // removes itself, so the framing happens once per location.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                        mMapView.getWidth(),
                        mMapView.getHeight() - getResources().getInteger(R.integer.google_ads_height),
                        getResources().getInteger(R.integer.map_zoom_padding));
                map.animateCamera(cameraUpdate, 3000, null);
                map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
            }
        });
    }

    @Override
    public void onLocationError() {
        // Only dismissDialog runs here, and then the store pin is shown alone at zoom level 15.
        ActivityUtil.dismissDialog(getActivity());
        final MarkerOptions storePinMarkerOptions = new MarkerOptions();
        storePinMarkerOptions.position(new LatLng(store.getLatitude(), store.getLongitude()));
        storePinMarkerOptions.title(store.getName());
        storePinMarkerOptions.snippet(store.getAddress());

        map.addMarker(storePinMarkerOptions);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(storePinMarkerOptions.getPosition().latitude, storePinMarkerOptions.getPosition().longitude), 15);
        map.moveCamera(cameraUpdate);
    }

    private void showCallConfirmDialog() {
        String storeUiPhoneNumber;
        // Uses the same formatting as the call button, so the confirmation shows the number as the
        // button does. Dialing below uses the raw number.
        if (store.getPhone().length() == 9 && store.getPhone().charAt(0) == '0') {
            storeUiPhoneNumber = "(" + store.getPhone().substring(0, 2) + ") " + store.getPhone().substring(2, 5) + " " + store.getPhone().substring(5);
        } else {
            storeUiPhoneNumber = store.getPhone();
        }

        // Not cancelable: the user must press OK to dial or Cancel to close.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.message_callConfirmation) + lineSeparator + storeUiPhoneNumber + "?")
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityUtil.callPhone(getActivity(), store.getPhone());
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create()
                .show();
    }

    @OnClick(R.id.map_screen_store_phone)
    void onCallStoreButtonClicked() {
        showCallConfirmDialog();
    }

    @OnClick(R.id.storeLocator_direction_button)
    void onDirectionsButtonClicked() {
        // Without a last known location, the user gets an alert instead of directions.
        if (locationModule.getLastLocation() != null) {
            // The URL carries the user's position as saddr and the store's position as daddr, each
            // as latitude,longitude. ACTION_VIEW lets the system choose the app that opens it.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + locationModule.getLastLocation().getLatitude() + "," + locationModule.getLastLocation().getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            getActivity().startActivity(mapIntent);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.message_28)
                    .setPositiveButton(R.string.alert_ok, null)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
