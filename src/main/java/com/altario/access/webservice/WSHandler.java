package com.altario.access.webservice;

import android.content.Intent;
import android.util.Log;

import com.altario.access.webservice.p2g.handlers.ErrorEventHandler;
import com.altario.util.DataUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Every parsed or failed response broadcasts "connection_finished", which makes WebServiceManager
 * drop the finished request and start the next. ErrorEventHandler parsers never broadcast, nor do
 * the handlers of threaded posts, which never enter the queue.
 */
public class WSHandler implements ResponseHandler<String> {
	
	private WSParser parser;
	private boolean queued = true;
	
	public WSHandler(WSParser parser) {
		this.parser = parser;
	}
	
	@Override
	public String handleResponse(HttpResponse response) {
		return processResponse(response);
	}
	
	public void setQueued(boolean queued) {
		this.queued = queued;
	}

	public void notifyFinished(){
		this.parser.onConnectionFailed();
		if (queued && (parser instanceof ErrorEventHandler) == false) {
			Intent i = new Intent("connection_finished");
			DataUtils.getAppContext().sendBroadcast(i);
		}
	}
	
	public String processResponse(HttpResponse response){
		if (DataUtils.isSignedWithDebugCert()) Log.d("TAG",
				"RESPONSE WITH CODE: " + response.getStatusLine().getStatusCode());
		
		parser.parseResponse(response);
		
		if (queued && (parser instanceof ErrorEventHandler) == false) {
			Intent i = new Intent("connection_finished");
			DataUtils.getAppContext().sendBroadcast(i);
		}
		// Always returns null. Results reach callers only through the parser.
		return null;
	}

}
