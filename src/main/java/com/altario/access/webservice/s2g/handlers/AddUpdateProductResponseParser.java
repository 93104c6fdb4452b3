/*
 * Handles the JSON reply to adding a product to the cart or updating it, and reports through
 * CartDelegate. The action string chooses onProductUpdated or onProductAdded, and any other action
 * gets no callback. handleStatus runs the base class's handling, then branches on position as an
 * HTTP status: 200, 201, 400, 404 and 500 go on to handleResponse, 403 gets no callback, and other
 * codes report at once. handleResponse copies a 200 or 201 body onto the product, and a
 * JSONException along the way becomes notifyFailure.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;
import android.text.Spanned;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on the Product given to the constructor: its fields are overwritten from the reply and the
 * same object is handed back to the delegate.
 */
public class AddUpdateProductResponseParser extends MainJSONParser {
    private CartDelegate delegate;
    private Product product;
    /**
     * Compared against WSConstants.UPDATE_PRODUCT and ADD_PRODUCT with equals, so it must not be
     * null.
     */
    private String action;

    public AddUpdateProductResponseParser(CartDelegate delegate, Product product, String action) {
        super(delegate);
        this.delegate = delegate;
        this.action = action;
        this.product = product;
    }

    @Override
    public void handleStatus(HttpResponse response) throws IOException {
        super.handleStatus(response);

        // For 200, 201, 400, 404 and 500 the callback is made inside handleResponse, and 403 ends
        // with none.
        switch (position) {
            case 200:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 201:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;

            // Error statuses still go through handleResponse; after the base handleResponse has
            // run, its default branch passes errorMessage to the delegate.
            case 400:
            case 404:
            case 500:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 403:
                // no callback for 403
                break;
            // Unlisted statuses skip the body, and the delegate gets the product unchanged along
            // with whatever errorMessage the base class holds.
            default:
                if (action.equals(WSConstants.UPDATE_PRODUCT)) {
                    delegate.onProductUpdated(product, errorMessage, position);
                } else if (action.equals(WSConstants.ADD_PRODUCT)) {
                    delegate.onProductAdded(product, errorMessage, position);
                }
                break;
        }
    }

