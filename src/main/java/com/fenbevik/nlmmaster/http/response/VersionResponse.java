/*
 * Response whose payload is a single TNlmAndroidVersion object, exposed read-only through getData.
 */
package com.fenbevik.nlmmaster.http.response;

import com.fenbevik.nlmmaster.dto.TNlmAndroidVersion;
import com.fenbevik.nlmmaster.http.api.HttpApiResponse;

public class VersionResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

	private TNlmAndroidVersion data;

	public TNlmAndroidVersion getData() {
		return data;
	}
}
