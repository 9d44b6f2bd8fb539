/*
 * Runs SQL text in two styles. The JDBC methods pass :name parameters to
 * NamedParameterJdbcTemplate from a Map or a bean. selectList and update first let MyBatis turn
 * dynamic SQL, with if tags, ${name} and #{name}, into SQL with "?" placeholders plus parameter
 * mappings; values then reads each mapped value from the parameters in order, and JdbcTemplate
 * runs the statement. getBoundSql only expands the dynamic parts and returns text, without running
 * anything.
 */
package com.quavora.z1.core.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.scripting.xmltags.DynamicContext;
import org.apache.ibatis.scripting.xmltags.SqlNode;
import org.apache.ibatis.scripting.xmltags.TextSqlNode;
import org.apache.ibatis.scripting.xmltags.XMLScriptBuilder;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Component;

/**
 * 执行SQL：JDBC（:name 参数）与MyBatis动态SQL（#{name}、&lt;if&gt;等）
 */
@Component("sqlExecutor")
public class SqlExecutor {
	@Autowired
	JdbcTemplate jdbcTemplate;
	@Autowired
	NamedParameterJdbcTemplate namedJdbcTemplate;
	@Autowired
	SqlSessionFactory sqlSessionFactory;

	public int[] execSqlBatchJdbc(String[] sqls) {
		// Each string is a complete statement; the result holds one update count per statement.
		return jdbcTemplate.batchUpdate(sqls);
	}

	public int[] execSqlBatchJdbc(String sql, Map<String, String>[] params) {
		// One statement run once per map, all in a single batch.
		return namedJdbcTemplate.batchUpdate(sql, params);
	}

	/**
	 * 执行一条带 :name 参数的语句，参数为Map或实体
	 */
	public int execSqlJdbc(String sql, Object params) {
		return namedJdbcTemplate.update(sql, source(params));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<LinkedHashMap<String, Object>> selectJdbc(String sql, Map<String, Object> params) {
		// The default column map ignores key case; a plain LinkedHashMap keeps column order and
		// makes key lookups exact, which is also why the raw cast to LinkedHashMap rows holds.
		return (List) namedJdbcTemplate.query(sql, source(params), new ColumnMapRowMapper() {
			@Override
			protected Map<String, Object> createColumnMap(int columnCount) {
				return new LinkedHashMap<>(columnCount);
			}
		});
	}

	/**
	 * 按参数展开MyBatis动态SQL（&lt;if&gt;等、${name}），#{name} 参数保留
	 */
	public String getBoundSql(String sql, Map<String, Object> params) {
		Configuration cfg = sqlSessionFactory.getConfiguration();
		SqlNode node = new TextSqlNode(sql);
		// Only text with a closing tag is treated as XML; plain text goes through TextSqlNode,
		// which only substitutes ${name}.
		if (sql.contains("</")) {
			// MyBatis parses dynamic tags only inside a script element, so the text is wrapped
			// unless it already starts with one.
			String script = sql.trim().startsWith("<script>") ? sql : "<script>" + sql + "</script>";
			XNode root = new XPathParser(script, false, cfg.getVariables(), new XMLMapperEntityResolver()).evalNode("/script");
			// The anonymous subclass exists to call the protected parseDynamicTags on the parsed
			// node.
			node = new XMLScriptBuilder(cfg, root, Map.class) {
				SqlNode rootNode() {
					return parseDynamicTags(root);
				}
			}.rootNode();
		}
		DynamicContext context = new DynamicContext(cfg, params);
		node.apply(context);
		// #{name} markers stay as text, e.g. "select * from T <if test='id != null'>where
		// ID=#{id}</if>" with id 5 gives "select * from T where ID=#{id}".
		return context.getSql();
	}

	public List<Map<String, Object>> selectList(String sql, Map<String, Object> params) {
		BoundSql bs = bind(sql, params);
		return jdbcTemplate.queryForList(bs.getSql(), values(bs, params));
	}

	public Object selectOne(String sql) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql);
		// Runs the SQL without parameters and returns the first row as a column map, or null when
		// there is none; further rows are ignored.
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int update(String sql, Map<String, Object> params) {
		BoundSql bs = bind(sql, params);
		return jdbcTemplate.update(bs.getSql(), values(bs, params));
	}

	@SuppressWarnings("unchecked")
	private static SqlParameterSource source(Object params) {
		// A Map, or null, is read by key; any other object is read through its bean getters.
		if (params == null || params instanceof Map) {
			return new MapSqlParameterSource((Map<String, Object>) params);
		}
		return new BeanPropertySqlParameterSource(params);
	}

	private BoundSql bind(String sql, Map<String, Object> params) {
		Configuration cfg = sqlSessionFactory.getConfiguration();
		// Same wrapping rule as getBoundSql; the resulting SqlSource replaces each #{name} with
		// "?", e.g. "where ID=#{id}" becomes "where ID=?" with one mapping, id.
		String script = sql.contains("</") && !sql.trim().startsWith("<script>") ? "<script>" + sql + "</script>" : sql;
		return cfg.getDefaultScriptingLanguageInstance().createSqlSource(cfg, script, Map.class).getBoundSql(params);
	}

	private Object[] values(BoundSql bs, Map<String, Object> params) {
		MetaObject meta = sqlSessionFactory.getConfiguration().newMetaObject(params);
		List<ParameterMapping> mappings = bs.getParameterMappings();
		Object[] ret = new Object[mappings.size()];
		for (int i = 0; i < ret.length; i++) {
			String prop = mappings.get(i).getProperty();
			// Values created during binding, such as items of a foreach loop, come first;
			// otherwise the property is read from params, where dotted names like "a.b" reach
			// nested values. With params {id=5} and one mapping id, the result is [5]; null params
			// fill every slot with null.
			ret[i] = bs.hasAdditionalParameter(prop) ? bs.getAdditionalParameter(prop) : params == null ? null : meta.getValue(prop);
		}
		return ret;
	}
}
