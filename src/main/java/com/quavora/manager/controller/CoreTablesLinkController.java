/*
 * Provides add, modify, remove and query endpoints under /manager/coretableslink for table link
 * records. Each handler delegates to CoreTablesLinkService and wraps the result in an OK RetVo, so
 * only exceptions signal failure. No handler here carries a ResourceCode annotation, unlike the
 * table-model controller.
 */
package com.quavora.manager.controller;

import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreTablesLink;
import com.quavora.manager.service.CoreTablesLinkService;
import com.quavora.z1.core.base.RetVo;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/manager/coretableslink")
public class CoreTablesLinkController extends BaseManagerController {
    @Autowired
    CoreTablesLinkService coreTableLinkService;

    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreTablesLink table) throws Exception {
        coreTableLinkService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreTablesLink table) throws Exception {
        // The client receives the entity returned by addEntity rather than the request body.
        CoreTablesLink ret = coreTableLinkService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo remove(@RequestBody Map<String, Object> params) throws Exception {
        // Removes a single record; the id is cast from the JSON body, so a non-string value fails
        // with ClassCastException and a missing one reaches the service as null.
        coreTableLinkService.removeById((String) params.get("id"));
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.GET)
    public RetVo query(@RequestParam Map<String, Object> params) throws Exception {
        // Every request parameter is forwarded to findList as a filter.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, coreTableLinkService.findList(params));
    }
}
