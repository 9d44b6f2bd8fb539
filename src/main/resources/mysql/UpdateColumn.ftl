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
ALTER TABLE `${table.MX_BIANH}` CHANGE COLUMN `${oldColumn.MXZD_BIANH}` <@coldef newColumn/>
