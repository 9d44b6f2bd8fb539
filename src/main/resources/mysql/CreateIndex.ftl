<#list indexs as i>
CREATE <#if (i.MXSY_SHIFWY!0) == 1>UNIQUE </#if>INDEX `${i.MXSY_BIANH}` ON `${table.MX_BIANH}` (<#list i.MXSY_ZIDLB?split(",") as f>`${f?trim}`<#sep>, </#list>);
</#list>
