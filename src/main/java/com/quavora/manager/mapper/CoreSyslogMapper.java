/*
 * Spring repository for CoreSyslog, an entity from the core security package, that adds a list
 * read returning String-valued maps and a single String lookup.
 */
package com.quavora.manager.mapper;

import com.quavora.z1.core.base.BaseMapper;
import com.quavora.z1.core.security.entity.CoreSyslog;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 *@class CoreSyslogMapper
 */
@Repository
public interface CoreSyslogMapper extends BaseMapper<CoreSyslog>{
	List<Map<String,String>> selectTableModel(String modelName);
	
	String selectTableName(String mkcode);
}
