/*
 * Spring MVC endpoints under /manager/coredictionary for maintaining data dictionaries and their
 * detail (mx) entries, delegating to CoreDictionaryService or CoreDictionarymxService. Every add,
 * modify and remove handler, and the page entry, carries the same @ResourceCode resource id; the
 * query handlers carry none. Adds use PUT, modifies use POST, and removes use DELETE with ids
 * given as a comma-separated string in the body's "id" field. querydictionarybyid is the only
 * handler that reshapes a service result, filtering entries by an optional KEY list.
 */
package com.quavora.manager.controller;

import com.google.common.base.Splitter;
import com.quavora.manager.base.BaseManagerController;
import com.quavora.manager.entity.CoreDictionary;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.manager.service.CoreDictionarymxService;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.RetPageVo;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.permission.ResourceCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manager/coredictionary")
public class CoreDictionaryController extends BaseManagerController {
	@Autowired
	CoreDictionaryService coreDicitionaryService;
	@Autowired
	CoreDictionarymxService coreDictionarymxService;
	
	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index(HttpServletRequest request) {
		return "manager/coredictionary/main_coredictionary";
	}   
	
	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "modify", method = RequestMethod.POST)
	public RetVo modify(@RequestBody CoreDictionary table) throws Exception {
		coreDicitionaryService.modify(table); 
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	 
	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "add", method = RequestMethod.PUT)
	public RetVo add(@RequestBody CoreDictionary table) throws Exception {
		CoreDictionary ret = coreDicitionaryService.addEntity(table); 
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "remove", method = RequestMethod.DELETE)
	public RetVo remove(@RequestBody Map<String,Object> params) throws Exception {
		List<String> ids = Splitter.on(",").trimResults().omitEmptyStrings().splitToList((CharSequence)params.get("id"));
		if(null!=ids && ids.size()>0) {
			coreDicitionaryService.removeByIds(ids);
			return RetVo.getNewInstance(RetVo.retstate.OK, null, null); 
		}
		return RetVo.getNewInstance(RetVo.retstate.ERROR, "请选择需要删除的数据字典", null);
	}
	
	@ResponseBody
	@RequestMapping(value = "query", method = RequestMethod.POST)
	public RetPageVo query(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreDictionary> ret = coreDicitionaryService.findList(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "modifymx", method = RequestMethod.POST)
	public RetVo modifymx(@RequestBody CoreDictionarymx table) throws Exception {
		coreDictionarymxService.modify(table); 
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}

	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "addmx", method = RequestMethod.PUT)
	public RetVo addmx(@RequestBody CoreDictionarymx table) throws Exception {
		CoreDictionarymx ret = coreDictionarymxService.addEntity(table); 
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}

	@ResourceCode(resId = "33627621FC054B7C9816AFF76E9843E0")
	@ResponseBody
	@RequestMapping(value = "removemx", method = RequestMethod.DELETE)
	public RetVo removemx(@RequestBody Map<String,Object> params) throws Exception {
		List<String> ids =  Splitter.on(",").trimResults().omitEmptyStrings().splitToList((CharSequence)params.get("id"));
		coreDictionarymxService.removeByIds(ids);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
	}
	
	@ResponseBody
	@RequestMapping(value = "querymx", method = RequestMethod.POST)
	public RetPageVo querymx(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreDictionarymx> ret = coreDicitionaryService.findDictionaryMX(params);
		return RetPageVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	
	@ResponseBody
	@RequestMapping(value = "querymxtree", method = RequestMethod.POST)
	public RetVo querymxtree(@RequestParam Map<String, Object> params) throws Exception {
		List<CoreDictionarymx> ret = coreDictionarymxService.findListTree(params);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	@ResponseBody
	@RequestMapping(value = "querydictionarybyid", method = RequestMethod.GET)
	public RetVo querydictionarybyid(@RequestParam Map<String, Object> params) throws Exception {
		String key = null ;
		String keyName = "KEY" ;
		if(params.containsKey(keyName)) {
			//若通过前端传递key，只显示key对应的数据字典值
			key = (String)params.get(keyName);
			params.remove(keyName);
		}
		// The result is copied into a new list so entries can be removed here without changing the
		// list the service returned.
		List<BaseKeyValue> ret = new ArrayList<>(coreDicitionaryService.getDictionary(params));
		// A blank KEY leaves the full list. Pieces are trimmed but empty ones are kept, and
		// walking from the end keeps the unvisited indices stable. With KEY "A, B" and keys [A, C,
		// null, B], index 2 (null key) and then index 1 (C) are removed, leaving [A, B].
		if(StringUtils.isNotBlank(key)) {
			List<String> keys = Splitter.on(",").trimResults().splitToList(key);
			for(int i=ret.size()-1;i>=0;i--) {
				BaseKeyValue baseKeyValue = ret.get(i);
				if(baseKeyValue.getDCMX_KEY()==null || !keys.contains(baseKeyValue.getDCMX_KEY())) {
					ret.remove(i);
				}
			}
		}
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	@ResponseBody
	@RequestMapping(value = "querydictionarymxlist", method = RequestMethod.GET)
	public RetVo queryDictionaryMXByCode(@RequestParam String code) throws Exception {
		List<CoreDictionarymx> ret = coreDicitionaryService.findDictionaryMXByCode(code);
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
	@ResponseBody
	@RequestMapping(value = "querymenudictionary", method = RequestMethod.GET)
	public RetVo queryMenuDictionary() throws Exception {
		List<BaseKeyValue> ret = coreDicitionaryService.getMenuDictionary();
		return RetVo.getNewInstance(RetVo.retstate.OK, null, ret);
	}
}
