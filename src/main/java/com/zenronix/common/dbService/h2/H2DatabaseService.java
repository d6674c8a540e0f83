/*
 * Runs H2 operations through H2Executor and H2Build, and turns data-conversion failures during a
 * CSV load into CellIllegalFormatException. The exception carries the table, column, type, row
 * number and bad value. Those details are parsed from H2's message text and from the failing SQL,
 * and any error that matches neither pattern is rethrown unchanged.
 */
package com.zenronix.common.dbService.h2;

import com.zenronix.common.dbService.AbstractDatabaseService;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.exception.CellIllegalFormatException;
import com.zenronix.common.utils.ParseUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.h2.jdbc.JdbcException;
import org.h2.jdbc.JdbcSQLDataException;
import org.h2.jdbc.JdbcSQLException;

public class H2DatabaseService extends AbstractDatabaseService {

    public H2DatabaseService(DbDataSource dataSource) {
        this.executor = new H2Executor(dataSource);
        this.sqlBuild = new H2Build();
    }

    @Override
    public void loadFile(String tableName, String filePath) throws Exception {
        checkInit();
        String sql = sqlBuild.genLoadFile(tableName, filePath);
        try {
            executor.execute(sql);
        } catch (JdbcSQLException | JdbcSQLDataException e) {
            catchIllegalFormatException(tableName, e);
        }
    }

    /**
     * The message is split around the upper-cased table name. A STRINGDECODE('...') value is
     * decoded with ParseUtils.unicodeToStr, and otherwise the text before the first '(' is used
     * with its quotes removed. The part before COMMENT gives the name and type, split on doubled
     * double quotes when quoted and on spaces otherwise.
     */
    private void catchIllegalFormatException(String tableName, JdbcException e) throws Exception {
        if (StringUtils.isNotBlank(e.getOriginalMessage())) {
            if (e.getOriginalMessage().contains("Data conversion error converting")) {
                String[] detailStr = e.getOriginalMessage().split("Data conversion error converting")[1].trim()
                        .replaceFirst("\"", "").split(tableName.toUpperCase());
                String value;
                if (detailStr[0].contains("STRINGDECODE")) {
                    String code = detailStr[0].split(" ")[0].split("STRINGDECODE\\('")[1].split("'")[0];
                    value = ParseUtils.unicodeToStr(code);
                } else {
                    value = detailStr[0].split("\\(")[0].trim().replaceAll("'", "");
                }
                String tmp = detailStr[1].split("COMMENT")[0].replaceFirst(":", "").trim();
                String colName;
                String type;
                if (tmp.contains("\"")) {
                    String[] tmpArr = tmp.split("\"\"");
                    colName = tmpArr[1];
                    type = tmpArr[2].trim();
                } else {
                    String[] tmpArr = tmp.split(" ");
                    colName = tmpArr[0];
                    type = tmpArr[1].trim();
                }
                // The row number is read from the '-- row #' marker in the failing SQL.
                String rowIndex = e.getSQL().split("-- row #")[1].split(" ")[0];
                throw new CellIllegalFormatException(tableName, colName, type, Integer.valueOf(rowIndex.trim()), value);
            } else if (e.getOriginalMessage().contains("Cannot parse")) {
                String[] tmp = e.getOriginalMessage().split("Cannot parse")[1].trim().split("constant");
                String type = tmp[0].replaceAll("\"", "").trim();
                String value = tmp[1].replaceAll("\"", "").trim();
                String rowIndex = e.getSQL().split("-- row #")[1].split(" ")[0];
                throw new CellIllegalFormatException(tableName, type, Integer.valueOf(rowIndex.trim()), value);
            }
        }
        // Reached only when no pattern matched; the original exception is rethrown with its
        // concrete type.
        if (e instanceof JdbcSQLException) {
            throw (JdbcSQLException) e;
        } else if (e instanceof JdbcSQLDataException) {
            throw (JdbcSQLDataException) e;
        }
    }

    @Override
    protected String writeToFile(String tableName, List<String> colList, List<List<String>> data) throws Exception {
        data.add(0, colList);
        return super.writeToFile(tableName, colList, data);
    }

    @Override
    public void startTrans() throws Exception {
        executor.getConnection().setAutoCommit(false);
    }

}
