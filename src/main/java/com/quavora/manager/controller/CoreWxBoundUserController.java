/*
 * Maps manager/wxbound/ to a controller that declares no handlers; any behaviour it has comes from
 * BaseController.
 */
package com.quavora.manager.controller;

import com.quavora.z1.core.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "manager/wxbound/")
public class CoreWxBoundUserController extends BaseController {
}
