package com.altario.access.webservice.p2g.handlers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the retailer's application configuration: one flat object whose keys are app config
 * property names.
 */
public class ApplicationConfigParser
{
    /**
     * Builds one entry per key of the object, its value as text. An empty object gives an empty
     * map.
     */
    public static Map<String, String> parseAppConfig(JSONObject object) throws JSONException
    {
        /** Create a map to store the properties */
        Map<String, String> properties = new HashMap<String, String>();

        /** Read each property */
        Iterator<String> keys = object.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            properties.put(key, object.getString(key));
        }

        /** Return the properties */
        return properties;
    }
}
