/*
 * Manages dictionary detail rows, which share one table and are told apart by ZDZ_DICTIONARYID. A
 * new detail is numbered after its dictionary's highest sort value, and in a tree dictionary (type
 * "1") it gets a SYS_PARENTS path built from its parent. Script dictionaries (type "3") bypass the
 * table: findScriptData either runs a SELECT through a Groovy script over jdbcTemplate or parses a
 * JSON array. Writes evict the dictionaryCache entry keyed by dictionary id.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.quavora.manager.entity.CoreDictionary;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.manager.mapper.CoreDictionaryMapper;
import com.quavora.manager.mapper.CoreDictionarymxMapper;
import com.quavora.manager.service.CoreDictionarymxService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据字典明细类
 */
@CacheConfig(cacheNames = "dictionaryCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreDictionarymxServiceImpl extends BaseServiceImpl<CoreDictionarymx> implements CoreDictionarymxService {
	@Autowired
	CoreDictionaryMapper coreDictionaryMapper;
	@Autowired
	CoreDictionarymxMapper coreDictionarymxMapper;
	/**
	 * Handed to the Groovy script as the variable jdbc when a script dictionary holds SQL.
	 */
	@Autowired
	NamedParameterJdbcOperations jdbcTemplate;
	/**
	 * 新增字典明细，树形字典时同时维护父节点路径，并清除所属字典项的缓存
	 */
	@Override
	@CacheEvict(key = "#entity.getZDZ_DICTIONARYID()",beforeInvocation = true)
	public CoreDictionarymx   addEntity(CoreDictionarymx entity) throws Exception{
		String key=UtilServiceImpl.getUUID();
		if (StringUtils.isBlank(entity.getRWID())){
			entity.setRWID(key);
		}
		// A null sort becomes the dictionary's current maximum plus one, e.g. a maximum of 4 gives
		// 5. When the dictionary has no details the maximum is null and the sort stays 0.
		if (null ==entity.getSYS_SORT()){
			entity.setSYS_SORT(0);
			Integer sort=coreDictionarymxMapper.getMaxSortByDictionaryId(entity.getZDZ_DICTIONARYID());
			if (null!=sort){
			entity.setSYS_SORT(sort+1);
			}
		}
		// The header is looked up before the insert, so a detail for an unknown dictionary fails
		// with an exception and is not stored.
		CoreDictionary dict=coreDictionaryMapper.selectByPrimaryKey(entity.getZDZ_DICTIONARYID());
		if(null==dict){
			throw new Exception("无法获取字典项信息");
		}else{
			String leixString="1"; //1--树形字典 2--列表字典 (字典的类型)
			if(leixString.equals(dict.getZDMX_LEIX())){
				//如果是树形字典
				entity.setSYS_PARENTS(entity.getRWID());
				// The path starts as the node's own id. With a parent, it becomes the parent's
				// path (or the parent id when that path is blank) plus "_" plus this id, e.g.
				// "P_C". An unknown parent id is cleared, which leaves the node a root.
				if(StringUtils.isNotBlank(entity.getSYS_PARENTID())){
					CoreDictionarymx parent=coreDictionarymxMapper.selectByPrimaryKey(entity.getSYS_PARENTID());
					if(null==parent){
						entity.setSYS_PARENTID(null);
					}else{
						String parentIds=parent.getSYS_PARENTS();
						if(StringUtils.isBlank(parentIds)){
							parentIds=parent.getRWID();
						}
						parentIds=parentIds + "_" + entity.getRWID();
						entity.setSYS_PARENTS(parentIds);
					}
				}
			}
		}
		coreDictionarymxMapper.insertSelective(entity);
		entity = coreDictionarymxMapper.selectByPrimaryKey(entity.getRWID());
		return entity;
	}
	@Override
	@CacheEvict(key = "#entity.getZDZ_DICTIONARYID()",beforeInvocation = true) //方法执行后（默认）、执行前清除entity.getZDZ_DICTIONARYID() 对应的记录
	public int modify(CoreDictionarymx entity) throws Exception {
		return super.modify(entity);
	}
	/**
	 * Evicts this dictionary's cached list; CoreDictionaryServiceImpl.removeById calls this after
	 * it deletes the header.
	 */
	@Override
	@CacheEvict(key = "#rwid",beforeInvocation = true)
	public int removeByDictionaryId(String rwid) {
		return coreDictionarymxMapper.deleteByDictionaryId(rwid);
	}

	/**
	 * The ids here are detail ids, not the dictionary ids used as cache keys, so every
	 * dictionaryCache entry is cleared. All ids are checked first, and any one that has child
	 * nodes aborts the batch before any delete.
	 */
	@Override
	@CacheEvict(allEntries=true)
	public int removeByIds(List<String> ids) throws Exception {
		for (String rwid:ids){
			Long total=coreDictionarymxMapper.getChildrenTotalByParentId(rwid);
			if(null!=total&&total>0){
				CoreDictionarymx entity = coreDictionarymxMapper.selectByPrimaryKey(rwid);
				throw new Exception(MessageFormat.format("字典明细【{0}】中包含子节点，请先删除子节点", entity.getZDZ_MINGC()));
			}
		}
		int count=0;
		for (String id :ids){
			count+=coreDictionarymxMapper.deleteByPrimaryKey(id);
		}
		return count;
	}
	/**
	 * CoreDictionaryServiceImpl.removeByIds passes ZDZ_DICTIONARYID here to refuse deleting a
	 * dictionary that still has entries.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public Long getDictionarymxTotalByDictionaryId(Map<String, Object> params) throws Exception {
		return coreDictionarymxMapper.getDictionarymxTotalByDictionaryId(params);
	}
	/**
	 * 由于字典的明细属性对应的是同一个物理表，需要从参数来获取当前请求的是哪个字典项的明细
	 * 先通过字典项的id，到表dictionary中去查对应的是否是脚本字典，不是脚本字典，从明细表中获取明细信息，如果是查询的SQL结构，则由系统执行获取明细信息（执行SQL获取数据即可)
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public List<CoreDictionarymx>  findListTree(Map<String, Object> params) throws Exception {
		// Without ZDZ_DICTIONARYID, or when the header is missing or is not type "3", the same
		// params go to selectListTree.
		String dckey="ZDZ_DICTIONARYID";
		if (params.containsKey(dckey)){
			String dcId=(String) params.get(dckey);
			CoreDictionary coreDictionary=coreDictionaryMapper.selectByPrimaryKey(dcId);
			String scriptleix="3";
			if(coreDictionary != null){
				if(scriptleix.equals(coreDictionary.getZDMX_LEIX())){//代表是脚本字典
					return findScriptData(coreDictionary.getZDMX_GUANLBM());
				}
			}
		}
		return coreDictionarymxMapper.selectListTree(params);
	}

	/**
	 * 执行脚本字典中的SQL数据
	 * @param scriptString
	 * @return
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public List<CoreDictionarymx> findScriptData(String scriptString) throws Exception {
		// A blank script yields an empty list, not null.
		if(StringUtils.isBlank(scriptString)){
			return new ArrayList<>();
		}
		String isSqlString="SELECT";
		// A script starting with SELECT in any case is run as SQL; everything else must be a JSON
		// array of detail objects.
		if(scriptString.trim().toUpperCase().startsWith(isSqlString)){ //执行sql 语句
			// The Groovy script only evaluates jdbc.query(sql, clazz). BeanPropertyRowMapper maps
			// each column to the CoreDictionarymx property of the same name, and the list comes
			// back through RetVo.getObj().
			Map<String,Object> map=new HashMap<>(3);
			map.put("clazz",new BeanPropertyRowMapper(CoreDictionarymx.class));
			map.put("jdbc",jdbcTemplate);
			//SQL作为变量传入脚本，避免拼接进脚本源码
			map.put("sql",scriptString);
			scriptString=" jdbc.query(sql,clazz)";
			RetVo vo = Context.getInstance().scriptEngineService.evalGroovyScript(scriptString, map);
			return (List<CoreDictionarymx>) vo.getObj();
		}else{
			return JSON.parseArray(scriptString,CoreDictionarymx.class);
		}
	}
}
