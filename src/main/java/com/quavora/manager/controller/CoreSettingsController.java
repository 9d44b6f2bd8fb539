/*
 * Serves only the settings page view under manager/coresettings. It inherits BaseManagerController
 * rather than BaseController.
 */
package com.quavora.manager.controller;

import com.quavora.manager.base.BaseManagerController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("manager/coresettings")
public class CoreSettingsController extends BaseManagerController {

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        return "manager/coresettings/main_coresettings";
    }
}
