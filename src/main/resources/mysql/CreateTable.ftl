<#function txt s>
<#return s?replace("\\", "\\\\")?replace("'", "''")?replace(";", "；")>
</#function>
<#function dbtype c>
<#local t = dataTypes[c.MXZD_ZIDLX]!c.MXZD_ZIDLX>
<#if c.MXZD_ZIDLX == "STRING(X)"><#return t?replace("x", c.MXZD_ZIDCD?c)></#if>
<#if c.MXZD_ZIDLX == "FLOAT(X)"><#return t?replace("x", c.MXZD_XIAOSJD?c)></#if>
<#return t>
</#function>
<#macro coldef c>`${c.MXZD_BIANH}` ${dbtype(c)}<#if (c.MXZD_YUNXWK!1) == 0> NOT NULL<#else> NULL</#if><#if c.MXZD_MORZ?has_content> DEFAULT <#if c.MXZD_MORZ?upper_case?starts_with("CURRENT_TIMESTAMP")>${c.MXZD_MORZ}<#else>'${txt(c.MXZD_MORZ)}'</#if></#if> COMMENT '${txt(c.MXZD_MINGC!"")}'</#macro>
<#-- foreign key checks are off while the table is created, so a linked table may come first; the session's own value comes back after -->
SET @FKC=@@FOREIGN_KEY_CHECKS, FOREIGN_KEY_CHECKS=0;
CREATE TABLE `${table.MX_BIANH}` (
<#list columns as c>
  <@coldef c/>,
</#list>
  PRIMARY KEY (`${table.MX_ZHUJZD}`)<#list indexs![] as i><#if (i.ISPK!0) != 1 && i.MXSY_BIANH?upper_case != "PRIMARY">,
  <#if (i.MXSY_SHIFWY!0) == 1>UNIQUE </#if>KEY `${i.MXSY_BIANH}` (<#list i.MXSY_ZIDLB?split(",") as f>`${f?trim}`<#sep>, </#list>)</#if></#list><#list links![] as l>,
  CONSTRAINT `${l.MXYS_BIANH}` FOREIGN KEY (`${l.MXYS_XUYGLZD}`) REFERENCES `${l.MXYS_GUANLB}` (`${l.MXYS_GUANLBZD}`)</#list>
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='${txt(table.MX_MINGC!"")}';
SET FOREIGN_KEY_CHECKS=@FKC
