/*
 * Reports the outcome of removing a product from the cart to a CartDelegate, and each call names
 * the product given to the constructor. Status 400, 404 and 500 go through handleResponse so the
 * base class can parse the error body into errorMessage. 403 is left to the authentication
 * delegate.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class DeleteProductResponseParser extends MainJSONParser
{
	private CartDelegate cartDelegate;
	private Product product;

	public DeleteProductResponseParser(CartDelegate cartDelegate,
			Product product)
	{
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
		this.product = product;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException
	{
		super.handleStatus(response);

		switch (position)
		{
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

			default:
				// There is no success branch. Every other status, 2xx included, goes to
				// onProductFailed with a null message, so the delegate tells the cases apart by
				// the code.
				cartDelegate.onProductFailed(product, null, position);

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
				cartDelegate.onProductFailed(product, errorMessage, position);

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		cartDelegate.onProductFailed(product, null, position);
	}
}
