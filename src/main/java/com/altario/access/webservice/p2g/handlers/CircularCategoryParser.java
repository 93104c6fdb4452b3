package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularCategoryParser
{
    /**
     * Builds one Category per element and keeps the array order. An empty array gives an empty
     * list, and any element that is not an object throws JSONException.
     */
    public static List<Category> parseList(JSONArray array) throws JSONException
    {
        /** Create a list to store the items */
        List<Category> items = new ArrayList<Category>();
        
        /** Parse each category */
        for (int i = 0; i < array.length(); i++)
        {
            /** Get the category object */
            JSONObject object = array.getJSONObject(i);
            
            /** Add the parsed category to the list */
            items.add(parseCategory(object));
        }
        
        /** Return the list */
        return items;
    }
    
    /**
     * Each key is optional. A key that is present but holds JSON null or the wrong type throws
     * JSONException.
     */
    private static Category parseCategory(JSONObject object) throws JSONException
    {
        /** Create a category */
        Category category = new Category();
        
        /** Get the category id */
        if (object.has("Id"))
        {
            category.setCategoryId(object.getLong("Id"));
        }
        
        /** Get the item count */
        if (object.has("ItemCount"))
        {
            category.setItemCount(object.getInt("ItemCount"));
        }
        
        /** Get the name */
        if (object.has("Name"))
        {
            category.setName(object.getString("Name"));
        }
        
        /** Return the parsed category */
        return category;
    }
}
