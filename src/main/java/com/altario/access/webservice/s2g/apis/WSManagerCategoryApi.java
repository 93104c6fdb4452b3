/*
 * Fetches categories through a lazily created singleton: fetchCategories wraps a CategoriesParser
 * in a WSHandler and issues a GET through WebServiceManager, and the parser reports the result to
 * the CategoryDelegate.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;
import com.altario.access.webservice.s2g.handlers.CategoriesParser;

public class WSManagerCategoryApi {
  private static WSManagerCategoryApi instance;

  private WSManagerCategoryApi() {}

  public static WSManagerCategoryApi getInstance() {
    if (instance == null) {
      instance = new WSManagerCategoryApi();
    }
    return instance;
  }

  public void fetchCategories(CategoryDelegate delegate, String url, String key, String value) {
    WSHandler handler = new WSHandler(new CategoriesParser(delegate));
    WebServiceManager.getInstance().get(url, key, value, handler);
  }
}
