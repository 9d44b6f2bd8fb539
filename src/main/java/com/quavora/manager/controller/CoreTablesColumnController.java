/*
 * Exposes JSON endpoints to create, change, delete and look up table-column definitions, each
 * handing its work to CoreTablesColumnService and wrapping the result in an OK RetVo or RetPageVo.
 * Service exceptions are not caught and propagate out of the handlers. Several lookups read the
 * owning table's id from the MXZD_TABLEID parameter.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreTablesColumn;
import com.quavora.manager.service.CoreTablesColumnService;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.RetPageVo;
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

/**
 * 管理平台列
 */
@Controller
@RequestMapping("/manager/coretablescolumn")
public class CoreTablesColumnController extends BaseManagerController {
    @Autowired CoreTablesColumnService coreTablesColumnService;

    @ResponseBody
    @RequestMapping(value = "modify", method = RequestMethod.POST)
    public RetVo update(@RequestBody CoreTablesColumn table) throws Exception {
        // Returns OK with no data; the changed entity is not sent back, unlike add.
        this.coreTablesColumnService.modify(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = {RequestMethod.PUT})
    public RetVo add(@RequestBody CoreTablesColumn table) throws Exception {
        // The entity returned by the service is sent back as the data.
        CoreTablesColumn ret = this.coreTablesColumnService.addEntity(table);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "remove", method = {RequestMethod.DELETE})
    public RetVo delete(@RequestBody Map<String, Object> params) throws Exception {
        // Accepts a comma-separated id list, so "a, b,,c" becomes [a, b, c] after trimming and
        // dropping empties; if "id" is missing, the null value makes splitToList throw
        // NullPointerException.
        List<String> ids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList((CharSequence)params.get("id"));
        this.coreTablesColumnService.removeByIds(ids);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
    }

    @ResponseBody
    @RequestMapping(value = "query", method = RequestMethod.GET)
    public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
        // Passes the query parameters through as filters and returns the whole list with no paging
        // applied here.
        List<CoreTablesColumn> ret = this.coreTablesColumnService.findList(params);
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "querycolumnkeyvalueslist", method = RequestMethod.GET)
    public RetPageVo querycolumnkeyvalueslist(@RequestParam Map<String, Object> params) throws Exception {
        // Request parameters arrive as strings, so the cast holds; a missing MXZD_TABLEID passes
        // null to the service.
        List<BaseKeyValue> ret = this.coreTablesColumnService.findColumnKeyValuesByTabId((String)params.get("MXZD_TABLEID"));
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
    }

    @ResponseBody
    @RequestMapping(value = "findcolumnkeyvaluesfilterpklist", method = RequestMethod.GET)
    public RetPageVo selectFieldFilterPkList(@RequestParam Map<String, Object> params) throws Exception {
        // Same table id lookup as querycolumnkeyvalueslist, but using the service call that
        // filters out primary keys.
        List<BaseKeyValue> list = this.coreTablesColumnService.findColumnKeyValuesFilterPkByTabId((String)params.get("MXZD_TABLEID"));
        return RetPageVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    @RequestMapping(value = "queryfielddatatypeList", method = {RequestMethod.GET})
    @ResponseBody
    public RetVo selectFieldDataTypeList(@RequestParam Map<String, String> params) throws Exception {
        String zdId = params.get("RWID");
        String bFilterPK = params.get("bFilterPK");
        boolean bFlag = false;
        // Only the exact value "1" turns on primary-key filtering; "true", "0" or a missing
        // parameter all leave it false.
        if (null != bFilterPK && "1".equals(bFilterPK)) {
            bFlag = true;
        }

        List<BaseKeyValue> list = this.coreTablesColumnService.findColumnDataType(zdId, bFlag);
        return RetVo.getNewInstance(RetVo.retstate.OK, null, list);
    }

    @ResponseBody
    @RequestMapping(value = "querycolumnnameexists", method = RequestMethod.POST)
    public RetVo queryColumnNameExists(@RequestBody Map<String, String> params) throws Exception {
        String rwid = params.get("RWID");
        String tableId = params.get("MXZD_TABLEID");
        String columnName = params.get("MXZD_BIANH");
        // RWID is passed with the table id and column name, so the service can compare against a
        // specific existing row.
        Boolean bRet = this.coreTablesColumnService.isExistsColumnName(rwid, tableId, columnName);
        // An existing name is reported as OK and a free name as ERROR, so callers treat the OK
        // state as meaning "name already taken".
        if (bRet) {
            return RetVo.getNewInstance(RetVo.retstate.OK, "列名已存在", null);
        } else {
            return RetVo.getNewInstance(RetVo.retstate.ERROR, "列名不存在", null);
        }
    }

    @ResponseBody
    @RequestMapping(value = "querycolumnsbytableid", method = RequestMethod.POST)
    public RetVo querycolumnsbytableid(@RequestParam Map<String, Object> params) throws Exception {
        // Although mapped to POST, the id is read through @RequestParam, so tableid must come as a
        // query or form parameter, not in a JSON body.
        String tableId = (String)params.get("tableid");
        return RetVo.getNewInstance(RetVo.retstate.OK, null, this.coreTablesColumnService.findColumnsByTableId(tableId));
    }
}
