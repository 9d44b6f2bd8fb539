package com.quavora.baidu.service;

/**
 * Token access has two paths: a cached lookup and a forced re-fetch.
 */
public interface BaiduService {

	/**
     * 获取百度 access token(已缓存则直接返回)
     * 
     * @return
     */
	public String getAccessToken();
	
	/**
     * 重新获取百度 access token
     * 
     * @return
     */
	public String refreshAccessToken();
}
