package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.RunDate;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularIndexParser
{
    /**
     * Builds one Circular per element and keeps the array order. An empty array gives an empty
     * list.
     */
    public static List<Circular> parseList(JSONArray array) throws JSONException
    {
        /** Create a list to store the items */
        List<Circular> items = new ArrayList<Circular>();
        
        /** Get the circulars array */
        for (int i = 0; i < array.length(); i++)
        {
            /** Get the circular */
            JSONObject object = array.getJSONObject(i);
            
            /** Add the parsed circular to the list */
            items.add(parseCircular(object));
        }
        
        /** Return the list */
        return items;
    }
    
    private static Circular parseCircular(JSONObject object) throws JSONException
    {
        /** Create a circular */
        Circular circular = new Circular();
        
        /** Get the id */
        if (object.has("Id"))
        {
            circular.setId(object.getString("Id"));
        }
        
        /** Get the image file */
        if (object.has("ImageFile"))
        {
            circular.setImageUrl(object.getString("ImageFile"));
        }
        
        /** Get the dates */
        if (object.has("RunDate"))
        {
            // RunDate must be a JSON object. Any other value throws JSONException.
            circular.setRunDate(CircularIndexParser.parseRunDate(object.getJSONObject("RunDate")));
        }
        
        /** Get the thumbnail url */
        if (object.has("Thumbnail"))
        {
            circular.setThumbnailUrl(object.getString("Thumbnail"));
        }
        
        /** Get the title */
        if (object.has("Title"))
        {
            circular.setName(object.getString("Title"));
        }

        /** Return the circular */
        return circular;
    }
    
    /**
     * Keys that are missing leave the RunDate's own defaults in place.
     */
    private static RunDate parseRunDate(JSONObject object) throws JSONException
    {
        /** Create a Run Date */
        RunDate runDate = new RunDate();
        
        /** Get the display name */
        if (object.has("DisplayEndDateShort"))
        {
            runDate.setDisplayEndDate(object.getString("DisplayEndDateShort"));
        }
        
        /** Get the date */
        if (object.has("InternationalStartDate"))
        {
            // The pattern expects a numeric zone offset after the time, for example +0000 or
            // -0500.
            runDate.setStartDate(DateFormatUtils.parseDate(object.getString("InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z"));
        }
        
        /** Get the end date */
        if (object.has("InternationalEndDate"))
        {
            runDate.setEndDate(DateFormatUtils.parseDate(object.getString("InternationalEndDate"), "yyyy-MM-dd HH:mm:ss Z"));
        }
        
        /** Return the Run Date */
        return runDate;
    }
}
