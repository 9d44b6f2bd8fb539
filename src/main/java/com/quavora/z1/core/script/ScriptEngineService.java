/*
 * Each call evaluates the source text or file in a new GroovyShell, so no variables carry over
 * between runs. Both overloads get their variables from the same binding helper.
 */
package com.quavora.z1.core.script;

import java.io.File;
import java.util.Map;

import com.quavora.z1.core.base.RetVo;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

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
	 * A null map gives an empty binding; otherwise each entry becomes a script variable of the
	 * same name.
	 */
	private static Binding binding(Map<String, Object> variables) {
		Binding binding = new Binding();
		if (variables != null) {
			variables.forEach(binding::setVariable);
		}
		return binding;
	}
}
