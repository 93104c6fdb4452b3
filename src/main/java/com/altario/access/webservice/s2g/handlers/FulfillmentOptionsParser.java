/*
 * Reads the fulfillment options from a 200 reply as a map from link Rel to Uri and hands it to a
 * CheckoutDelegate. The base class stores the status and parses error bodies for 400, 404 and 500.
 * 403 goes only to the authentication delegate.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentOptionsParser extends MainJSONParser
{
	private CheckoutDelegate checkoutDelegate;

	public FulfillmentOptionsParser(CheckoutDelegate checkoutDelegate)
	{
		super(checkoutDelegate);
		this.checkoutDelegate = checkoutDelegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException
	{
		super.handleStatus(response);
		
		switch (position)
		{
			case HttpStatus.SC_OK:
				
				try
				{
					handleResponse(response);

				}
				catch (JSONException e)
				{
					notifyFailure();
					e.printStackTrace();
				}

				break;

			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				try
				{
					handleResponse(response);
				}
				catch (JSONException e)
				{
					notifyFailure();
					e.printStackTrace();
				}

				break;
				
			case HttpStatus.SC_FORBIDDEN:
				
				break;

			default:
				// In this branch position is never 200, because 200 has its own case, so the
				// delegate receives the raw status.
				checkoutDelegate.onFulfillmentOptionsLoaded(null, null, position == HttpStatus.SC_OK ? -1 : position);

				break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException
	{
		super.handleResponse(response);

		switch (position)
		{
			case HttpStatus.SC_OK:

				try
				{
					JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
					if (json.has("Links") && !json.isNull("Links"))
					{
						JSONArray links = json.getJSONArray("Links");
						
						HashMap<String, String> map = new HashMap<String, String>();
						for(int i = 0; i < links.length(); i++) 
						{
							JSONObject link = links.getJSONObject(i);
							// Links lacking Rel or Uri are skipped. If two links share a Rel, the
							// later Uri replaces the earlier one.
							if (link.has("Rel") && link.has("Uri")) 
							{
								map.put(link.getString("Rel"), link.getString("Uri"));
							}
						}
						// The base class does not set errorMessage on 200, so it is passed as is:
						// null unless an earlier call on this parser set it.
						checkoutDelegate.onFulfillmentOptionsLoaded(map, errorMessage, position);
					}
					else
					{
						// No Links is read like an empty Links array: no options.
						checkoutDelegate.onFulfillmentOptionsLoaded(new HashMap<String, String>(), errorMessage, position);
					}
				}
				catch (JSONException e)
				{
					notifyFailure();
					e.printStackTrace();
				}

				break;
			default:
				
				if(position !=  HttpStatus.SC_FORBIDDEN){
					checkoutDelegate.onFulfillmentOptionsLoaded(null, errorMessage, position);
				}
				

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		// A 200 body that fails to parse is reported with status -1 rather than 200. A 400 whose
		// error body fails to parse is still reported as 400.
		checkoutDelegate.onFulfillmentOptionsLoaded(null, null, position == HttpStatus.SC_OK ? -1 : position);
	}
}
