package com.daltabex.application.rest;

import com.loopj.android.http.RequestParams;
import com.daltabex.application.util.Const;

/**
 * One server call: a script path relative to the base URL and its parameters. The base URL is
 * Const.Url.BASE_URL unless the system property "daltabex.baseUrl" points elsewhere.
 */
public class BaseRequest {

    private final String relativePath;
    private final RequestParams requestParams;

    public BaseRequest(String relativePath, RequestParams requestParams) {
        this.relativePath = relativePath;
        this.requestParams = requestParams;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public String getAbsoluteURL() {
        // Read on every call, so setting the property affects only later requests. The path is
        // appended with no separator, so the slash between them must come from one side.
        return System.getProperty("daltabex.baseUrl", Const.Url.BASE_URL) + relativePath;
    }
}
