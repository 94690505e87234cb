package com.fenbevik.nlmmaster.http.api;

/**
 * http请求
 */
public interface HttpApiClient {
    /** 
    * @Title: execute 
    * @Description: 请求方法
    */
    public <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
            throws HttpApiException;
}
