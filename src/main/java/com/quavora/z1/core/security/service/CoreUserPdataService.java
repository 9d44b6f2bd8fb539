package com.quavora.z1.core.security.service;

import java.util.List;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.security.entity.CoreUserPdata;

/**
 * 用户个人数据服务
 */
public interface CoreUserPdataService extends BaseService<CoreUserPdata> {

	/**
	 * 用户在某使用场景下的个人数据（最近修改的在前）；任一参数为空时为空列表
	 */
	List<CoreUserPdata> findListByUidAndUpdId(String updId, String userId) throws Exception;

	/**
	 * 内容（UPD_CONTENT）等于 content 的记录数，如选用某主题的用户数
	 */
	int findCountByCommet(String content) throws Exception;
}
