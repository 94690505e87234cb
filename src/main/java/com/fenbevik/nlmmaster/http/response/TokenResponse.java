/*
 * Response whose payload is a loose map from string keys to arbitrary values, exposed read-only
 * through getData.
 */
package com.fenbevik.nlmmaster.http.response;

import com.fenbevik.nlmmaster.http.api.HttpApiResponse;

import java.util.Map;

public class TokenResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}
}
