/*
 * Spring MVC controller mapped to /manager that declares no handler methods.
 */
package com.quavora.manager;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/manager")
public class CoreMagagerControler {

}
