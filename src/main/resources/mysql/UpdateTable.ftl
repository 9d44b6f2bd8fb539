<#if table.MX_BIANH != newtable.MX_BIANH>
RENAME TABLE `${table.MX_BIANH}` TO `${newtable.MX_BIANH}`;
</#if>
ALTER TABLE `${newtable.MX_BIANH}` COMMENT = '${(newtable.MX_MINGC!"")?replace("\\", "\\\\")?replace("'", "''")?replace(";", "；")}'
