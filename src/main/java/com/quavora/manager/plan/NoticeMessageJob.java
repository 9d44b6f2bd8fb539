package com.quavora.manager.plan;

import com.quavora.manager.service.CoreTongzxxService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.plan.base.JobBase;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled job that sends pending notices through CoreTongzxxService; an overlapping trigger
 * returns at once while a run is still in progress.
 */
public class NoticeMessageJob extends JobBase {
	private final static Logger logger = LoggerFactory.getLogger(NoticeMessageJob.class);

	private  CoreTongzxxService coreTongzxxService;

	/**
	 * Static, so the in-progress flag is shared by every instance of this job class.
	 */
	private static final AtomicBoolean isFinish = new AtomicBoolean(true);

	@Override
	public void exec (JobExecutionContext context) {
		if(!isFinish.compareAndSet(true, false)) {
			return;
		}
		try {
			// The flag was cleared before the send and is restored in the finally block, so a failed
			// run never blocks later triggers.
			if(coreTongzxxService == null){
				// The service is looked up once from the application context and then kept for
				// later runs.
				coreTongzxxService = Context.getInstance().getBean(CoreTongzxxService.class);
			}
			try {
				coreTongzxxService.sendTongzxx();
			}catch (Exception e) {
				logger.error("消息发送现错误",e);
				e.printStackTrace();
			}
		}finally {
			isFinish.set(true);
		}
	}
}
