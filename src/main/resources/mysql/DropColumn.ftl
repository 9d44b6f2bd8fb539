ALTER TABLE `${table.MX_BIANH}`<#list columns as c> DROP COLUMN `${c.MXZD_BIANH}`<#sep>,</#list>
