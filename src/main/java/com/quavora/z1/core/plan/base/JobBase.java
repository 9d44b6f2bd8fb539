/*
 * Quartz job adapter whose execute forwards to the subclass's exec, which declares no checked
 * exceptions.
 */
package com.quavora.z1.core.plan.base;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * 计划任务的基类：Quartz 执行时调用 exec
 */
public abstract class JobBase implements Job {

	@Override
	public void execute(JobExecutionContext context) {
		exec(context);
	}

	public abstract void exec(JobExecutionContext context);
}
