package com.altario.access.webservice;

import com.altario.util.DataUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public abstract class JSONParser implements WSParser {

	protected ArrayList<Object> items = new ArrayList<Object>();
	protected int position = -1;

	protected abstract void handleResponse(HttpResponse response) throws JSONException, IOException;

	/**
	 * Reads the status and hands the response on to handleResponse where the status calls for it.
	 */
	public abstract void handleStatus(HttpResponse response) throws IOException;

	/**
	 * Tells the delegate that no usable response came.
	 */
	public abstract void notifyFailure();

	@Override
	public void parseResponse(HttpResponse response) {
		try {
			handleStatus(response);
		} catch (IOException e) {
			notifyFailure();
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed() {
		notifyFailure();
	}
	
	protected String readStream(InputStream is) {
		String readMe;

		try {
			StringBuilder sb = new StringBuilder();
			// UTF-8 is assumed. Lines are joined without separators, so line breaks in the body
			// are dropped.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

			try {
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
			} finally {
				// The reader and the caller's stream are closed here, whether or not reading succeeds.
				reader.close();
			}
			readMe = sb.toString();

			// log output
			DataUtils.logLongMessage(readMe);
		} catch (IOException e) {
			// Throws the original IOException unchecked, so readStream needs no throws clause.
			throw JSONParser.<RuntimeException>sneakyThrow(e);
		}

		return readMe;
	}

	/**
	 * Rethrows a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the throwable leaves unchanged. The RuntimeException return type
		// only lets callers write throw.
		throw (T) thrown;
	}

}
