<#list links as l>
ALTER TABLE `${table.MX_BIANH}` DROP FOREIGN KEY `${l.MXYS_BIANH}`;
</#list>
