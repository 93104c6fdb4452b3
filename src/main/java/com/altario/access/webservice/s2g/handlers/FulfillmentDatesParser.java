/*
 * Loads the available fulfillment dates from a 200 reply and hands them to a CheckoutDelegate.
 * handleStatus stores the status through the base class and routes 200 and the 400/404/500 error
 * codes to handleResponse, which builds a FulfillmentDate from each AvailableDates entry. The
 * results collect in the fulfillmentDates field, which is also passed on the error path.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentDatesParser extends MainJSONParser
{
	private CheckoutDelegate checkoutDelegate;
	/**
	 * Created once in the constructor and only appended to here, so entries from an earlier call
	 * on the same parser remain in it.
	 */
	private ArrayList<FulfillmentDate> fulfillmentDates;

	public FulfillmentDatesParser(CheckoutDelegate checkoutDelegate)
	{
		super(checkoutDelegate);
		this.checkoutDelegate = checkoutDelegate;
		this.fulfillmentDates = new ArrayList<FulfillmentDate>();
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
				checkoutDelegate.onFulfillmentDatesLoaded(null, null, position);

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
					// A missing or null AvailableDates still reports success with whatever the
					// list holds, which is empty on a first call.
					if (json.has("AvailableDates") && !json.isNull("AvailableDates"))
					{
						JSONArray dates = json.getJSONArray("AvailableDates");
						for (int i = 0; i < dates.length(); i++)
						{
							JSONObject date = dates.getJSONObject(i);
							FulfillmentDate d = new FulfillmentDate();
							if (date.has("Date"))
							{
								String fulfillmentDate = date.getString("Date");
								// The Date string is parsed through parseDateWithOffset with the
								// pattern yyyy-MM-dd'T'HH:mm:ss. An entry without Date is still
								// added, with no date set.
								d.setDate(DateFormatUtils.parseDateWithOffset(fulfillmentDate, "yyyy-MM-dd'T'HH:mm:ss"));
							}
							if (date.has("TimesAvailableUri"))
							{
								String timesAvailable = date.getString("TimesAvailableUri");
								// The times URI is stored as the date's times URI.
								d.setTimesUri(timesAvailable);
							}
							fulfillmentDates.add(d);
						}
					}
					checkoutDelegate.onFulfillmentDatesLoaded(fulfillmentDates, null, position);
				}
				catch (JSONException e)
				{
					notifyFailure();
					
					e.printStackTrace();
				}

				break;
			
			default:
				if(position !=  HttpStatus.SC_FORBIDDEN){
					// On 400, 404 or 500 the delegate gets the current list, not null, together
					// with the errorMessage parsed by the base class.
					checkoutDelegate.onFulfillmentDatesLoaded(fulfillmentDates, errorMessage, position);
				}
				

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		// Unlike the error-status path, a parse failure passes a null list.
		checkoutDelegate.onFulfillmentDatesLoaded(null, null, position);
	}
}
