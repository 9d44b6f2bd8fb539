/*
 * Base class for plugs whose install step loads data models from the plug's own jar. It finds the
 * jar that holds the concrete subclass and lists the entries matching .*init/.*\.json$. It then
 * passes each entry's URL to coreDbService.syncModelFromJsonModel, while init and unInstall only
 * print a line and unInit does nothing.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.service.CoreDbService;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.plugs.Plug;
import com.quavora.z1.core.util.JarUtils;

import java.net.URL;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BasePlugImpl implements Plug {

	@Autowired
	CoreTablesService coreTablesService;
	@Autowired
	CoreDbService coreDbService;

	public void init() throws Exception {
		System.out.println("begin plugin init ........");
	}

	public void install() throws Exception {
		System.out.println("begin plugin install ........");
		//获取jar文件的url路径
		String jarPath = this.getClass().getProtectionDomain().getCodeSource().getLocation().toString();
		// Turns the code-source location into a URL for the jar's root, e.g. file:/p/a.jar becomes
		// jar:file:/p/a.jar!/.
		String jarUrlPath =  "jar:"+jarPath+"!/" ; 
		URL fileUrl = new URL(jarUrlPath);
		//读取jar文件中init目录下的json文件路径
		List<URL> files = JarUtils.getFiles(fileUrl,".*init/.*\\.json$");
		for ( URL url : files) {
			//将json文件中描述的表结构、数据与数据库同步
			coreDbService.syncModelFromJsonModel(url);
		}

	}

	@Override
	public void unInstall() throws Exception {
		System.out.println("begin plugin unInstall ........");

	}

	@Override
	public void unInit() throws Exception {
	}
}
