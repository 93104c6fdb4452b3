/*
 * Parses the beacon reply body into a Beacon with Gson, using BeaconTypeAdapter for that type, and
 * passes a non-null result to the callback.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.adapter.BeaconTypeAdapter;

class BeaconParseListener implements Response.Listener {
  final BeaconApi owner;
  final ApiResultCallback callback;

  BeaconParseListener(BeaconApi owner, ApiResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  public void parseBeacon(String json) {
    //Parse data to model
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Gson uses BeaconTypeAdapter for Beacon instead of its default field mapping.
    gsonBuilder.registerTypeAdapter(Beacon.class, new BeaconTypeAdapter());
    Gson gson = gsonBuilder.create();

    Beacon data = gson.fromJson(json, Beacon.class);
    // Gson returns null for an empty body or the JSON literal null, and then the callback is not
    // called.
    if (data != null) {
      callback.onResult(data, null);
    }
  }


  @Override
  public void onResponse(Object response) {
    parseBeacon((String) response);
  }
}
