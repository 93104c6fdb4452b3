/*
 * Turns an HTTP response, or a failed connection, into an app-wide broadcast. Success codes send
 * an Intent with action WSConstants.c and no extras. Every other outcome sends WSConstants.d with
 * a readable message under the "Error event handler" extra. The response body is never read.
 */
package com.altario.access.webservice.p2g.handlers;

import android.content.Intent;

import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WSParser;
import com.altario.util.DataUtils;

import org.apache.http.HttpResponse;

/**
 * Broadcasts the outcome of a request based on its HTTP status code
 *
 */
public class ErrorEventHandler implements WSParser {
    @Override
    public void parseResponse(HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        Intent error = null;

        // Only 200, 201 and 204 count as success, so a 202 takes the default branch and is
        // reported as unexpected.
        switch (statusCode) {
            case 200:
            case 201:
            case 204:
                error = new Intent(WSConstants.c);
                DataUtils.getAppContext().sendBroadcast(error);
                break;

            case 400:
                error = new Intent(WSConstants.d);
                // The extra reads, for example, "400 Bad request".
                error.putExtra("Error event handler", String.format("%d Bad request", statusCode));
                DataUtils.getAppContext().sendBroadcast(error);
                break;

            default:
                error = new Intent(WSConstants.d);
                error.putExtra("Error event handler", String.format("%d Unexpected response code", statusCode));
                DataUtils.getAppContext().sendBroadcast(error);
        }
    }


    @Override
    public void onConnectionFailed() {
        Intent error = new Intent(WSConstants.d);
        // Only the connection-failure path adds the "Error code" extra (-1); status-code
        // broadcasts carry just the message.
        error.putExtra("Error code", -1);
        error.putExtra("Error event handler", "No Internet connection");
        DataUtils.getAppContext().sendBroadcast(error);
    }
}
