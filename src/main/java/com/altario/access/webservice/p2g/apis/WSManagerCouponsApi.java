/*
 * Builds requests to the coupons web service and passes each outcome to a WSCompletionHandler.
 * Every method builds its URL from the configured CouponsServiceURL and the retailer ChainID.
 * Where a method needs the user, it adds the UserFSN value, read from the app preferences that the
 * singleton captures once in its constructor. Requests go out through VolleyWebServiceManager with
 * headers built around the CouponsApiKey. Each callback reports either a result with a null error,
 * or a null result with an error message converted from the VolleyError.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.CouponsListParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Map;

public class WSManagerCouponsApi {
	
	/**
	 * Created lazily by getInstance and then reused, so the preferences reference is fetched only
	 * once for the life of the process.
	 */
	private static WSManagerCouponsApi instance;
	private final SharedPreferences preferences;
	
	private WSManagerCouponsApi() {
		preferences = DataUtils.getAppPreferences();
	}
	
	public static WSManagerCouponsApi getInstance() {
		if (instance == null) {
			instance = new WSManagerCouponsApi();
		}
			
		return instance;
	}
	
	/**
	 * Lists coupons. Whether the user is logged in decides if the request is tied to a user, and
	 * menuType decides both the filter and the request tag.
	 */
	public void fetchCoupons(final WSCompletionHandler handler, boolean isLoggedIn, MenuEnum menuType) {	
		
		StringBuilder sbCouponsUrl = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CouponsServiceURL"));
		sbCouponsUrl.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
		
		// The user-specific "/fsn/<UserFSN>" path segment is added only for logged-in callers, so
		// anonymous requests stop at the chain ID.
		if (isLoggedIn) {
			sbCouponsUrl.append("/fsn/").append(preferences.getString("UserFSN", ""));
		}
		
		// Only COUPONS_ITEM asks for every coupon, and any other menu type asks for available
		// ones. For example, a logged-in COUPONS_ITEM call yields base + chainID + "/fsn/" + fsn +
		// "?filterBy=all&target=all".
		if (menuType == MenuEnum.COUPONS_ITEM)
			sbCouponsUrl.append("?filterBy=all").append("&target=all");
		else
			sbCouponsUrl.append("?filterBy=available").append("&target=all");
		
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CouponsApiKey"), null, null);
		VolleyStringRequest request = 
				new VolleyStringRequest(
						Request.Method.GET, 
						sbCouponsUrl.toString(), 
						null, 
						headers, 
						new Response.Listener<String>() {

						    @Override
						    public void onResponse(String response) {
								
								// A blank body is reported as an empty list rather than null. A
								// null result therefore only ever comes with an error from the
								// error listener.
								if (DataUtils.isBlank(response)) {
									handler.onComplete(new ArrayList<Coupon>(), null);
								} else {
									handler.onComplete(CouponsListParser.parseCoupons(response), null);
								}
						    }
						}, 
						new Response.ErrorListener() {

						    @Override
						    public void onErrorResponse(VolleyError error) {
							handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
						    }
						});
		
		// The tag follows the same menuType test as the filter, so each tag matches the kind of
		// list requested.
		if (menuType == MenuEnum.COUPONS_ITEM)
			request.setTag(WebServiceRequestEnum.GET_COUPONS_LIST);
		else 
			request.setTag(WebServiceRequestEnum.GET_MY_MIXX_COUPONS_LIST);
		
		VolleyWebServiceManager.getInstance().sendRequest(request);	
	}
	
	/**
	 * Asks for the value of the user's on-card coupons. Unlike fetchCoupons, it always includes
	 * the FSN segment and uses the "/value" path with filterBy=oncard.
	 */
	public void fetchCouponsTotal(final WSCompletionHandler handler) {
		
		StringBuilder sbCouponsUrl = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CouponsServiceURL"));
		sbCouponsUrl.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
		sbCouponsUrl.append("/fsn/").append(preferences.getString("UserFSN", ""));
		sbCouponsUrl.append("/value?filterBy=oncard").append("&target=all");
		
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CouponsApiKey"), null, null);
		
		VolleyStringRequest request = 
				new VolleyStringRequest(
						Request.Method.GET, 
						sbCouponsUrl.toString(), 
						null, 
						headers, 
						new Response.Listener<String>() {

						    @Override
						    public void onResponse(String response) {
								// The raw body goes straight to
								// CouponsListParser.getValueFormatted, and its return value
								// becomes the handler's result.
								handler.onComplete(CouponsListParser.getValueFormatted(response), null);
						    }
						}, 
						new Response.ErrorListener() {

						    @Override
						    public void onErrorResponse(VolleyError error) {
							handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
						    }
						});
				
		request.setTag(WebServiceRequestEnum.GET_COUPONS_LIST_TOTAL);
		VolleyWebServiceManager.getInstance().sendRequest(request);
	}
	
	public void putCouponToLoyaltyCard(final WSCompletionHandler handler, Coupon coupon) {
				
		StringBuilder sbCouponsUrl = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CouponsServiceURL"));
		// This URL joins chain ID and UserFSN with a plain "/" and has no "/fsn/" segment, unlike
		// the fetch URLs.
		sbCouponsUrl.append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/").append(preferences.getString("UserFSN", ""));
		
		String couponId = coupon.getLocalId();
		
		// An XML body naming the single coupon by its local id. The id is inserted as-is between
		// the CouponId tags.
		String payload = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
								"<Coupons>" + 
									"<Coupon>" +
										"<CouponId>"+ couponId +"</CouponId>" +
									"</Coupon>" +
								"</Coupons>";
		
		// The third argument to buildHeaders carries the XML content type, which is set again on
		// the request itself below.
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CouponsApiKey"), null, "text/xml");
		VolleyStringRequest request = 
				new VolleyStringRequest(
						Request.Method.PUT, 
						sbCouponsUrl.toString(), 
						payload, 
						headers, 
						new Response.Listener<String>() {

						    @Override
						    public void onResponse(String response) {
								handler.onComplete(response, null);
						    }
						}, 
						new Response.ErrorListener() {

						    @Override
						    public void onErrorResponse(VolleyError error) {
							handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
						    }
						});
				
		request.setContentType("text/xml");
		request.setTag(WebServiceRequestEnum.PUT_COUPON_TO_LOYALTY_CARD);
		VolleyWebServiceManager.getInstance().sendRequest(request);
	}

}
