/*
 * Requests a user's receipts and one receipt's details, and asks the receipts service to email a
 * receipt, passing results or errors to a WSCompletionHandler. All three calls put an
 * authorization token from DataUtils into their headers. User values such as UserGuid and
 * UserEmail come from app preferences that the singleton captures once when it is created.
 * ReceiptParser and ReceiptDetailsParser turn the JSON responses into results. A JSONException
 * while parsing is reported as an empty ErrorMessage instead of propagating. fetchReceiptDetails
 * and emailReceipt send to a URL supplied by the caller rather than building one.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.ReceiptDetailsParser;
import com.altario.access.webservice.p2g.handlers.ReceiptParser;
import com.altario.util.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WSManagerReceiptsApi {
	
	private static WSManagerReceiptsApi instance;
	private final SharedPreferences preferences;
	
	private WSManagerReceiptsApi() {
		this.preferences = DataUtils.getAppPreferences();
	}
	
	public static WSManagerReceiptsApi getInstance() {
		if (instance == null) {
			instance = new WSManagerReceiptsApi();
		}
			
		return instance;
	}
	
	/**
	 * Lists receipts, or reads savings, depending on contentTypeHeader. The optional facets
	 * override the default filter and sort only when they are present and selected.
	 */
	public void fetchReceipts(final WSCompletionHandler handler, Facet sortFacet, Facet filterFacet, final String contentTypeHeader) {	
		
		String userGUID = preferences.getString("UserGuid", "");
		String chainID = ConfigurationManager.getInstance().getRetailerProperty("ChainID");
		
		String receiptsUrl = ConfigurationManager.getInstance().getAppProperty("ReceiptsServiceURL");
		StringBuilder sbReceiptsUrl = new StringBuilder(receiptsUrl);
		// For example, with chain "12" and user guid "g" the path becomes base +
		// "chain/12/userId/g/receipts?".
		sbReceiptsUrl.append("chain/").append(chainID).append("/userId/").append(userGUID).append("/receipts?");
		// fetch every receipt in a single page
		sbReceiptsUrl.append("take=32767&skip=0");
		
		// A null or unselected facet falls back to "days_all" for the filter and "date_desc" for
		// the sort. The query always carries both parameters.
		if (filterFacet != null && filterFacet.isSelected()) {
			sbReceiptsUrl.append("&filter=").append(filterFacet.getLabel());
		} else {
			sbReceiptsUrl.append("&filter=").append("days_all");
		}
		
		if (sortFacet != null && sortFacet.isSelected()) {
			sbReceiptsUrl.append("&sort=").append(sortFacet.getLabel());
		} else {
			sbReceiptsUrl.append("&sort=").append("date_desc");
		}
		
		// The error handler is created before the request because it is passed into the request's
		// constructor. It is then linked back to the request through setRequest once the request
		// exists.
		VolleyErrorHandler errorHandler = new VolleyErrorHandler() {
			@Override
			public void handleError(VolleyError error) {
				handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
			}
		};
		
		// contentTypeHeader fills the second header slot and later selects the parser. The format
		// requested and the parser used therefore stay tied to the same value.
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"), contentTypeHeader, null);
		VolleyJsonObjectRequest request = 
				new VolleyJsonObjectRequest(
						Request.Method.GET, 
						sbReceiptsUrl.toString(), 
						headers, 
						null,
						new Response.Listener<JSONObject>() {
						    @Override
						    public void onResponse(JSONObject response) {							
								ReceiptParser parser = new ReceiptParser();								
								try {
									// Only the exact receipts media type yields a parsed receipt
									// list. Any other value is treated as a savings request and
									// parsed with readSavingsFormatted.
									if (contentTypeHeader.equals("application/vnd.altario.receipts+json")) {										
										handler.onComplete(parser.parseReceipts(response), null);										
									} else {
										handler.onComplete(parser.readSavingsFormatted(response), null);
									}
								} catch (JSONException ex) {
									ex.printStackTrace();
									// A parse failure still completes the handler, with a null
									// result and a blank ErrorMessage, so callers are always
									// called back.
									handler.onComplete(null, new ErrorMessage());
								}
						    }
						}, errorHandler);
		
		// Done after construction because the request reference did not exist when the handler was
		// built. It is held weakly, so the handler does not keep the request reachable.
		errorHandler.setRequest(new WeakReference<Request>(request));
		request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
		VolleyWebServiceManager.getInstance().sendRequest(request);	
	}
	
	/**
	 * Loads one receipt's details from the given URL. The existing Receipt is passed to
	 * parseDetails together with the response.
	 */
	public void fetchReceiptDetails(final WSCompletionHandler handler, String url, final Receipt receipt) {
				
		String detailsUrl = url;		
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.receipt+json", null);
		VolleyJsonObjectRequest request = 
				new VolleyJsonObjectRequest(
						Request.Method.GET,
						detailsUrl,
						headers, 
						null,		
						new Response.Listener<JSONObject>() {
						    @Override
						    public void onResponse(JSONObject response) {							
								ReceiptDetailsParser parser = new ReceiptDetailsParser();
								try {
									handler.onComplete(parser.parseDetails(response, receipt), null);
								} catch (JSONException ex) {
									ex.printStackTrace();
									handler.onComplete(null, new ErrorMessage());
								}
						    }
						}, 
						new Response.ErrorListener() {

						    @Override
						    public void onErrorResponse(VolleyError error) {
							handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
						    }
						});
				
		// This call reuses the GET_RECEIPTS tag, as do fetchReceipts and emailReceipt, so anything
		// keyed on the tag sees all three as the same kind.
		request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
		VolleyWebServiceManager.getInstance().sendRequest(request);
	}
	
	public void emailReceipt(final WSCompletionHandler handler, String url, String emailTo) {
				
		String emailFrom = preferences.getString("UserEmail", "");		
		// JSONObject.quote wraps each address as a JSON string literal and escapes quotes and
		// control characters, so the hand-built body stays valid JSON.
		String payload = "{" +
				  "\"EmailAddressFrom\": " + JSONObject.quote(emailFrom) + "," +		  
				  "\"EmailAddressTo\": " + JSONObject.quote(emailTo) +
				"}";
		
		// The vendor email-request media type goes in the third header slot and is also set on the
		// request with setContentType below.
		Map<String, String> headers = VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"), null, "application/vnd.examplevendor.receipt-email-request+json");
		VolleyStringRequest request = 
				new VolleyStringRequest(
						Request.Method.POST, 
						url, 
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
				
		request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
		request.setContentType("application/vnd.examplevendor.receipt-email-request+json");
		VolleyWebServiceManager.getInstance().sendRequest(request);
	}

}
