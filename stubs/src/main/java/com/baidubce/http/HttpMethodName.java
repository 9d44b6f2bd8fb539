/*
 * Stand-in for Baidu's api-explorer SDK (com.baidubce), which no served registry has:
 * only the members the project calls. The HTTP methods a request may use.
 */
package com.baidubce.http;

public enum HttpMethodName {
    GET, POST, PUT, DELETE
}
