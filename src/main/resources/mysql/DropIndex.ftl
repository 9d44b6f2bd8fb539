<#list indexs as i>
DROP INDEX `${i.MXSY_BIANH}` ON `${table.MX_BIANH}`;
</#list>
