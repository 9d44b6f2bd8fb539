<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面</title></head>
<body>
<p>模型：<span id="modelId">${(modelId!)?html}</span> <span id="modelCode">${(modelCode!)?html}</span></p>
<#if params??>
<dl id="params">
<#list params as k, v><dt>${k?html}</dt><dd><#if v?is_string || v?is_number>${v?string?html}<#elseif v?is_boolean>${v?c}</#if></dd></#list>
</dl>
</#if>
</body>
</html>
