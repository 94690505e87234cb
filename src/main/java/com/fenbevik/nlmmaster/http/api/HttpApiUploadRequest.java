/*
 * Extends the request contract with a map of named file items to send.
 */
package com.fenbevik.nlmmaster.http.api;

import java.util.Map;

public interface HttpApiUploadRequest<T extends HttpApiResponse> extends HttpApiRequest<T>{

	Map<String, FileItem> getFileParams();
}
