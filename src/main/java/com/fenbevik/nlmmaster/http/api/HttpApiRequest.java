/*
 * Supplies a request's path, its POST parameters and the class Gson parses the reply into.
 */
package com.fenbevik.nlmmaster.http.api;

import java.util.Map;

public interface HttpApiRequest<T extends HttpApiResponse> {
    public String GetApiPath();

    public Map<String, String> GetParameters();

    public Class<T> getResponseClass();
}
