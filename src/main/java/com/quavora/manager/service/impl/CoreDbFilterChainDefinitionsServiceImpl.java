/*
 * Filter-chain definitions service that leaves the URL map in modify untouched and returns a new
 * empty ordered map from getOtherPermission on each call.
 */
package com.quavora.manager.service.impl;

import com.quavora.z1.core.security.shiro.service.AbstractFilterChainDefinitionsService;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoreDbFilterChainDefinitionsServiceImpl extends AbstractFilterChainDefinitionsService {

	@Override
	public void modify(LinkedHashMap<String, String> urlMap) throws Exception {

	}

	@Override
	public Map<String, String> getOtherPermission() {
		return new LinkedHashMap<>();
	}

}