    @Override
    public void handleResponse(HttpResponse response) throws JSONException, IOException {
        super.handleResponse(response);
        // The 200 and 201 branches are the same. Both copy fields from the body onto the product
        // passed in, changing it in place, then report it with a null error. As the screens read
        // them, the current price goes to description, the regular price to unitOfMeasure, the
        // description to size and the size to productName.
        switch (position) {
            case 200: {
                // The entity content is read once into a string. An IOException from that read is
                // not caught here and propagates out of handleStatus.
                String json = readStream(response.getEntity().getContent());
                // The JSONObject constructor throws JSONException on a body that is not an object,
                // such as an array, and handleStatus turns that into notifyFailure.
                JSONObject jObj = new JSONObject(json);
                // Only Brand and Note also skip an explicit JSON null; every other key is copied
                // whenever it is present.
                if (jObj.has("Brand") && !jObj.isNull("Brand")) {
                    product.setBrand(jObj.getString("Brand"));
                }

                if (jObj.has("Sku")) {
                    product.setSku(jObj.getString("Sku"));
                }

                // Prices are stored as the strings getString returns, with no number parsing, so a
                // numeric 2.5 is stored as "2.5".
                if (jObj.has("CurrentPrice")) {
                    product.setCurrentPrice(jObj.getString("CurrentPrice"));
                }

                if (jObj.has("Description")) {
                    // Html.fromHtml strips markup and decodes entities, e.g. "Salt &amp; Pepper"
                    // becomes "Salt & Pepper".
                    Spanned htmlDesc = Html.fromHtml(jObj.getString("Description"));
                    product.setDescription(htmlDesc.toString());
                }

                // Id and ItemKey both set the product id. ItemKey runs later and wins, so
                // {"Id":"12","ItemKey":"A7"} leaves "A7".
                if (jObj.has("Id")) {
                    product.setProductId(jObj.getString("Id"));
                }

                if (jObj.has("InStock")) {
                    // parseBoolean is true only for "true", in any case, so "yes" or "1" marks the
                    // product unavailable.
                    product.setAvailable(Boolean.parseBoolean(jObj.getString("InStock")));
                }

                if (jObj.has("ItemKey")) {
                    product.setProductId(jObj.getString("ItemKey"));
                }

                if (jObj.has("ItemType")) {
                    product.setItemType(jObj.getString("ItemType"));
                }

                if (jObj.has("Name")) {
                    product.setName(jObj.getString("Name"));
                }

                if (jObj.has("Note") && !jObj.isNull("Note")) {
                    product.setNotes(jObj.getString("Note"));
                }

                if (jObj.has("RegularPrice")) {
                    product.setRegularPrice(jObj.getString("RegularPrice"));
                }

                if (jObj.has("Size")) {
                    product.setSize(jObj.getString("Size"));
                }

                // CurrentUnitPrice becomes pricePerUnit and LineTotal the line total, both kept as
                // the strings the server sent.
                if (jObj.has("CurrentUnitPrice")) {
                    product.setPricePerUnit(jObj.getString("CurrentUnitPrice"));
                }

                if (jObj.has("LineTotal")) {
                    product.setLineTotal(jObj.getString("LineTotal"));
                }

                if (jObj.has("ImageLinks")) {
                    // Builds a Rel-to-Uri map. Entries lacking either key are skipped, and a
                    // repeated Rel keeps its last Uri, so two "large" entries leave the second
                    // Uri.
                    JSONArray imageJAry = jObj.getJSONArray("ImageLinks");
                    HashMap<String, String> imageLinks = new HashMap<>();
                    for (int count = 0; count < imageJAry.length(); count++) {
                        JSONObject object = imageJAry.getJSONObject(count);
                        if (object.has("Rel") && object.has("Uri")) {
                            imageLinks.put(object.getString("Rel"), object.getString("Uri"));
                        }
                    }

                    // Image links are stored as the product's attributes.
                    product.setAttributes(imageLinks);
                }

                if (jObj.has("Links")) {

                    // Links are mapped the same way as ImageLinks and stored as the product's
                    // options.
                    JSONArray linkJAry = jObj.getJSONArray("Links");
                    HashMap<String, String> productLinks = new HashMap<>();
                    for (int count = 0; count < linkJAry.length(); count++) {
                        JSONObject linkObj = linkJAry.getJSONObject(count);
                        if (linkObj.has("Rel") && linkObj.has("Uri")) {
                            productLinks.put(linkObj.getString("Rel"), linkObj.getString("Uri"));
                        }
                    }

                    product.setOptions(productLinks);
                }

                if (jObj.has("Sizes")) {
                    JSONArray sizesJAry = jObj.getJSONArray("Sizes");
                    // LinkedHashMap keeps the server's order.
                    // [{"Size":"1L","ItemKey":"K1"},{"Size":"2L","ItemKey":"K2"}] becomes 1L→K1
                    // then 2L→K2, and a repeated Size keeps its first position with the last
                    // ItemKey.
                    LinkedHashMap<String, String> sizesList = new LinkedHashMap<>();

                    for (int count = 0; count < sizesJAry.length(); count++) {
                        JSONObject sizesObj = sizesJAry.getJSONObject(count);
                        if (sizesObj.has("Size") && sizesObj.has("ItemKey")) {
                            sizesList.put(sizesObj.getString("Size"), sizesObj.getString("ItemKey"));
                        }
                    }

                    // The variant map is keyed by size label, so the ItemKey for a given size is
                    // looked up by that label.
                    product.setVariants((Map) sizesList);
                }
                // Success is reported with a null error and the same product object that was
                // passed in, now updated.
                if (action.equals(WSConstants.UPDATE_PRODUCT)) {
                    delegate.onProductUpdated(product, null, position);
                } else if (action.equals(WSConstants.ADD_PRODUCT)) {
                    delegate.onProductAdded(product, null, position);
                }

                break;
            }
            // Same field mapping as the 200 branch, so a change to one needs the same change here.
            case 201: {
                String json = readStream(response.getEntity().getContent());
                JSONObject jObj = new JSONObject(json);

                if (jObj.has("Brand") && !jObj.isNull("Brand")) {
                    product.setBrand(jObj.getString("Brand"));
                }

                if (jObj.has("Sku")) {
                    product.setSku(jObj.getString("Sku"));
                }

                if (jObj.has("CurrentPrice")) {
                    product.setCurrentPrice(jObj.getString("CurrentPrice"));
                }

                if (jObj.has("Description")) {
                    Spanned htmlDesc = Html.fromHtml(jObj.getString("Description"));
                    product.setDescription(htmlDesc.toString());
                }

                if (jObj.has("Id")) {
                    product.setProductId(jObj.getString("Id"));
                }

                if (jObj.has("InStock")) {
                    product.setAvailable(Boolean.parseBoolean(jObj.getString("InStock")));
                }

                if (jObj.has("ItemKey")) {
                    product.setProductId(jObj.getString("ItemKey"));
                }

                if (jObj.has("ItemType")) {
                    product.setItemType(jObj.getString("ItemType"));
                }

                if (jObj.has("Name")) {
                    product.setName(jObj.getString("Name"));
                }

                if (jObj.has("Note") && !jObj.isNull("Note")) {
                    product.setNotes(jObj.getString("Note"));
                }

                if (jObj.has("RegularPrice")) {
                    product.setRegularPrice(jObj.getString("RegularPrice"));
                }

                if (jObj.has("Size")) {
                    product.setSize(jObj.getString("Size"));
                }

                if (jObj.has("CurrentUnitPrice")) {
                    product.setPricePerUnit(jObj.getString("CurrentUnitPrice"));
                }

                if (jObj.has("LineTotal")) {
                    product.setLineTotal(jObj.getString("LineTotal"));
                }

                if (jObj.has("ImageLinks")) {
                    JSONArray imageJAry = jObj.getJSONArray("ImageLinks");
                    HashMap<String, String> imageLinks = new HashMap<>();
                    for (int count = 0; count < imageJAry.length(); count++) {
                        JSONObject object = imageJAry.getJSONObject(count);
                        if (object.has("Rel") && object.has("Uri")) {
                            imageLinks.put(object.getString("Rel"), object.getString("Uri"));
                        }
                    }

                    product.setAttributes(imageLinks);
                }

                if (jObj.has("Links")) {
                    JSONArray linkJAry = jObj.getJSONArray("Links");
                    HashMap<String, String> productLinks = new HashMap<>();
                    for (int count = 0; count < linkJAry.length(); count++) {
                        JSONObject linkObj = linkJAry.getJSONObject(count);
                        if (linkObj.has("Rel") && linkObj.has("Uri")) {
                            productLinks.put(linkObj.getString("Rel"), linkObj.getString("Uri"));
                        }
                    }

                    product.setOptions(productLinks);
                }

                if (jObj.has("Sizes")) {
                    JSONArray sizesJAry = jObj.getJSONArray("Sizes");
                    LinkedHashMap<String, String> sizesList = new LinkedHashMap<>();

                    for (int count = 0; count < sizesJAry.length(); count++) {
                        JSONObject sizesObj = sizesJAry.getJSONObject(count);
                        if (sizesObj.has("Size") && sizesObj.has("ItemKey")) {
                            sizesList.put(sizesObj.getString("Size"), sizesObj.getString("ItemKey"));
                        }
                    }

                    product.setVariants((Map) sizesList);
                }
                if (action.equals(WSConstants.UPDATE_PRODUCT)) {
                    delegate.onProductUpdated(product, null, position);
                } else if (action.equals(WSConstants.ADD_PRODUCT)) {
                    delegate.onProductAdded(product, null, position);
                }

                break;
            }
            // Through handleStatus a 403 never reaches this method.
            case 403:
                // no callback for 403
                break;
            // Reached for 400, 404 and 500 from handleStatus; the product is passed unchanged with
            // errorMessage.
            default:
                if (action.equals(WSConstants.UPDATE_PRODUCT)) {
                    delegate.onProductUpdated(product, errorMessage, position);
                } else if (action.equals(WSConstants.ADD_PRODUCT)) {
                    delegate.onProductAdded(product, errorMessage, position);
                }
                break;
        }
    }

    /**
     * Called when the body fails to parse. Fields copied before the JSONException stay on the
     * product that is passed back.
     */
    @Override
    public void notifyFailure() {
        if (errorMessage == null) {//only if there is no errorMessage received
            if (action.equals(WSConstants.UPDATE_PRODUCT)) {
                delegate.onProductUpdated(product, errorMessage, position);
            } else if (action.equals(WSConstants.ADD_PRODUCT)) {
                delegate.onProductAdded(product, errorMessage, position);
            }
        }
    }
}
