package com.fenbevik.nlmmaster.http.api;

import java.util.Map;

public abstract interface HttpApiRequest<T extends HttpApiResponse> {
    public abstract String GetApiPath();

    public abstract Map<String, String> GetParameters();

    public abstract Class<T> getResponseClass();
}
