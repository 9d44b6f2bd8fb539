SELECT COUNT(DISTINCT INDEX_NAME) FROM information_schema.STATISTICS
WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '${table.MX_BIANH?replace("'", "''")}'
  AND INDEX_NAME = '${index.MXSY_BIANH?replace("'", "''")}'
