/*
 * Loads the selectable time slots for a fulfillment date from a 200 reply and hands them to a
 * CheckoutDelegate. handleStatus sets the status through the base class and routes 200 and the
 * 400/404/500 error codes to handleResponse. handleResponse turns each AvailableTimes entry into a
 * FulfillmentTime appended to the fulfillmentTimes field. Error statuses pass that same list with
 * errorMessage, while a parse failure passes null for both.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentTimesParser extends MainJSONParser
{
	private CheckoutDelegate checkoutDelegate;
	/**
	 * Filled only by appending and never cleared here, so a second call on one parser reports the
	 * earlier slots as well.
	 */
	private ArrayList<FulfillmentTime> fulfillmentTimes;

	public FulfillmentTimesParser(CheckoutDelegate checkoutDelegate)
	{
		super(checkoutDelegate);
		this.checkoutDelegate = checkoutDelegate;
		this.fulfillmentTimes = new ArrayList<FulfillmentTime>();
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
				checkoutDelegate.onFulfillmentTimesLoaded(null, null, position);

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
					if (json.has("AvailableTimes") && !json.isNull("AvailableTimes"))
					{
						JSONArray times = json.getJSONArray("AvailableTimes");
						for (int i = 0; i < times.length(); i++)
						{
							FulfillmentTime t = new FulfillmentTime();
							JSONObject time = times.getJSONObject(i);
							// Start, end and expiry times all use the pattern
							// yyyy-MM-dd'T'kk:mm:ss. A missing key leaves that time unset, but the
							// slot is still added.
							if (time.has("StartTime"))
							{
								String startTime = time.getString("StartTime");
								t.setStartTime(DateFormatUtils.parseDate(startTime, "yyyy-MM-dd'T'kk:mm:ss"));
							}
							if (time.has("EndTime"))
							{
								String endTime = time.getString("EndTime");
								t.setEndTime(DateFormatUtils.parseDate(endTime, "yyyy-MM-dd'T'kk:mm:ss"));
							}
							if (time.has("ExpiresTime"))
							{
								String cutOffTime = time.getString("ExpiresTime");
								t.setCutoffTime(DateFormatUtils.parseDate(cutOffTime, "yyyy-MM-dd'T'kk:mm:ss"));
							}
							if (time.has("TimeslotId"))
							{
								// TimeslotId is read as a string and parsed to a long, so "42"
								// becomes 42L.
								long slotId = Long.parseLong(time.getString("TimeslotId"));
								t.setSlotId(slotId);
							}
							if (time.has("FulfillmentType"))
							{
								String rawfulfillmentType =  time.getString("FulfillmentType");
								// FulfillmentType is kept unchanged.
								t.setFulfillmentType(rawfulfillmentType);
							}
							fulfillmentTimes.add(t);
						}
					}
					// A missing or null AvailableTimes still reports success with the list as it
					// stands, which is empty on a first call.
					checkoutDelegate.onFulfillmentTimesLoaded(fulfillmentTimes, null, position);
				}
				catch (JSONException e)
				{
					notifyFailure();
					
					e.printStackTrace();
				}

				break;
			default:
				
				if(position !=  HttpStatus.SC_FORBIDDEN){
					// On 400, 404 or 500 this passes the list field, not null, together with the
					// error parsed by the base class.
					checkoutDelegate.onFulfillmentTimesLoaded(fulfillmentTimes, errorMessage, position);
				}

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		checkoutDelegate.onFulfillmentTimesLoaded(null, null, position);
	}
}
