/*
 * Builds a Fulfillment from a 200 reply and hands it to a CheckoutDelegate through
 * onFulfillmentLoaded; the Fulfillment holds a plain-text message and the district options.
 * handleStatus sets the status through the base class and sends 200 and the 400/404/500 error
 * codes to handleResponse. 403 is reported only to the authentication delegate. Any parse error
 * ends in notifyFailure, which passes null for both the fulfillment and the message.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentParser extends MainJSONParser
{
	private CheckoutDelegate checkoutDelegate;

	public FulfillmentParser(CheckoutDelegate checkoutDelegate)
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
				// Other statuses, such as 201 or 204, reach the delegate with no fulfillment, no
				// message and the raw code.
				checkoutDelegate.onFulfillmentLoaded(null, null, position);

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
					Fulfillment fulfillment = new Fulfillment();
					if (json.has("FulfillmentMessage"))
					{
						String fulfillmentMessage = json.getString("FulfillmentMessage");
						// Html.fromHtml turns the HTML into styled text and toString drops the
						// markup, so "<b>Free</b> delivery" becomes "Free delivery".
						fulfillment.setMessage(Html.fromHtml(fulfillmentMessage).toString());
					}
					if (json.has("FulfillmentMessageHtml"))
					{
						String fulfillmentMessageHTML = json.getString("FulfillmentMessageHtml");
						// This runs after FulfillmentMessage, so when both keys are present this
						// one wins.
						fulfillment.setMessage(Html.fromHtml(fulfillmentMessageHTML).toString());
					}
					// When Options is missing or null, the districts list is left unset rather
					// than set to an empty list.
					if (json.has("Options") && !json.isNull("Options"))
					{
						JSONArray districts = json.getJSONArray("Options");
						ArrayList<DistrictOption> districtsList = new ArrayList<DistrictOption>();
						for (int i = 0; i < districts.length(); i++)
						{
							JSONObject district = (JSONObject) districts.get(i);
							DistrictOption option = new DistrictOption();
							if (district.has("Name"))
							{
								option.setName(district.getString("Name"));
							}
							if (district.has("DatesAvailableUri"))
							{
								// The dates-available URI is stored as the option's dates URI. An option
								// missing Name or this URI is still added.
								option.setDatesUri(district.getString("DatesAvailableUri"));
							}
							districtsList.add(option);
						}
						fulfillment.setDistricts(districtsList);
					}
					checkoutDelegate.onFulfillmentLoaded(fulfillment, null, position);
				}
				catch (JSONException e)
				{
					notifyFailure();
					
					e.printStackTrace();
				}

				break;
			default:
				
				if(position !=  HttpStatus.SC_FORBIDDEN){
					// On 400, 404 or 500 the fulfillment is null. The message is whatever the base
					// class parsed from the error body, which may itself be null.
					checkoutDelegate.onFulfillmentLoaded(null, errorMessage, position);
				}

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		checkoutDelegate.onFulfillmentLoaded(null, null, position);
	}
}
