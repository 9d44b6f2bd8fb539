/*
 * Provides add, modify, remove and query endpoints under /manager/coretablesindex for table index
 * records. Each handler delegates to CoreTablesIndexService and returns an OK RetVo, letting
 * exceptions propagate. Unlike the single-id removal in the other table controllers, remove
 * deletes several records from one comma-separated id string. None of these handlers carries a
 * ResourceCode annotation.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreTablesIndex;
import com.quavora.manager.service.CoreTablesIndexService;
import com.quavora.z1.core.base.RetVo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/manager/coretablesindex")
public class CoreTablesIndexController extends BaseManagerController {
    @Autowired
    CoreTablesIndexService coreTableIndexService;

    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo modify(@RequestBody CoreTablesIndex table) throws Exception {
        coreTableIndexService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.PUT)
    public RetVo add(@RequestBody CoreTablesIndex table) throws Exception {
        // The entity returned by addEntity is sent back to the client.
        CoreTablesIndex ret = coreTableIndexService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "remove", method = RequestMethod.DELETE)
    public RetVo delete(@RequestBody Map<String, Object> params) throws Exception {
        // Trims each part and drops empties. For example, "a, ,b," becomes [a, b], and an
        // all-comma string yields an empty list. A non-string id fails the cast.
        List<String> ids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList((CharSequence) params.get("id"));
        coreTableIndexService.removeByIds(ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.GET)
    public RetVo query(@RequestParam Map<String, Object> params) throws Exception {
        // All query-string parameters are passed unchanged to findList as filters.
        return RetVo.getNewInstance(RetVo.retstate.OK, null, coreTableIndexService.findList(params));
    }
}
