package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Reply to the forgotten-password request of the user service: only the status matters (204 when
 * the mail was sent). UserDelegate is no AuthenticationDelegate, so this reads the status itself.
 */
public class ResetPasswordParser extends JSONParser {

	private UserDelegate delegate;

	public ResetPasswordParser(UserDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		position = response.getStatusLine().getStatusCode();
		handleResponse(response);
	}

	@Override
	protected void handleResponse(HttpResponse response) {
		delegate.onUserStatus(position);
	}

	@Override
	public void notifyFailure() {
		delegate.onUserStatus(position);
	}
}
