/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. The answer of a request: its body.
 */
package com.baidubce.model;

public class ApiExplorerResponse {
    private final String result;

    public ApiExplorerResponse(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
