/*
 * Reports the result of emptying the cart to a CartDelegate through onCartError, passing the
 * parsed error message, if any, and the HTTP status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class EmptyCartResponseParser extends MainJSONParser
{
	private CartDelegate cartDelegate;

	public EmptyCartResponseParser(CartDelegate cartDelegate)
	{
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException
	{
		super.handleStatus(response);

		switch (position)
		{
			// Switch labels match by value, so this default, though written first, runs for every
			// status not listed below, success codes included, with a null message.
			default:
				cartDelegate.onCartError(null, position);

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

			// handled by the authentication delegate
			case HttpStatus.SC_FORBIDDEN:

				break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException
	{
		super.handleResponse(response);

		switch (position)
		{

			// handled by the authentication delegate
			case HttpStatus.SC_FORBIDDEN:

				break;
				
			default:
				// The base class filled errorMessage for 400, 404 and 500. It may still be null if
				// the body had no Text.
				cartDelegate.onCartError(errorMessage, position);

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		cartDelegate.onCartError(null, position);
	}
}
