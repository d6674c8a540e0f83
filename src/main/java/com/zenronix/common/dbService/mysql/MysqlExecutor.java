/*
 * Runs a LOAD DATA LOCAL INFILE statement whose file contents come from the given stream through
 * Connector/J's setLocalInfileInputStream, not from the named file.
 */
package com.zenronix.common.dbService.mysql;

import com.mysql.jdbc.Statement;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.DefaultExecutor;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class MysqlExecutor extends DefaultExecutor {

    public MysqlExecutor(DbDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadFile(String sql, InputStream is) throws Exception {
        // Opens its own connection from the data source and closes it with the statement. If the
        // statement is not a MySQL wrapper, nothing runs. Any failure is rethrown with the SQL in
        // the message.
        try (
                Connection connection = getDataSource().getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)
        ) {
            if (statement.isWrapperFor(Statement.class)) {
                com.mysql.jdbc.PreparedStatement mysqlStatement = statement.unwrap(com.mysql.jdbc.PreparedStatement.class);
                mysqlStatement.setLocalInfileInputStream(is);
                mysqlStatement.executeUpdate();
            }
        } catch (Exception e) {
            throw new Exception("执行sql语句异常，sql:" + sql, e);
        }
    }

}
