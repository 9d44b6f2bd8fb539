/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. The HTTP method a request uses.
 */
package com.baidubce.http;

public enum HttpMethodName {
    POST
}
