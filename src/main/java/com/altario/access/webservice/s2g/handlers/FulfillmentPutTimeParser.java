/*
 * Handles the reply to setting a fulfillment time slot and reports it to a CheckoutDelegate as an
 * optional ErrorMessage plus the HTTP status. Both 200 and 409 bodies are scanned for
 * shopping-rule messages. One of these is chosen and stored in the inherited errorMessage field.
 * For 400, 404 and 500 the field holds the error parsed by the base class instead.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentPutTimeParser extends MainJSONParser
{
	private CheckoutDelegate checkoutDelegate;

	public FulfillmentPutTimeParser(CheckoutDelegate checkoutDelegate)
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

			// 409 goes to handleResponse like 200 so that its body's shopping-rule messages are
			// read.
			case HttpStatus.SC_CONFLICT:
				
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
				checkoutDelegate.onFulfillmentTimeSet(null, position);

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

				//allow spillthough intended
				
			case HttpStatus.SC_CONFLICT:
				try
				{
					JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
					
					if (json.has("Messages") && !json.isNull("Messages"))
					{
						JSONArray messagesArray = json.getJSONArray("Messages");	
						// Each code starts at 0 and is set to the status when a message of its
						// kind is seen. Since 200 and 409 are non-zero, a non-zero code marks that
						// kind as present.
						int errCode = 0,infCode = 0 , warCode = 0;
						String errMsg = null , warMsg = null , infoMsg = null;
						
						for (int i = 0; i < messagesArray.length(); i++)
						{
							JSONObject message = messagesArray.getJSONObject(i);
							
							if (message.has("Code") && message.has("Text"))
							{
								// A new ErrorMessage replaces the field for every message that has
								// Code and Text, whatever its Code. If the last such message has
								// another Code, the delegate gets an ErrorMessage with no text or
								// code set. Within a kind, a later message overwrites the earlier
								// text.
								errorMessage = new ErrorMessage();
								if (message.getString("Code").equals("ShoppingRuleError")) 
								{
									errCode = position;
									errMsg = message.getString("Text");
								} 
								else if (message.getString("Code").equals("ShoppingRuleWarning"))
								{
									warCode = position;
									warMsg = message.getString("Text");
								} 
								else if (message.getString("Code").equals("ShoppingRuleInfo"))
								{
									infCode = position;
									infoMsg = message.getString("Text");
								}
							} 
						}
						
						// errors take precedence over warnings, warnings over info
						if(errCode != 0){
							// Example at 409: a ShoppingRuleWarning "A" followed by a
							// ShoppingRuleError "B" gives message "B" with code 409.
							errorMessage.setMessage(errMsg);
							errorMessage.setCode(errCode);
						}else 
							if (warCode != 0){
								errorMessage.setMessage(warMsg);
								errorMessage.setCode(warCode);
							}else 
								if(infCode != 0){
									errorMessage.setMessage(infoMsg);
									errorMessage.setCode(infCode);
								}
					} 

					// If Messages is absent, null or has no entry with both Code and Text,
					// errorMessage keeps its earlier value, which is null on a first call.
					checkoutDelegate.onFulfillmentTimeSet(errorMessage, position);
				}
				catch (JSONException e)
				{
					notifyFailure();
					
					e.printStackTrace();
				}

				break;
			default:
				
				if(position !=  HttpStatus.SC_FORBIDDEN){
					checkoutDelegate.onFulfillmentTimeSet(errorMessage, position);
				}

				break;
		}
	}

	@Override
	public void notifyFailure()
	{
		checkoutDelegate.onFulfillmentTimeSet(null, position);
	}
}
