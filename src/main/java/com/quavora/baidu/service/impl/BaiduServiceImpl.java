/*
 * Obtains a Baidu API access token through the client-credentials grant and keeps it in a static
 * field shared by all instances. getAccessToken returns that value when it is non-blank. Otherwise
 * it posts appkey and secretkey as query parameters to the configured token URL, parses the JSON
 * reply and stores its access_token. refreshAccessToken blanks the field first, which forces that
 * request.
 */
package com.quavora.baidu.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidubce.http.ApiExplorerClient;
import com.baidubce.http.HttpMethodName;
import com.baidubce.model.ApiExplorerRequest;
import com.baidubce.model.ApiExplorerResponse;
import com.quavora.baidu.service.BaiduService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BaiduServiceImpl implements BaiduService{
	/**
	 * An empty value means no token is held yet; because the field is static, every instance and
	 * caller sees the same token.
	 */
	public static String baiduAccessToken = "";
	@Value("${baidu.appid}")
	private String appid;
	
	@Value("${baidu.appkey}")
	private String appkey;
	
	@Value("${baidu.secretkey}")
	private String secretkey;
	
	@Value("${baidu.tokenurl}")
	private String tokenurl;
	
    @Override
	public String getAccessToken() {
		
    	// Whitespace-only values also count as blank and trigger a fetch.
    	if(StringUtils.isNotBlank(baiduAccessToken)) {
    		return baiduAccessToken;
    	}
    	String path = tokenurl;
		ApiExplorerRequest request = new ApiExplorerRequest(HttpMethodName.POST, path);
		request.addHeaderParameter("Content-Type", "application/json;charset=UTF-8");
	    request.addQueryParameter("client_id", appkey);
	    request.addQueryParameter("client_secret", secretkey);
	    request.addQueryParameter("grant_type", "client_credentials");
	    ApiExplorerClient client = new ApiExplorerClient();
		ApiExplorerResponse response = client.sendRequest(request);
        JSONObject retobj = (JSONObject)JSON.parse(response.getResult());
        // A reply without access_token, such as an error object, aborts with the raw body as the
        // message and leaves the stored value unchanged.
        if(!retobj.containsKey("access_token")) {
        	throw new IllegalStateException(response.getResult());
        }
        // Storing the token here makes later calls skip the request.
        baiduAccessToken = retobj.get("access_token").toString();
        return baiduAccessToken;
	}

    @Override
	public String refreshAccessToken() {
    	// 清除缓存,强制重新请求
    	baiduAccessToken = "";
    	// Delegating keeps the fetch, validation and storing logic in one place.
    	return getAccessToken();
    }
}
