/*
 * Generic HttpApiRequest that holds an API path, its form parameters and the expected response
 * class. All three values are fixed at construction and returned unchanged by the interface
 * getters.
 */
package com.fenbevik.nlmmaster.http.request;

import com.fenbevik.nlmmaster.http.api.HttpApiRequest;
import com.fenbevik.nlmmaster.http.api.HttpApiResponse;

import java.util.Map;

/**
 * 通用请求：接口路径（相对 server_url）、参数、返回类型
 */
public class CommonRequest<T extends HttpApiResponse> implements HttpApiRequest<T> {

	private final String apiPath;
	private final Map<String, String> parameters;
	private final Class<T> responseClass;

	public CommonRequest(String apiPath, Map<String, String> parameters, Class<T> responseClass) {
		this.apiPath = apiPath;
		// The map is kept by reference, so later changes made by the caller show up in
		// GetParameters.
		this.parameters = parameters;
		this.responseClass = responseClass;
	}

	@Override
	public String GetApiPath() {
		return apiPath;
	}

	@Override
	public Map<String, String> GetParameters() {
		return parameters;
	}

	@Override
	public Class<T> getResponseClass() {
		return responseClass;
	}
}
