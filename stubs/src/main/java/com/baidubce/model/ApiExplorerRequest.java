/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. A request: method, address, headers and query parameters.
 */
package com.baidubce.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.baidubce.http.HttpMethodName;

public class ApiExplorerRequest {
    private final HttpMethodName method;
    private final String path;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();

    public ApiExplorerRequest(HttpMethodName method, String path) {
        this.method = method;
        this.path = path;
    }

    public void addHeaderParameter(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryParameter(String name, String value) {
        queryParameters.put(name, value);
    }

    public HttpMethodName getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }
}
