/*
 * Scheduled Quartz job that zips a fixed set of core tables into a dated backup file after pruning
 * old backups. On its first run exec resolves CoreTablesService from the application context. Each
 * run then builds the table list from the static id constants and deletes files in the backup
 * directory whose names carry a date more than fifteen days back. It then calls exportModelZip
 * with that directory and a yyyyMMdd.zip name. Any exception from pruning or export is logged, and
 * the run ends without rethrowing.
 */
package com.quavora.manager.plan;

import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.plan.base.JobBase;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 核心表 备份
 */
public class PageBackupJob extends JobBase {
	private static final Logger logger = LoggerFactory.getLogger(PageBackupJob.class);

	//数据备份表
	static String BD_ORG="DAFC9C82FF404EDDBF022997B27196C1";
	static String BD_DEPT="6BD1A52D96894735BA2ABAE5BA3B0FA0";
	static String CORE_APIBBGL="AC49502A1E2A465EA3794DBC12DD2752";
	static String CORE_APIGL="690A4A84D0A04BA6A3A0E0EAD8C48A40";
	static String CORE_BIANHSCB="5834AF803FFC4F668E05B2C1DB0F207F";
	static String CORE_BIAODYWRZ="2DFB2AB0F8D6466689F087EB639B4290";
	static String CORE_DATA_COLLECTION="D1A0850A20CB4EDDBDB2B62F0B773028";
	static String CORE_DICTIONARY="399E3124DD9647E5B5A58DD9981E7631";
	static String CORE_DICTIONARYMX="4283DFC145534C9D91F493F878E18729";
	static String CORE_FILESRES="D4AB77C149154C97A5168009DC55210D";
	static String CORE_FW="97D8335639B64FD2ACF7786F9F6C99C7";
	static String CORE_GROUP="E00456F5333C44C6B10086B7298B2D5C";
	static String CORE_GROUP_ROLE="5AFDBDF8824F406FB308D48B0AF02C8B";
	static String CORE_HOMEPAGE_DESIGN="215587F84D0D451F82044C281CC556EB";
	static String CORE_LARGE_SCREEN="4A74A1DFC7A946ABAC98B7AC0D6C2543";
	static String CORE_MODEL_Design="AF896A18316845CDB81009CE3FC31013";
	static String CORE_PLAN="24EF0D944DEE4A86A51544F45EB12D5F";
	static String CORE_PLAN_MX="6F1774EC0AF74401BFAB544F31078A29";
	static String CORE_PLUGIN="175CAF8D9D1448EA85BE1910449F7FD8";
	static String CORE_REPORT="E6E12DF261D64EA6A71D52A9F4DE0365";
	static String CORE_RES="E51669911BD34BC79D110E3DB6F8FE6E";
	static String CORE_RES_MX="B5F7E3E133B445F9A4EE8BC4FAE4B99C";
	static String CORE_RIGHTRES_LEVEL="94B813797E0944C480D1DDE137769570";
	static String CORE_RIGHT_RES="54C9CE5B05D54F74AA992377D6823D69";
	static String CORE_ROLE="FFE5A83DD37344EA9203B475A419BD8A";
	static String CORE_ROLE_MX="27C2B3B2EF18425F9352BC8F36C0A173";
	static String CORE_SYSOPT="901CF522AAFE4B09B2BA8DB6F4DCD7FB";
	static String CORE_SYSOPTMX="BC3F9B35B8C84A58B60EB2643A1F4D1C";
	static String CORE_TABLES="2107610C30434039B0F894503AF496D5";
	static String CORE_USER="E7FD3FB175A044D99F783314687AD3E3";
	static String CORE_USERDEPT="20D9C352AA484FC9954F53C39B2AEDBE";
	static String CORE_VERSION="7137F9993C7E4D6B8FEF43AAE459C9A7";
	static String CORE_WARN="FE04E047DDC3476A83C9B486942D387E";
	static String CORE_WORKFLOW_FUNCTIONS="675E6CC65D5E4F69A39CA1C799E416D1";
	static String CORE_WX_USERINFO="EFC5C3F8DA7F4362B294BA684980707C";

	/**
	 * exec and delete15DaysFile both append this to FileUitls.getClassPath(), so pruning scans the
	 * same directory the export writes into.
	 */
	static String BACKUP_DIR = "/static/appdata/filesres/backup/";

    /**
     * This field is not injected; it is filled from the application context on the first exec call
     * and reused by this job instance afterwards.
     */
    private  CoreTablesService coreTableService;

