/*
 * Maps GET /manager/coremarket/ to the market page view and does nothing else.
 */
package com.quavora.manager.controller;

import com.quavora.manager.base.BaseManagerController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/manager/coremarket")
public class CoreMarketController extends BaseManagerController {

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		return "/manager/coremarket/main_coremarket";
	}

}
