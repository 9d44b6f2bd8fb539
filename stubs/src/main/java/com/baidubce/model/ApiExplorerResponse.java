/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. The answer of a request: status and body.
 */
package com.baidubce.model;

public class ApiExplorerResponse {
    private final int statusCode;
    private final String result;

    public ApiExplorerResponse(int statusCode, String result) {
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResult() {
        return result;
    }
}
