/*
 * Registers two Quartz jobs as Spring beans. Each JobDetail is built with storeDurably, so it can
 * be stored before a trigger exists. Each Trigger bean receives its JobDetail as a parameter. The
 * notice job repeats every 5 seconds indefinitely, and the backup job fires once a day at 02:00.
 */
package com.quavora.manager.plan;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 计划任务：每5秒推送一次通知；每天2点备份核心表
 */
@Configuration
public class PlanConfig {

	@Bean
	public JobDetail noticeMessageJobDetail() {
		// The identity name is the job key, so a second JobDetail with this name would clash in
		// the scheduler.
		return JobBuilder.newJob(NoticeMessageJob.class).withIdentity("NoticeMessageJob").storeDurably().build();
	}

	@Bean
	public Trigger noticeMessageTrigger(JobDetail noticeMessageJobDetail) {
		// repeatSecondlyForever(5) fires immediately on start, then every 5 seconds with no end.
		return TriggerBuilder.newTrigger().forJob(noticeMessageJobDetail)
				.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(5)).build();
	}

	@Bean
	public JobDetail pageBackupJobDetail() {
		return JobBuilder.newJob(PageBackupJob.class).withIdentity("PageBackupJob").storeDurably().build();
	}

	@Bean
	public Trigger pageBackupTrigger(JobDetail pageBackupJobDetail) {
		// dailyAtHourAndMinute(2, 0) builds the cron "0 0 2 ? * *", which runs in the JVM's
		// default time zone.
		return TriggerBuilder.newTrigger().forJob(pageBackupJobDetail)
				.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(2, 0)).build();
	}
}
