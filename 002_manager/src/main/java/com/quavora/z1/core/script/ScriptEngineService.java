package com.quavora.z1.core.script;

import java.io.File;
import java.util.Map;

import com.quavora.z1.core.base.RetVo;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

/**
 * Groovy脚本引擎：结果放在 RetVo.obj 中，脚本的异常抛给调用者
 */
public class ScriptEngineService {

	public RetVo evalGroovyScript(String script, Map<String, Object> variables) throws Exception {
		return RetVo.getNewInstance(RetVo.retstate.OK, null, new GroovyShell(binding(variables)).evaluate(script));
	}

	public RetVo evalGroovyScript(File scriptFile, Map<String, Object> variables) throws Exception {
		return RetVo.getNewInstance(RetVo.retstate.OK, null, new GroovyShell(binding(variables)).evaluate(scriptFile));
	}

	/**
	 * 调用脚本文件中的方法 method
	 */
	public RetVo evalGroovyScriptMethod(File scriptFile, String method, Object[] args) {
		try {
			Script script = new GroovyShell().parse(scriptFile);
			return RetVo.getNewInstance(RetVo.retstate.OK, null, script.invokeMethod(method, args));
		} catch (Exception e) {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, e.getMessage(), null);
		}
	}

	private static Binding binding(Map<String, Object> variables) {
		Binding binding = new Binding();
		if (variables != null) {
			variables.forEach(binding::setVariable);
		}
		return binding;
	}
}
