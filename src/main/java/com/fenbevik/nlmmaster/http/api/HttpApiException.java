/*
 * A checked exception that carries a failed request's host URL, API path, parameter text and error
 * text, set through the constructor or the setters.
 */
package com.fenbevik.nlmmaster.http.api;

public class HttpApiException extends Exception {

	private static final long serialVersionUID = -2330115073673443100L;

	private String hostUrl;

	private String apiPath;

	private String paramValues;

	private String exception;

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public String getApiPath() {
		return apiPath;
	}

	public void setApiPath(String apiPath) {
		this.apiPath = apiPath;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamValues(String paramValues) {
		this.paramValues = paramValues;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	/**
	 * Stores the four values as given; none of them is checked for null.
	 */
	public HttpApiException(String hostUrl, String apiPath,
			String paramValues, String exception) {
		this.hostUrl = hostUrl;
		this.apiPath = apiPath;
		this.paramValues = paramValues;
		this.exception = exception;
	}

	/**
	 * Joins the four fields with no separators: host H, path /p, params a=1 and error E give
	 * H/pa=1E, and a null field shows as the text null.
	 */
	public String toString() {
		return this.hostUrl + this.apiPath + this.paramValues + this.exception;
	}

}
