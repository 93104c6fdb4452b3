package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.CircularPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularPageParser
{
    /**
     * Returns null when Pages is missing or JSON null. An empty array returns an empty list, so
     * callers have to handle both cases.
     */
    public static List<CircularPage> parsePages(JSONObject object) throws JSONException
    {
        /** The list of pages, null when there are none */
        List<CircularPage> pages = null;
        
        /** Create a new list and fill the list */
        if (object.has("Pages") && !object.isNull("Pages"))
        {
            /** Get the pages array */
            JSONArray array = object.getJSONArray("Pages");
            pages = new ArrayList<CircularPage>();
            
            // Pages keep the array order. The Number value is stored separately as the sort index.
            for (int i = 0; i < array.length(); i++)
            {
                /** Get the page object */
                JSONObject pageObject = array.getJSONObject(i);
                
                /** Get the circular page */
                pages.add(CircularPageParser.parsePage(pageObject));
            }
        }
        
        /** Return the list */
        return pages;
    }
    
    /**
     * Each key is optional. A key that is present but holds JSON null or a non-numeric Id,
     * ImageHeight, ImageWidth or Number throws JSONException.
     */
    private static CircularPage parsePage(JSONObject object) throws JSONException
    {
        /** Create a circular page */
        CircularPage page = new CircularPage();
        
        /** Set the page id */
        if (object.has("Id"))
        {
            page.setPageId(object.getLong("Id"));
        }
        
        /** Set the page name */
        if (object.has("ImageFile"))
        {
            page.setImageUrl(object.getString("ImageFile"));
        }
        
        /** Set the height */
        if (object.has("ImageHeight"))
        {
            page.setHeight(object.getInt("ImageHeight"));
        }
        
        /** Set the width */
        if (object.has("ImageWidth"))
        {
            page.setWidth(object.getInt("ImageWidth"));
        }
        
        /** Set the sort index */
        if (object.has("Number"))
        {
            page.setSortIndex(object.getInt("Number"));
        }
        
        /** Set the title */
        if (object.has("Title"))
        {
            page.setTitle(object.getString("Title"));
        }
        
        /** Return the circular page */
        return page;
    }
}
