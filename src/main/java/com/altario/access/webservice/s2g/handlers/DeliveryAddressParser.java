/*
 * Reports the result of setting the delivery address to a CheckoutDelegate through
 * onDeliveryAddressSet, which gets an optional error message and the HTTP status. On 200 the body
 * is never read. On 400, 404 and 500 the base class parses the body into errorMessage before it is
 * passed on.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class DeliveryAddressParser extends MainJSONParser
{
	private CheckoutDelegate CheckoutDelegate;

	public DeliveryAddressParser(CheckoutDelegate CheckoutDelegate)
	{
		super(CheckoutDelegate);
		this.CheckoutDelegate = CheckoutDelegate;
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
				// Statuses not listed above reach the delegate as onDeliveryAddressSet(null,
				// code), the same shape as a 200, so only the code differs.
				CheckoutDelegate.onDeliveryAddressSet(null, position);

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

				CheckoutDelegate.onDeliveryAddressSet(null, position);
				
				break;

			default:
				
				if(position !=  HttpStatus.SC_FORBIDDEN){
					CheckoutDelegate.onDeliveryAddressSet(errorMessage, position);
				}
				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		// Runs when the error body fails to parse. It reports a null message, and the status is
		// still in position.
		CheckoutDelegate.onDeliveryAddressSet(null, position);
	}
}
