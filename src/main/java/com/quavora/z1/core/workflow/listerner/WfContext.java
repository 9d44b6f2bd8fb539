/*
 * A HashMap with no members of its own; its serialVersionUID pins the serial form it inherits from
 * HashMap.
 */
package com.quavora.z1.core.workflow.listerner;

import java.util.HashMap;

/**
 * 流程上下文，作为流程变量 cxt 保存；rwid 为业务数据id
 */
public class WfContext<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;
}
