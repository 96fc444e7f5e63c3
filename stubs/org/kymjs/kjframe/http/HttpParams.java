// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.http;

/**
 * Request parameters of a KJHttp JSON request: the raw JSON text sent as the body.
 */
public class HttpParams {
	/**
	 * Only a JSON body is kept; the library's HttpParams also holds form fields and headers.
	 */
	private String jsonParams;

	/**
	 * Sets the JSON text to send (replaces any earlier value).
	 */
	public void putJsonParams(String json) {
		this.jsonParams = json;
	}

	/**
	 * The JSON text set by putJsonParams, or null.
	 */
	public String getJsonParams() {
		return jsonParams;
	}
}
