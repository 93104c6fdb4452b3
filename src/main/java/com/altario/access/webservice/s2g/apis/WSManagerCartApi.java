/*
 * Issues the cart web-service calls: reading the cart, its summary, substitutions and comments,
 * and adding, updating, deleting or clearing items. Each method wraps a response parser in a
 * WSHandler and passes it with the request to WebServiceManager. The parser then reports the
 * outcome to the CartDelegate, so no method returns a result. Request bodies are JSON text built
 * by concatenation, with free text escaped through JSONObject.quote. Product operations take an
 * Object array whose slot 0 is passed first to WebServiceManager, slot 1 holds the Product and
 * slot 2 the quantity.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CartDelegate;
import com.altario.access.webservice.s2g.handlers.AddUpdateProductResponseParser;
import com.altario.access.webservice.s2g.handlers.CartCommentsParser;
import com.altario.access.webservice.s2g.handlers.CartParser;
import com.altario.access.webservice.s2g.handlers.CartSubstitutionsParser;
import com.altario.access.webservice.s2g.handlers.CartSummaryParser;
import com.altario.access.webservice.s2g.handlers.DeleteProductResponseParser;
import com.altario.access.webservice.s2g.handlers.EmptyCartResponseParser;
import com.altario.access.webservice.s2g.handlers.PutCartCommentsParser;
import com.altario.access.webservice.s2g.handlers.PutCartSubstitutionsParser;
import com.altario.util.DataUtils;

import org.json.JSONObject;

public class WSManagerCartApi {
  private static WSManagerCartApi instance;

  public static WSManagerCartApi getInstance() {
    if (instance == null) {
      instance = new WSManagerCartApi();
    }
    return instance;
  }

  public void fetchCart(CartDelegate delegate, String url, String apiKey, String apiVersion, Boolean update) {
    WSHandler handler = new WSHandler(new CartParser(delegate, update));
    WebServiceManager.getInstance().get(url, apiKey, apiVersion, handler);
  }

  public void fetchCartSummary(CartDelegate delegate, String url, String apiKey, String apiVersion, Boolean update) {
    WSHandler handler = new WSHandler(new CartSummaryParser(delegate, update));
    WebServiceManager.getInstance().get(url, apiKey, apiVersion, handler);
  }

  /**
   * data[2] is written unquoted, so its toString must be valid JSON number text; quantity 3 for
   * item type product with key 42 gives
   * {"ItemType":"product","ItemKey":"42","Quantity":3,"Notes":""}.
   */
  public void addProduct(CartDelegate delegate, Object[] data, String url, String key, String value) {
    Product product = (Product) data[1];

    // The blank notes are replaced on the Product itself, which is also handed to the response
    // parser, so the caller's object sees the change.
    if (DataUtils.isBlank(product.getNotes())) {
      product.setNotes("");
    }

    StringBuilder sb = new StringBuilder();
    sb.append("{");

    // Only user-defined items carry Name and Size, and Size is filled from the product's
    // description.
    if (product.getItemType().equals("userdefined")) {
      sb.append("\"Name\":");
      sb.append(JSONObject.quote(product.getName())).append(",");

      sb.append("\"Size\":");
      sb.append(JSONObject.quote(product.getDescription())).append(",");
    }

    sb.append("\"ItemType\":");
    sb.append("\"").append(product.getItemType()).append("\",");

    sb.append("\"ItemKey\":");
    sb.append("\"").append(product.getProductId()).append("\",");

    sb.append("\"Quantity\":");
    sb.append(data[2].toString()).append(",");

    sb.append("\"Notes\":");
    sb.append(JSONObject.quote(product.getNotes()));

    sb.append("}");

    WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(delegate, product, WSConstants.ADD_PRODUCT));
    WebServiceManager.getInstance().post(data[0].toString(), url, key, value, sb.toString(), handler, false);
  }

  public void updateProduct(CartDelegate delegate, Object[] data, String url, String key, String value) {
    Product product = (Product) data[1];

    if (DataUtils.isBlank(product.getNotes())) {
      product.setNotes("");
    }

    StringBuilder sb = new StringBuilder();
    sb.append("{");

    sb.append("\"Quantity\":").append(data[2].toString()).append(",");
    // The update body names this field Note, while addProduct sends Notes.
    sb.append("\"Note\":");
    sb.append(JSONObject.quote(product.getNotes()));

    sb.append("}");

    WSHandler handler = new WSHandler(new AddUpdateProductResponseParser(delegate, product, WSConstants.UPDATE_PRODUCT));
    WebServiceManager.getInstance().put(data[0].toString(), url, key, value, sb.toString(), handler);
  }

  public void deleteProduct(CartDelegate delegate, Object[] data, String url) {
    // Only data[0] and data[1] are read; no quantity is needed to delete.
    Product product = (Product) data[1];

    WSHandler handler = new WSHandler(new DeleteProductResponseParser(delegate, product));
    WebServiceManager.getInstance().delete(data[0].toString(), url, null, handler);
  }

  public void emptyCart(CartDelegate delegate, String url, String apiKey) {
    WSHandler handler = new WSHandler(new EmptyCartResponseParser(delegate));
    WebServiceManager.getInstance().delete(url, apiKey, null, handler);
  }

  public void fetchCartSubstitutions(CartDelegate delegate, String url, String apiKey, String apiVersion) {
    WSHandler handler = new WSHandler(new CartSubstitutionsParser(delegate));
    WebServiceManager.getInstance().get(url, apiKey, apiVersion, handler);
  }

  public void putCartSubstitutions(CartDelegate delegate, String url, CartSubstitutions substitutions, String apiKey, String apiVersion) {
    boolean select = substitutions.isEnabled();
    WSHandler handler = new WSHandler(new PutCartSubstitutionsParser(delegate));
    // A Java boolean concatenates as the JSON literal true or false, giving e.g.
    // {"AllowsSubstitutions":true}.
    String payload = "{\"AllowsSubstitutions\":" + select + "}";
    WebServiceManager.getInstance().put(url, apiKey, null, apiVersion, payload, handler);
  }

  public void fetchCartComments(CartDelegate delegate, String url, String apiKey, String apiVersion) {
    WSHandler handler = new WSHandler(new CartCommentsParser(delegate));
    WebServiceManager.getInstance().get(url, apiKey, apiVersion, handler);
  }

  public void putCartComments(CartDelegate delegate, String url, Object[] data, String apiKey, String apiVersion) {
    // data[0] must be a String; any other type fails this cast with a ClassCastException.
    String comments = (String) data[0];

    WSHandler handler = new WSHandler(new PutCartCommentsParser(delegate));
    // quote escapes the text, so the comment say "hi" is sent as {"Comments":"say \"hi\""}.
    String payload = "{\"Comments\":" + JSONObject.quote(comments) + "}";
    WebServiceManager.getInstance().put(url, apiKey, null, apiVersion, payload, handler);

  }
}
