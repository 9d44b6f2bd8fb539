/*
 * Rewrites SQL text with JSqlParser for MyBatis use: it classifies statements, reads and edits the
 * parts of a plain SELECT, and adds WHERE and ORDER BY clauses built from AdvQueryItem filters.
 * The main path is buildSelect. It calls parse to hide each #{..} or ${..} placeholder as a
 * hex-named parameter, then addWhere and addOrderBy to change the parsed tree, then
 * toMyBatisString to print the tree and restore the placeholders. Condition builders write each
 * bound value into the caller's inParams map under the name their #{..} placeholder uses, and
 * needNewParamName renames on clashes. Most helpers that take a SelectBody act only on a
 * PlainSelect and give null, false, an empty list or no change for other bodies.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.AdvQueryItem;
import com.quavora.z1.core.util.DateUtils;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class SqlUtils {
    // order-by columns with this prefix are Base64 encoded
    public static final String BASE64_FLAG="BAS64:";
     /**
      * One constant for each JSqlParser statement class that getSqlType checks, plus NONE for any
      * other parsed statement.
      */
     public enum SqlType{
        ALTER, CREATEINDEX, CREATETABLE, CREATEVIEW, DELETE, DROP, EXECUTE, INSERT, MERGE, REPLACE, SELECT, TRUNCATE, UPDATE, UPSERT, NONE
    }
    /**
     * Parses the text with the plain JSqlParser parser and maps the statement's class to a SqlType
     * through an instanceof chain. A statement of no listed class gives NONE, and text that does
     * not parse throws JSQLParserException.
     */
    public static SqlType getSqlType(String sql) throws JSQLParserException {
        Statement sqlStmt = CCJSqlParserUtil.parse(new StringReader(sql));

        if( sqlStmt instanceof Alter ){
            return SqlType.ALTER;
        }else if (sqlStmt instanceof CreateIndex) {
            return SqlType.CREATEINDEX;
        }

        else if (sqlStmt instanceof CreateTable) {
            return SqlType.CREATETABLE;
        }

        else if (sqlStmt instanceof CreateView) {

            return SqlType.CREATEVIEW;
        }

        else if (sqlStmt instanceof Delete) {

            return SqlType.DELETE;
        }

        else if (sqlStmt instanceof Drop) {

            return SqlType.DROP;
        }

        else if (sqlStmt instanceof Execute) {

            return SqlType.EXECUTE;
        }

        else if (sqlStmt instanceof Insert) {

            return SqlType.INSERT;
        }

        else if (sqlStmt instanceof Merge) {

            return SqlType.MERGE;
        }

        else if (sqlStmt instanceof Replace) {

            return SqlType.REPLACE;
        }

        else if (sqlStmt instanceof Select) {
            return SqlType.SELECT;
        }

        else if (sqlStmt instanceof Truncate) {

            return SqlType.TRUNCATE;
        }

        else if (sqlStmt instanceof Update) {

            return SqlType.UPDATE;
        }

        else if (sqlStmt instanceof Upsert) {
            return SqlType.UPSERT;
        }



       return SqlType.NONE;

    }
    /**
     * Parses one statement as written, without the placeholder hiding that parse performs, so any
     * #{..} text reaches the parser unchanged.
     */
    public static Statement getStatement(String sql) throws JSQLParserException {
        Statement sqlStmt = CCJSqlParserUtil.parse(new StringReader(sql));
        return  sqlStmt;
    }
    /**
     * Lists the names of the tables the SELECT refers to, as TablesNamesFinder collects them from
     * the statement tree.
     */
    public static List<String> getTableList(Select statement){
        TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
        List<String> tableList = tablesNamesFinder.getTableList(statement);
        return tableList;
    }
    /**
     * A body that is not a PlainSelect gives a new empty list rather than null, unlike getLimit,
     * getSelectColumn and getOrderBy.
     */
    public static List<Join> getJoins(SelectBody selectBody){
        if(selectBody instanceof  PlainSelect){
            List<Join> joins=((PlainSelect)selectBody).getJoins();
            return joins;
        }
        return new ArrayList<Join>();
    }
    public static List<Table> getIntoTables(SelectBody selectBody){
        if(selectBody instanceof  PlainSelect){

            List<Table> tables=((PlainSelect)selectBody).getIntoTables();
            return tables;
        }
        return new ArrayList<Table>();
    }
    /**
     * Only a PlainSelect is changed; for any other body the given tables are ignored.
     */
    public static void setIntoTables(SelectBody selectBody,List<Table> tables){
        if(selectBody instanceof  PlainSelect){


            ((PlainSelect)selectBody).setIntoTables(tables);
        }
    }
    public static Limit getLimit(SelectBody selectBody){
        if(selectBody instanceof   PlainSelect){
            Limit limit=((PlainSelect)selectBody).getLimit();
            return  limit;
        }
        return null;
    }
    /**
     * Replaces any existing LIMIT with a new Limit that holds only the row count, so anything else
     * stored in the previous Limit object is dropped; rowCount 100 prints as LIMIT 100.
     */
    public static void setLimit(SelectBody selectBody,long rowCount){
        if(selectBody instanceof   PlainSelect){
            Limit limit=new Limit();
            limit.setRowCount(new LongValue(String.valueOf(rowCount)));
            ((PlainSelect)selectBody).setLimit(limit);     }

    }
    public static FromItem getFromItem(SelectBody selectBody){


        if( selectBody instanceof PlainSelect){
            FromItem fromItem=((PlainSelect)selectBody).getFromItem();
            return  fromItem;
        }
        else if( selectBody instanceof   WithItem){
            getFromItem(((WithItem)selectBody).getSubSelect().getSelectBody());
        }

       return null;
    }
    /**
     * Returns the FROM item of a PlainSelect only when it is a subquery, such as the (SELECT ...)
     * in SELECT * FROM (SELECT ...) t; a plain table in FROM gives null.
     */
    public static SubSelect getSubSelect(SelectBody selectBody){


        if( selectBody instanceof PlainSelect){
            FromItem fromItem=((PlainSelect)selectBody).getFromItem();
            if (fromItem instanceof SubSelect) {
                return (SubSelect) fromItem;
            }
        }
        else if( selectBody instanceof   WithItem){
           getSubSelect(((WithItem)selectBody).getSubSelect().getSelectBody());
        }

       return null;
    }
    /**
     * True only for two nested levels of subquery in FROM, as in SELECT * FROM (SELECT * FROM
     * (SELECT ...) a) b. One level, a table in FROM, or an inner body that is not a PlainSelect
     * all give false.
     */
    public static boolean isMultiSubSelect(SelectBody selectBody){


        if( selectBody instanceof PlainSelect){
            FromItem fromItem=((PlainSelect)selectBody).getFromItem();
            if (fromItem instanceof SubSelect) {
                SubSelect subSelect = (SubSelect) fromItem;
                SelectBody subSb = subSelect.getSelectBody();
                if (subSb instanceof PlainSelect) {
                    FromItem subFromItem = ((PlainSelect)subSb).getFromItem();
                    if (subFromItem instanceof SubSelect) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Returns null, not an empty list, when the body is not a PlainSelect.
     */
    public static List<SelectItem> getSelectColumn(SelectBody selectBody){

        if( selectBody instanceof PlainSelect){
            List<SelectItem> selectItems=((PlainSelect)selectBody).getSelectItems();
            return  selectItems;
        }

        return null;
    }
    public static List<OrderByElement> getOrderBy(SelectBody selectBody){

        if( selectBody instanceof PlainSelect){
            List<OrderByElement> orderBys=((PlainSelect)selectBody).getOrderByElements();
            return  orderBys;
        }

        return null;
    }
    /**
     * Builds one ORDER BY element per map key, in the map's own iteration order, and puts them
     * after any existing ORDER BY elements. A null map or a body that is not a PlainSelect changes
     * nothing.
     */
    public static void addOrderBy(SelectBody selectBody,Map<String,String> orders) throws Exception {
        if( selectBody instanceof PlainSelect &&orders!=null){
            PlainSelect plain=((PlainSelect)selectBody);
            List<OrderByElement> orderByElements=new ArrayList<>();
            for(String orderColumn:orders.keySet()){
                // A blank or missing direction means ascending; any other non-blank value except
                // ASC (in any case), such as desc, means descending.
                Boolean isAsc=true;
                if(StringUtils.isNoneBlank(orders.get(orderColumn))){
                    isAsc="ASC".equalsIgnoreCase(orders.get(orderColumn));
                }
                OrderByElement orderByElement=new OrderByElement();
                // For a flagged key, the text after BASE64_FLAG is decoded with
                // EncrptUtils.decryptByBase64, and the decoded text, not the key, becomes the sort
                // expression.
                if(orderColumn.startsWith(BASE64_FLAG)){
                    orderColumn=orderColumn.substring(BASE64_FLAG.length(),orderColumn.length());
                    orderColumn= EncrptUtils.decryptByBase64(orderColumn);
                }
                // The column text is parsed as a full expression, so function calls are accepted
                // as well as names. Text that fails to parse throws before the statement is
                // touched, so no elements are added.
                Expression orderbyExp= CCJSqlParserUtil.parseExpression(orderColumn);
                orderByElement.setExpression(orderbyExp);
                orderByElement.setAsc(isAsc);
                orderByElements.add(orderByElement);
            }
            if(orderByElements.size()>0){
                List<OrderByElement> orderBys=plain.getOrderByElements();
                if(orderBys==null||orderBys.size()<=0){
                    plain.setOrderByElements(orderByElements);
                }else{
                    orderBys.addAll(orderByElements);
                }
            }
        }
    }
    /**
     * Joins andFields with AND from left to right and orFields with OR, then merges the two groups
     * into the WHERE clause. With an existing W, and [A,B] and or [C,D], the result is W AND (A
     * AND B) AND (C OR D). The OR group is parenthesised so it cannot bind to the AND terms beside
     * it. Empty lists add nothing.
     */
    public static void addWhereExpression(SelectBody selectBody,List<Expression> andFields,List<Expression> orFields){
        if( selectBody instanceof PlainSelect) {
            PlainSelect plain = (PlainSelect) selectBody;
            Expression andExpression = null;
            for (Expression condition : andFields) {
                if (andExpression == null) {
                    andExpression = condition;
                } else {
                    andExpression = new AndExpression(andExpression, condition);
                }
            }

            Expression orExpression = null;
            for (Expression condition : orFields) {
                if (orExpression == null) {
                    orExpression = condition;
                } else {
                    orExpression = new OrExpression(orExpression, condition);

                }
            }

            // With no existing WHERE and both groups present, the AND group stays bare beside the
            // OR group: A AND B AND (C OR D).
            if (plain.getWhere() == null) {

                if (andExpression != null && orExpression != null) {

                    plain.setWhere(new AndExpression(andExpression, new Parenthesis(orExpression)));

                } else if (orExpression != null) {
                    plain.setWhere(new Parenthesis(orExpression));

                } else if (andExpression != null) {

                    plain.setWhere(new Parenthesis(andExpression));
                }
            } else {


                if (andExpression != null && orExpression != null) {
                    plain.setWhere(new AndExpression(new AndExpression(plain.getWhere(), new Parenthesis(andExpression)), new Parenthesis(orExpression)));
                } else if (orExpression != null) {
                    plain.setWhere(new AndExpression(plain.getWhere(), new Parenthesis(orExpression)));

                } else if (andExpression != null) {

                    plain.setWhere(new AndExpression(plain.getWhere(), new Parenthesis(andExpression)));

                }


            }


        }

    }

    /**
     * Turns one AdvQueryItem into a condition. A non-blank custom text is parsed as a whole
     * condition and wrapped in parentheses, which skips type handling and inParams. Otherwise date
     * values are converted first and the item's type picks a builder. A type with no branch here
     * returns null.
     */
    public static Expression buildExpression(SelectBody selectBody , AdvQueryItem item,Map<String,Object> inParams) throws Exception {
        Expression ret =null;
        if (StringUtils.isNotBlank(item.getCustom())) {
            Expression condExpr = CCJSqlParserUtil.parseCondExpression(item.getCustom());
            ret = new Parenthesis(condExpr);

        } else {
            processAdvQueryItem(item);
            if (item.getType() == AdvQueryItem.AdvQueryType.equeal) {
                ret = builderEqualsExpression(item,inParams);
            } else if (item.getType() == AdvQueryItem.AdvQueryType.between) {
                ret = builderBetweenExpression(item,inParams);
            } else if (item.getType() == AdvQueryItem.AdvQueryType.in) {
               ret=builderInExpression(item,inParams);
            } else if (item.getType() == AdvQueryItem.AdvQueryType.greaterThan) {
                ret=builderGreaterThanExpression(item,inParams);
            } else if (item.getType() == AdvQueryItem.AdvQueryType.greaterThanEqual) {
                ret=builderGreaterThanEqualsExpression(item,inParams);
            } else if (item.getType() == AdvQueryItem.AdvQueryType.lessThan) {
                // lessThan is written as NOT (col >= #{p}) and lessThanEqual as NOT (col > #{p}),
                // so the two greater-than builders serve all four comparisons.
                ret=new NotExpression(new Parenthesis(builderGreaterThanEqualsExpression(item,inParams)));
            } else if (item.getType() == AdvQueryItem.AdvQueryType.lessThanEqual) {
                ret=new NotExpression(new Parenthesis(builderGreaterThanExpression(item,inParams)));
            } else if (item.getType() == AdvQueryItem.AdvQueryType.like) {
                ret=builderLikeExpressionEx(item,inParams);
            }
        }
        return ret;
    }
    /**
     * Collects AND conditions from advQuerys in order, then from extraExprs, and OR conditions
     * from quickQuerys, then hands both lists to addWhereExpression. Null or empty item lists are
     * skipped. For a body that is not a PlainSelect both lists stay empty and the WHERE is
     * unchanged.
     */
    public static void addWhere(SelectBody selectBody, Map<String,Object> inParams,List<AdvQueryItem> advQuerys,List<AdvQueryItem> quickQuerys,List<Expression> extraExprs) throws Exception {
        List<Expression> aFields=new ArrayList<>();
        List<Expression> oFields=new ArrayList<>();
        if( selectBody instanceof PlainSelect) {

            if(advQuerys!=null&&advQuerys.size()>0)
              for(AdvQueryItem item: advQuerys){
                Expression expr=buildExpression(selectBody, item,inParams);
                aFields.add(expr);
            }

            if(extraExprs.size()>0){
                aFields.addAll(extraExprs);
            }

            if(quickQuerys!=null&&quickQuerys.size()>0)
            for(AdvQueryItem item: quickQuerys){
                // Every quick query binds the same parameter, likeValue, so all of them are
                // matched against one search text. This method does not put that value into
                // inParams.
                Expression whereExpression = builderLikeExpression(item, "likeValue");
                oFields.add(whereExpression);
            }


        }
        addWhereExpression(selectBody,aFields,oFields);
    }
    /**
     * Builds col > #{p} and binds the item's value in inParams under p. The placeholder text is
     * carried in a LongValue so that the printed tree shows #{p} as written.
     */
    static Expression builderGreaterThanExpression(AdvQueryItem item,Map<String,Object> inParams){
        GreaterThan expr = new GreaterThan();
        expr.setLeftExpression(new Column(item.getName()));
        String pName=item.getName();
        if(needNewParamName(item.getName(),item.getVal(),inParams)){
            pName=pName+ UtilServiceImpl.getUUID();
        }

        Expression value = new LongValue("#{" + pName + "}");
        expr.setRightExpression(value);
        inParams.put(pName,item.getVal());
        return expr;
    }
   /**
    * True only when the name is already bound to a different value. An equal value, checked with
    * Objects.equals so that two nulls match, lets the existing name be reused. Example: a second
    * age filter of 30, when age already holds 18, is bound under age plus a getUUID suffix.
    */
   static  boolean needNewParamName(String paramName,Object value,Map<String,Object> inParams){
        return inParams.containsKey(paramName)&&!Objects.equals(inParams.get(paramName),value);
    }
    /**
     * Same as builderGreaterThanExpression but with >=; under NOT it also serves lessThan.
     */
    static Expression builderGreaterThanEqualsExpression(AdvQueryItem item,Map<String,Object> inParams){
        GreaterThanEquals expr = new GreaterThanEquals();
        expr.setLeftExpression(new Column(item.getName()));
        String pName=item.getName();
        if(needNewParamName(item.getName(),item.getVal(),inParams)){
            pName=pName+UtilServiceImpl.getUUID();
        }
        Expression value = new LongValue("#{" + pName + "}");
        expr.setRightExpression(value);
        inParams.put(pName,item.getVal());
        return expr;
    }
    /**
     * If only val is set, the result is col >= #{name}. If only val1 is set, it is col <= #{name},
     * bound to val1. Otherwise, including when both are null, it is col BETWEEN #{name_begin} AND
     * #{name_end}, with val and val1 bound under those two names.
     */
    static Expression builderBetweenExpression(AdvQueryItem item,Map<String,Object> inParams) throws Exception {
        if((item.getVal()!=null&&item.getVal1()==null)) {
            GreaterThanEquals expr = new GreaterThanEquals();
            expr.setLeftExpression(new Column(item.getName()));
            String pName=item.getName();
            if(needNewParamName(item.getName(),item.getVal(),inParams)){
                pName=pName+UtilServiceImpl.getUUID();
            }
            Expression value = new LongValue("#{" + pName + "}");
            expr.setRightExpression(value);
            inParams.put(pName,item.getVal());
            return expr;
        }else  if((item.getVal()==null&&item.getVal1()!=null)) {
            MinorThanEquals expr = new MinorThanEquals();

            expr.setLeftExpression(new Column(item.getName()));
            String pName=item.getName();
            if(needNewParamName(item.getName(),item.getVal(),inParams)){
                pName=pName+UtilServiceImpl.getUUID();
            }
            Expression value = new LongValue("#{" + pName + "}");
            expr.setRightExpression(value);
            inParams.put(pName,item.getVal1());
            return expr;
        }
        // For a column price the two bound names are price_begin and price_end, each checked on
        // its own for a clash with an existing binding.
        Between expr = new Between();
        expr.setLeftExpression(new Column(item.getName()));
        String beginName=item.getName()+"_begin";
        if(needNewParamName(beginName,item.getVal(),inParams)){
            beginName=beginName+UtilServiceImpl.getUUID();
        }
        inParams.put(beginName,item.getVal());
        Expression value = new LongValue("#{" + beginName + "}");
        expr.setBetweenExpressionStart(value) ;
        String endName=item.getName()+"_end";
        if(needNewParamName(endName,item.getVal1(),inParams)){
            endName=endName+UtilServiceImpl.getUUID();
        }
        Expression endValue = new LongValue("#{" + endName + "}");
        expr.setBetweenExpressionEnd(endValue);
        inParams.put(endName,item.getVal1());
        return expr;
    }
    /**
     * For an item whose field data type is DATE or DATETIME (in any case), replaces string values
     * of val and val1 with what DateUtils.tryParse returns. Items of other types keep their
     * values.
     */
    private static void processAdvQueryItem(AdvQueryItem advItem) throws Exception{
        if(advItem.getFieldDataType()!=null&&(advItem.getFieldDataType().equalsIgnoreCase("DATE")||advItem.getFieldDataType().equalsIgnoreCase("DATETIME"))){
            String val=(String)advItem.getVal();
            String val1=(String)advItem.getVal1();
            if(val!=null&&val instanceof String){
                advItem.setVal(DateUtils.tryParse(val));
            }
            if(val1!=null&&val1 instanceof String){
                advItem.setVal1(DateUtils.tryParse(val1));
            }
        }

    }
    /**
     * Splits the value's text on commas and binds each piece under name_index. For example, id
     * with 1,2,3 gives id IN (#{id_0}, #{id_1}, #{id_2}), bound to the strings 1, 2 and 3. Pieces
     * are not trimmed, so a space after a comma stays in the value.
     */
    static Expression builderInExpression(AdvQueryItem item,Map<String,Object> inParams) throws JSQLParserException {

        InExpression expr = new InExpression();
        expr.setLeftExpression(new Column(item.getName()));
        ExpressionList list = new ExpressionList();
        String[] values = item.getVal().toString().split(",");
        List<Expression> expressions = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            String pName=item.getName()+"_"+i;
            if(needNewParamName(pName,values[i],inParams)){
                pName=pName+UtilServiceImpl.getUUID();
            }
            expressions.add(new LongValue("#{" + pName + "}"));
            inParams.put(pName,values[i]);
        }

        list.setExpressions(expressions);
        expr.setRightItemsList(list);
       return expr;
    }
    static Expression builderEqualsExpression(AdvQueryItem item,Map<String,Object> inParams){
        BinaryExpression expr = new EqualsTo();
        expr.setLeftExpression(new Column(item.getName()));
        String pName=item.getName();
        if(needNewParamName(item.getName(),item.getVal(),inParams)){
            pName=pName+ UtilServiceImpl.getUUID();
        }
        Expression value = new LongValue("#{" + pName + "}");
        expr.setRightExpression(value);
        inParams.put(pName,item.getVal());
        return expr;
    }

    /**
     * Matches against COALESCE(col,'') so that a NULL column compares as an empty string. The
     * whole text is held in a Column so it prints exactly as written.
     */
    static  Expression builderLikeExpressionEx(AdvQueryItem item, Map<String,Object> inParams) throws SQLException{
        BinaryExpression expr = new LikeExpression();
        expr.setLeftExpression(new Column("COALESCE("+item.getName()+",'')"));
        String pName=item.getName();
        if(needNewParamName(item.getName(),item.getVal(),inParams)){
            pName=pName+UtilServiceImpl.getUUID();
        }
        Expression value = new LongValue("#{" + pName + "}");
        expr.setRightExpression(value);
        // A value without % becomes a contains search: ab is bound as %ab%. A value holding %
        // anywhere, such as ab%, is bound as given.
        if(StringUtils.isNotBlank((CharSequence)item.getVal())){
            String v=item.getVal().toString();
            if(v.indexOf('%')==-1) {
                inParams.put(pName, "%" + v + "%");
            }else{
                inParams.put(pName,v);
            }

        }

        return expr;
    }
    /**
     * Builds the same COALESCE LIKE as builderLikeExpressionEx, but the placeholder uses the given
     * parameter name with jdbcType=VARCHAR and inParams is left untouched.
     */
    static Expression builderLikeExpression(AdvQueryItem item,String likeParamName) throws SQLException {
        BinaryExpression likeExpression = new LikeExpression();
       likeExpression.setLeftExpression(new Column("COALESCE("+item.getName()+",'')"));
        likeExpression.setRightExpression(new LongValue("#{"+likeParamName+",jdbcType=VARCHAR}"));
        return likeExpression;
    }

    /**
     * Parses the text with placeholders hidden, adds the filters and sort order, then prints it
     * back as MyBatis SQL. The text must be a SELECT, because the parsed statement is cast to
     * Select. inParams receives the values bound by the andFileds items.
     */
    public static String buildSelect(String sql,Map<String,Object> inParams,List<AdvQueryItem> andFileds,List<String> orFileds,List<AdvQueryItem> likeFields,Map<String,String> orderBys,
                                     List<Expression> andExprs) throws Exception {
         Select select = (Select) parse(sql);
         SelectBody selectBody = select.getSelectBody();
         addWhere(selectBody,inParams,andFileds,likeFields,andExprs);
         addOrderBy(selectBody,orderBys);
         return  toMyBatisString(select);

    }

    /**
     * Matches #{..} or ${..} up to the first closing brace.
     */
    private static final Pattern MYBATIS_PARAM = Pattern.compile("[#$]\\{[^}]*\\}");
    /**
     * Matches the hidden form written by parse: a colon and two underscores, lowercase hex, then
     * two underscores. Hex.encodeHexString writes lowercase digits, so the pattern needs no
     * upper-case letters.
     */
    private static final Pattern HIDDEN_PARAM = Pattern.compile(":__([0-9a-f]+)__");

    /**
     * Parses SQL holding MyBatis parameters: each #{..} or ${..} is parsed as the named parameter :__hex(text)__.
     */
    public static Statement parse(String sql) throws JSQLParserException {
        // Hex output holds only digits and a-f, so the whole name is one the parser reads as a
        // named parameter; for example, #{id} becomes :__237b69647d__.
        Matcher m = MYBATIS_PARAM.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The replacement text holds no $ or backslash, so it needs no quoting.
            m.appendReplacement(sb, ":__" + Hex.encodeHexString(m.group().getBytes(StandardCharsets.UTF_8)) + "__");
        }
        m.appendTail(sb);
        return CCJSqlParserUtil.parse(sb.toString());
    }

    /**
     * The statement as MyBatis SQL: the parameters of parse come back as written, other named parameters :x become #{x}.
     */
    public static String toMyBatisString(Statement statement) throws DecoderException {
        // Decodes each hidden name back to the exact original placeholder. quoteReplacement is
        // needed because appendReplacement would otherwise read the $ in a restored ${..} as a
        // group reference.
        Matcher m = HIDDEN_PARAM.matcher(statement.toString());
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Hex.decodeHex(m.group(1)), StandardCharsets.UTF_8)));
        }
        m.appendTail(sb);
        StringBuilder ret = new StringBuilder();
        char quote = 0;
        // Rewrites each remaining :name outside quotes as #{name}, so a = :id AND b = 'x:y'
        // becomes a = #{id} AND b = 'x:y'. A name starts with a letter or underscore and runs over
        // letters, digits and underscores.
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (quote == 0 && c == ':' && i + 1 < sb.length() && (Character.isLetter(sb.charAt(i + 1)) || sb.charAt(i + 1) == '_')) {
                int end = i + 1;
                while (end < sb.length() && (Character.isLetterOrDigit(sb.charAt(end)) || sb.charAt(end) == '_')) {
                    end++;
                }
                ret.append("#{").append(sb, i + 1, end).append('}');
                // Moves past the name, one short of its end, because the loop's own increment
                // takes the last step.
                i = end - 1;
                continue;
            }
            // Tracks the open quote character so that colons inside string literals or quoted
            // identifiers are left alone. A doubled quote closes the quote and reopens it at once,
            // which leaves the state correct.
            if (quote == 0 && (c == '\'' || c == '"' || c == '`')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
            ret.append(c);
        }
        return ret.toString();
    }


}
