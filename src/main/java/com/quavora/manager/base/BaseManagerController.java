package com.quavora.manager.base;

import com.quavora.z1.core.base.BaseController;

/**
* <p/>
* 模块管理controller基础类
*/
public class BaseManagerController extends BaseController {
	
}
