/*
 * Builds MySQL SQL text by string concatenation, like the H2 builder but with MySQL types, a table
 * COMMENT option, LOAD DATA LOCAL INFILE for bulk loads and backslash-aware escaping. typeOf
 * supplies the column types for genCreateTable, and parseOf maps COLUMN_TYPE values returned by
 * genSelectCol back to SQLType. Only literals pass through quoteLiteral; identifiers are wrapped
 * in backticks.
 */
package com.zenronix.common.dbService.mysql;

import com.zenronix.common.constant.SQLType;
import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.dbService.SQLBuild;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MySQlBuild implements SQLBuild {

    @Override
    public String genCreateTable(String tableName, List<? extends DbColumn> colList, String tableComment) {
        StringBuilder sqlBuild = new StringBuilder();
        StringBuilder pkSqlBuild = new StringBuilder();
        StringBuilder indexSqlBuild = new StringBuilder();
        sqlBuild.append("CREATE TABLE IF NOT EXISTS  ").append("`").append(tableName).append("`").append(" (");
        for (DbColumn column : colList) {
            String colName = column.getName();
            String type = typeOf(column.getType());
            sqlBuild.append("`").append(colName).append("`")
                    .append(" ").append(type);
            if (StringUtils.isNotBlank(column.getCommit())) {
                sqlBuild.append(" COMMENT ").append("'").append(quoteLiteral(column.getCommit())).append("'");
            }
            sqlBuild.append(",");
            if (column.getIsPK()) {
                pkSqlBuild.append("`").append(colName).append("`").append(" ").append(",");
            }
            if (column.getIsIndex()) {
                indexSqlBuild.append(" KEY ").append("`").append("index_").append(colName).append("`")
                        .append("(").append("`").append(colName).append("`").append(")");
                indexSqlBuild.append(",");
            }
        }
        if (pkSqlBuild.length() > 0) {
            pkSqlBuild.deleteCharAt(pkSqlBuild.length() - 1);
            sqlBuild.append("PRIMARY KEY ( ").append(pkSqlBuild.toString()).append("),");
        }
        if (indexSqlBuild.length() > 0) {
            sqlBuild.append(indexSqlBuild.toString());
        }
        sqlBuild.deleteCharAt(sqlBuild.length() - 1);
        sqlBuild.append(")");
        if(StringUtils.isNotBlank(tableComment)){
            sqlBuild.append(" COMMENT='"+quoteLiteral(tableComment)+"'");
        }
        return sqlBuild.toString();
    }

    @Override
    public String genInsert(String tableName, List<String> colList, List<String> data) {
        return null;
    }

    @Override
    public String genInsertAll(String tableName, List<String> colList, List<List<String>> data) {
        StringBuilder sqlBuild = new StringBuilder();
        sqlBuild.append("REPLACE INTO ").append("`").append(tableName).append("`");
        sqlBuild.append("(");
        for(String col: colList){
            sqlBuild.append("`").append(col).append("`").append(",");
        }
        sqlBuild.deleteCharAt(sqlBuild.length()-1);
        sqlBuild.append(") values ");
        if(null==data || data.isEmpty()){
            return null;
        }
        for(List<String> rowValue: data){
            sqlBuild.append("(");
            for(String value :rowValue){
                if(StringUtils.isBlank(value)){
                    sqlBuild.append("null").append(",");
                } else {
                    sqlBuild.append("'").append(quoteLiteral(value)).append("'").append(",");
                }
            }
            sqlBuild.deleteCharAt(sqlBuild.length()-1);
            sqlBuild.append(") ,");
        }
        sqlBuild.deleteCharAt(sqlBuild.length()-1);
        return sqlBuild.toString();
    }

    @Override
    public String genDelete(String tableName) {
        // There is no WHERE clause, so every row is deleted.
        return new StringBuilder().append("DELETE FROM ").append("`").append(tableName).append("`")
                .toString();
    }

    @Override
    public String genDelete(String tableName, List<String> colList, List<String> data) {
        return null;
    }

    @Override
    public String genSelectAll(String tableName, List<String> colList, List<String> data) {
        return null;
    }

    @Override
    public String genSelectCol(String schema, String tableName) {
        StringBuilder sqlBuild = new StringBuilder();
        sqlBuild.append("SELECT COLUMN_NAME,COLUMN_TYPE FROM information_schema.`COLUMNS` where " +
                "TABLE_SCHEMA=")
                .append("'").append(quoteLiteral(schema)).append("'")
                .append(" AND TABLE_NAME = ").append("'").append(quoteLiteral(tableName)).append("'");
        return sqlBuild.toString();
    }

    private static String quoteLiteral(String value) {
        // MySQL treats backslash as an escape in string literals by default, so backslashes are
        // doubled and single quotes are doubled too. Example: it's C:\x becomes it''s C:\\x.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String genAddCol(String tableName, List<? extends DbColumn> colList) {
        return null;
    }

    @Override
    public String genRemoveCol(String tableName, List<String> colList) {
        return null;
    }

    @Override
    public String genLoadFile(String tableName, String fileName) {
        StringBuilder sql = new StringBuilder();
        sql.append("load data local infile ").append("'").append(quoteLiteral(fileName)).append("'")
                .append(" REPLACE INTO TABLE ").append("`").append(tableName).append("`")
                .append(" fields terminated by ',' optionally enclosed by '\"' ")
                .append(" lines terminated by '\\r\\n'");
        return sql.toString();
    }

    @Override
    public String genDropTable(String tableName) {
        return new StringBuilder().append("DROP TABLE ").append("`").append(tableName).append("`")
                .toString();
    }

    @Override
    public String typeOf(SQLType sqlType) {
        switch (sqlType) {
            case NUMBER:
                return "numeric(37, 4)";
            case VARCHAR:
                return "text";
            case DATETIME:
                return "datetime";
            default:
                return null;
        }
    }

    @Override
    public SQLType parseOf(String type) {
        if (type.toLowerCase().startsWith("decimal")) {
            return SQLType.NUMBER;
        }
        if (type.toLowerCase().startsWith("text")) {
            return SQLType.VARCHAR;
        }

        if (type.toLowerCase().startsWith("datetime")) {
            return SQLType.DATETIME;
        }
        return null;
    }

    @Override
    public String genCommit() {
        return "COMMIT";
    }

    @Override
    public String genRollback() {
        return "ROLLBACK";
    }

}