    @Override
    public void exec(JobExecutionContext context) {
        if (coreTableService==null) {
        	coreTableService = Context.getInstance().getBean(CoreTablesService.class);
		}
		// The list is rebuilt on every run, and each entry pairs a table id with the same "1=1"
		// string.
		List<CoreTables> tables= Lists.newArrayList(new CoreTables(BD_ORG,"1=1"),
				new CoreTables(BD_DEPT,"1=1"),
				new CoreTables(CORE_APIBBGL,"1=1"),
				new CoreTables(CORE_APIGL,"1=1"),
				new CoreTables(CORE_BIANHSCB,"1=1"),
				new CoreTables(CORE_BIAODYWRZ,"1=1"),
				new CoreTables(CORE_DATA_COLLECTION,"1=1"),
				new CoreTables(CORE_DICTIONARY,"1=1"),
				new CoreTables(CORE_DICTIONARYMX,"1=1"),
				new CoreTables(CORE_FILESRES,"1=1"),
				new CoreTables(CORE_GROUP,"1=1"),
				new CoreTables(CORE_GROUP_ROLE,"1=1"),
				new CoreTables(CORE_HOMEPAGE_DESIGN,"1=1"),
				new CoreTables(CORE_LARGE_SCREEN,"1=1"),
				new CoreTables(CORE_MODEL_Design,"1=1"),
				new CoreTables(CORE_PLAN,"1=1"),
				new CoreTables(CORE_PLAN_MX,"1=1"),
				new CoreTables(CORE_REPORT,"1=1"),
				new CoreTables(CORE_RES,"1=1"),
				new CoreTables(CORE_RES_MX,"1=1"),
				new CoreTables(CORE_RIGHTRES_LEVEL,"1=1"),
				new CoreTables(CORE_RIGHT_RES,"1=1"),
				new CoreTables(CORE_ROLE,"1=1"),
				new CoreTables(CORE_ROLE_MX,"1=1"),
				new CoreTables(CORE_SYSOPT,"1=1"),
				new CoreTables(CORE_SYSOPTMX,"1=1"),
				new CoreTables(CORE_TABLES,"1=1"),
				new CoreTables(CORE_USER,"1=1"),
				new CoreTables(CORE_USERDEPT,"1=1"),
				new CoreTables(CORE_VERSION,"1=1"),
				new CoreTables(CORE_WARN,"1=1"),
				new CoreTables(CORE_WORKFLOW_FUNCTIONS,"1=1"),
				new CoreTables(CORE_WX_USERINFO,"1=1")
				);
		// Pruning runs before the export inside the same try, so an exception while pruning skips
		// that run's export, and either failure is only logged.
		try {
			//备份前先删除15天之前的备份文件
			delete15DaysFile();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			// The name depends only on the current day in the JVM default time zone, so two runs
			// on one day pass the same file name to exportModelZip.
			String fileName = df.format(new Date())+".zip";
			coreTableService.exportModelZip(tables, FileUitls.getClassPath() + BACKUP_DIR, fileName);
		}catch (Exception e){
			logger.error("数据备份出现错误", e);
		}
    }

	/**
	 * Deletes regular files in the backup directory whose name-derived date is past the
	 * fifteen-day cutoff and leaves subdirectories and names without a parsable date alone. If the
	 * directory does not exist, isDirectory is false and nothing happens.
	 */
	private void delete15DaysFile() throws FileNotFoundException {
		File directory = new File(FileUitls.getClassPath() + BACKUP_DIR);

		if (directory.isDirectory()) {
			// listFiles returns null when the path cannot be listed, which is why there is a null
			// check before iterating.
			File[] files = directory.listFiles();
			//15天之前的文件进行删除
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && isFileOlderThan15Days(file)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Age is judged by the file name, not the modification time. Every digit in the name is joined
	 * and parsed as yyyyMMdd, and the result is compared with now minus fifteen days.
	 */
	public boolean isFileOlderThan15Days(File file) {
		Date currentTime = new Date();
		// 15*24*60*60 = 1,296,000 still fits in an int, and multiplying by 1000L promotes the
		// result to long, giving 1,296,000,000 ms.
		long fifteenDaysAgo = currentTime.getTime() - 15 * 24 * 60 * 60 * 1000L; // 15天前的时间戳

		// 获取文件名中的时间信息
		String fileName = file.getName();
		// For a name in the yyyyMMdd.zip form the digits are exactly the date, while a name such
		// as backup.zip yields an empty string, which fails to parse and so returns false.
		String dateStr = fileName.replaceAll("[^0-9]", ""); // 提取文件名中的数字部分，应该为 yyyyMMdd 格式的日期

		// 将日期字符串转换为日期对象
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date fileDate;
		try {
			// SimpleDateFormat is lenient by default, so a digit string that is not a real
			// calendar date can still parse instead of reaching the catch.
			fileDate = sdf.parse(dateStr);
		} catch (ParseException e) {
			return false; // 无法解析日期，不是符合要求的文件
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(fileDate);
		long fileDateLong = cal.getTimeInMillis();

		// The parsed date is midnight at the start of that day, so a file counts as old only when
		// that midnight is strictly earlier than the cutoff instant.
		return fileDateLong < fifteenDaysAgo;
	}

}
