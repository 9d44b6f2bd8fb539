SELECT TABLE_NAME FROM information_schema.TABLES
WHERE TABLE_SCHEMA = <#if condition?has_content>'${condition?replace("'", "''")}'<#else>DATABASE()</#if> AND TABLE_TYPE = 'BASE TABLE'
ORDER BY TABLE_NAME
