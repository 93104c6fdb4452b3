/*
 * Turns the saved-lists response, a JSON array, into MyList objects and reports them, or the
 * failure, through MyListsDelegate.onLists. The base class records the status in position, then
 * 200, 400, 404 and 500 go to handleResponse and 403 goes no further here. Other statuses, or a
 * body that does not parse, report a null list with no error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the saved lists, [{"Id","Name","Links":[{"Rel":"self","Uri"}]}], as CreateListParser reads one.
 */
public class MyListsParser extends MainJSONParser {

	private MyListsDelegate delegate;

	public MyListsParser(MyListsDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			try {
				handleResponse(response);
			} catch (JSONException e) {
				notifyFailure();
				e.printStackTrace();
			}
			break;
		// handled by the authentication delegate
		case HttpStatus.SC_FORBIDDEN:
			break;
		default:
			delegate.onLists(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			// The body must be a top-level array; an object body throws JSONException, which
			// handleStatus turns into a null result. An empty array gives an empty list, not null.
			JSONArray array = new JSONArray(readStream(response.getEntity().getContent()));
			ArrayList<MyList> lists = new ArrayList<MyList>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				MyList list = new MyList();
				// Id and Name are copied only when present, so a missing one stays null on the
				// MyList.
				if (json.has("Id")) {
					list.setListId(json.getString("Id"));
				}
				if (json.has("Name")) {
					list.setListName(json.getString("Name"));
				}
				// Each list's links become its item map, Rel to Uri.
				list.setItems(ProductsParser.parseLinks(json.optJSONArray("Links")));
				lists.add(list);
			}
			delegate.onLists(lists, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onLists(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onLists(null, null, position);
	}
}
