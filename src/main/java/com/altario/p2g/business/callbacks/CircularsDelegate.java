/*
 * Declares callbacks signalling that circular retrieval succeeded or failed, neither carrying any
 * details.
 */
package com.altario.p2g.business.callbacks;

public interface CircularsDelegate {
	void onCircularsRetrieved();
	void onCircularsError();
}
