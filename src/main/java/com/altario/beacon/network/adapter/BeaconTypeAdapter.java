package com.altario.beacon.network.adapter;

import com.altario.beacon.Utils;
import com.altario.beacon.model.Beacon;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the proximity API's beacon, {"uuid":..,"major":..,"minor":..,"proximity":"NEAR"}: the
 * proximity name becomes the beacon's maxDistance (Utils.parseProximity); without one, any
 * proximity counts. An object without uuid, major or minor is no beacon: null, so
 * BeaconParseListener reports nothing.
 */
public class BeaconTypeAdapter implements JsonDeserializer<Beacon> {

    @Override
    public Beacon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("A beacon must be an object: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        if (!object.has("uuid") || !object.has("major") || !object.has("minor")) {
            return null;
        }
        String proximity = object.has("proximity") && !object.get("proximity").isJsonNull()
                ? object.get("proximity").getAsString() : "";
        return new Beacon(object.get("uuid").getAsString(),
                object.get("major").getAsInt(),
                object.get("minor").getAsInt(),
                Utils.parseProximity(proximity));
    }
}
