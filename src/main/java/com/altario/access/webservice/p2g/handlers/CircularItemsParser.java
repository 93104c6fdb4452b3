package com.altario.access.webservice.p2g.handlers;

import android.text.Html;
import android.text.Spanned;

import com.altario.CircularData.p2g.data.AreaCoordinates;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularItemsParser
{
    /**
     * A missing Items key leaves the index's own items value untouched, instead of setting an
     * empty list.
     */
    public static CircularPageItemIndex parsePageItemIndex(JSONObject object) throws JSONException
    {
        /** Create a page item index */
        CircularPageItemIndex pageItemIndex = new CircularPageItemIndex();
        
        /** Get the label */
        if (object.has("Id"))
        {
            pageItemIndex.setLabel(object.getString("Id"));
        }
        
        /** Get the items */
        if (object.has("Items"))
        {
            /** Parse the circular items */
            List<CircularItem> items = CircularItemsParser.parseItems(object.getJSONArray("Items"));
            
            pageItemIndex.setItems(items);
        }
        
        /** Return the page item index */
        return pageItemIndex;
    }
    
    /**
     * Flattens one level. An entry with a non-empty ChildItems array is replaced by its children,
     * and the parent itself is dropped. An entry with an empty or missing ChildItems array is kept
     * as it is. Example: two entries, one of them with three children, give four items. ChildItems
     * inside a child are ignored.
     */
    public static List<CircularItem> parseItems(JSONArray array) throws JSONException
    {
        /** Create a list to store the items */
        List<CircularItem> items = new ArrayList<CircularItem>();
        
        /** Get the items array */
        for (int i = 0; i < array.length(); i++)
        {
            /** Get the item */
            JSONObject object = array.getJSONObject(i);
            
            /** Check for Child items */
            if (object.has("ChildItems"))
            {
                /** Get the child items */
                JSONArray childItems = object.getJSONArray("ChildItems");

                /** Check if there are no ChildItems */
                if (childItems.length() == 0)
                {
                    /** Add the parsed item to the list */
                    items.add(parseItem(object));
                }
                else
                {
                    /** Parse all the child items */
                    for (int j = 0; j < childItems.length(); j++)
                    {
                        /** Add this child to the list */
                        items.add(parseItem(childItems.getJSONObject(j)));
                    }
                }

            }
            else
            {
                /** Add the parsed item to the list */
                items.add(parseItem(object));
            }
        }
        
        /** Return the list */
        return items;
    }
    
    /**
     * Every item from this parser gets source "Circular". Keys are optional, but a key that is
     * present with the wrong type throws JSONException.
     */
    public static CircularItem parseItem(JSONObject object) throws JSONException
    {
        /** Create a circular item */
        CircularItem item = new CircularItem();
        
        /** Populate the source */
        item.setSource("Circular");
        
        /** Get the area coordinates */
        if (object.has("AreaCoordinates"))
        {
            /** Get the coordinates object */
            JSONObject coordinatesObject = object.getJSONObject("AreaCoordinates");
            /** Create a set of coordinates */
            AreaCoordinates areaCoordinates = new AreaCoordinates();
            
            /** Get the points */
            if (coordinatesObject.has("Bottom"))
            {
                // Bottom, Top, Left and Right are read as ints, so fractional values are truncated
                // or rejected by getInt.
                areaCoordinates.setStartY(coordinatesObject.getInt("Bottom"));
            }
            if (coordinatesObject.has("Top"))
            {
                areaCoordinates.setStartX(coordinatesObject.getInt("Top"));
            }
            if (coordinatesObject.has("Left"))
            {
                areaCoordinates.setEndX(coordinatesObject.getInt("Left"));
            }
            if (coordinatesObject.has("Right"))
            {
                areaCoordinates.setEndY(coordinatesObject.getInt("Right"));
            }
            
            /** Check if we need to switch on Y */
            if (areaCoordinates.getStartX() > areaCoordinates.getStartY())
            {
                // Afterwards startX <= startY. Example: Top 300 and Bottom 100 become startX 100
                // and startY 300.
                int tempY = areaCoordinates.getStartX();
                areaCoordinates.setStartX(areaCoordinates.getStartY());
                areaCoordinates.setStartY(tempY);
            }
            /** Check if we need to switch on X */
            if (areaCoordinates.getEndX() > areaCoordinates.getEndY())
            {
                // Afterwards endX <= endY. Example: Left 50 and Right 20 become endX 20 and endY
                // 50.
                int tempX = areaCoordinates.getEndX();
                areaCoordinates.setEndX(areaCoordinates.getEndY());
                areaCoordinates.setEndY(tempX);
            }
            
            /** Set the area coordinates */
            item.setArea(areaCoordinates);
        }
        
        /** Get the brand */
        if (object.has("Brand"))
        {
            item.setBrand(object.getString("Brand"));
        }
        
        /**  Get the Category id */
        if (object.has("CategoryId"))
        {
            item.setCategoryId(object.getLong("CategoryId"));
        }
        
        /** Get the description */
        if (object.has("Description"))
        {
            /** The description text */
            String text = null;
            
            /** Get the description */
            text = object.getString("Description");
            
            /** Strip CDATA */
            text = DataUtils.stripCdata(text);
            
            /** Decode the text from html */
            Spanned htmlDecodedText = Html.fromHtml(text);
            
            /** Get the string portion of the decoded text */
            text = htmlDecodedText.toString();
            
            /** Set the text */
            item.setPlainDescription(text);
        }
        
        /** Get the end date */
        if (object.has("EndDate"))
        {
            // Uses the same pattern as StartDate, which has no zone field, unlike
            // InternationalStartDate.
            item.setEndDate(DateFormatUtils.parseDate(object.getString("EndDate"), "yyyy-MM-dd'T'kk:mm:ss"));
        }
        
        /** Get the id */
        if (object.has("Id"))
        {
            item.setItemId(object.getLong("Id"));
        }
        
        /** Get the image url */
        if (object.has("ImageFile"))
        {
            item.setImageFile(object.getString("ImageFile"));
        }
        
        /** Get the thumbnail url file */
        if (object.has("ThumbnailFile"))
        {
            item.setThumbnailFile(object.getString("ThumbnailFile"));
        }
        
        /** Get the item type */
        if (object.has("ItemType"))
        {
            // The checks run in order. Exactly "InformationItem", in any case, gives 3. Any value
            // containing "coupon" in any case, such as "DigitalCoupon", gives 4. Every other value
            // gives 2. With no ItemType key, the item keeps its default.
            if (object.getString("ItemType").equalsIgnoreCase("InformationItem"))
            {
                item.setItemType(3);
            }
            else if (object.getString("ItemType").toLowerCase().contains("coupon"))
            {
                item.setItemType(4);
            }
            else
            {
                item.setItemType(2);
            }
        }
        
        /** Get the price string */
        if (object.has("PriceString"))
        {
            item.setPriceText(object.getString("PriceString"));
        }
        
        /** Get the title */
        if (object.has("Title"))
        {
            // Only CDATA is stripped here. Unlike the description, the title is not HTML-decoded,
            // so entities such as &amp; stay as they are.
            item.setTitle(DataUtils.stripCdata(object.getString("Title")));
        }
        
        /** Parse the start date */
        if (object.has("StartDate"))
        {
            item.setStartDate(DateFormatUtils.parseDate(object.getString("StartDate"), "yyyy-MM-dd'T'kk:mm:ss"));
        }
        
        /** Get the shortened display end date */
        if (object.has("DisplayEndDateShort"))
        {
            item.setDescription(object.getString("DisplayEndDateShort"));
        }
        
        /** Get the international end date */
        if (object.has("InternationalEndDate"))
        {
            item.setInternationalEndDate(object.getString("InternationalEndDate"));
        }
        
        /** Get the international start date */
        if (object.has("InternationalStartDate"))
        {
            // The pattern expects a numeric zone offset, as in CircularIndexParser's run date.
            item.setInternationalStartDate(DateFormatUtils.parseDate(object.getString("InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z"));
        }
        
        /** Get the category name */
        if (object.has("CategoryName"))
        {
            item.setCategoryName(object.getString("CategoryName"));
        }
        
        /** Return the parsed circular item */
        return item;
    }
}
