package com.quavora.manager.service.version;

import java.util.List;

public interface VersionResource {
	/**
	 * Interface fields are implicitly static final, so this is a constant empty string shared by
	 * all implementations.
	 */
	String srcFile = "";
	
	/**
	 * 依赖资源scan
	 * 
	 * @throws Exception
	 */
	void scan() throws Exception;
	
	/**
	 * 依赖资源打包
	 * 
	 * @throws Exception
	 */
	void pack() throws Exception;
	
	/**
	 * 依赖资源解包还原
	 * 
	 * @throws Exception
	 */
	void update(String tempPath) throws Exception;
	
	/**
	 * 返回依赖文件列表
	 * 
	 * @return
	 */
	List<FileResourceItem> getResourceFiles() throws Exception;
	
	/**
	 * 执行依赖资源数据备份
	 * 
	 * @throws Exception
	 */
	void backup() throws Exception;
	
	/**
	 * 执行依赖资源数据回滚
	 * 
	 * @throws Exception
	 */
	void restore() throws Exception;


}
