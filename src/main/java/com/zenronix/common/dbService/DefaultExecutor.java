/*
 * Runs SQL over plain JDBC against a DbDataSource, keeping one connection that getConnection opens
 * lazily and that execute, query, queryForOne and testConnection reuse. close releases it and
 * clears the field so the next call reopens from the current data source. Stream loading through
 * loadFile is left to subclasses.
 */
package com.zenronix.common.dbService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DefaultExecutor
 * 默认SQL执行器实现
 */
public abstract class DefaultExecutor implements SQLExecutor{

    private DbDataSource dataSource;

    /**
     * One connection is opened on first use and shared by every later call until close().
     */
    private Connection connection;

    public DefaultExecutor(DbDataSource dataSource){
        this.dataSource = dataSource;
    }

    @Override
    public void setDataSource(DbDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DbDataSource getDataSource(){
        return dataSource;
    }

    @Override
    public void setDataSource(Map<String,String> dbParamMap) {
        //根据参数构建数据源
        dataSource = new DbDataSource();

        // Keys are case-sensitive exactly as written; a missing key leaves that property null. An
        // already open connection is kept and stays in use until close().
        dataSource.setDbType(dbParamMap.get("DbType"));
        dataSource.setIp(dbParamMap.get("Ip"));
        dataSource.setPort(dbParamMap.get("Port"));
        dataSource.setUser(dbParamMap.get("user"));
        dataSource.setPasswd(dbParamMap.get("passwd"));
        dataSource.setDbName(dbParamMap.get("dbName"));
        dataSource.setUrl(dbParamMap.get("url"));
    }

    @Override
    public boolean testConnection() throws Exception {
        if(null == dataSource){
            return false;
        }
        // Only a missing data source gives false; a failure to connect propagates as an exception.
        return null != getConnection();
    }

    @Override
    public String getSchema() {
        if(null == dataSource){
            return null;
        }
        return dataSource.getDbName();
    }

    @Override
    public void execute(String sql) throws Exception {
        // Every statement, including its data values, is echoed to standard output; on failure the
        // original exception is rethrown after logging.
        System.out.println("准备开始执行SQL：" + sql);
        getConnection();
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (Exception e) {
            System.err.println("执行sql语句异常：" + sql);
            throw e;
        }
    }

    @Override
    public List<Map<String, String>> query(String sql, List<String> colList) throws Exception {
        List<Map<String, String>> data = new ArrayList<>();
        getConnection();
        try (Statement statement = connection.createStatement()) {
             // Closing the Statement also closes this ResultSet. Each row becomes a map keyed by
             // the requested labels; a label absent from the result makes getString throw,
             // surfacing as the wrapped exception.
             ResultSet resultSet = statement.executeQuery(sql);
             while(resultSet.next()){
                 Map<String, String> dataMap = new HashMap<>();
                 for(String col : colList){
                     String value = resultSet.getString(col);
                     dataMap.put(col,value);
                 }
                 data.add(dataMap);
             }
        } catch (Exception e) {
            throw new Exception("查询结果数据失败 sql:"+sql,e);
        }
        return data;
    }

    @Override
    public Map<String, String> queryForOne(String sql, List<String> colList) throws Exception {
        Map<String, String> dataMap = new HashMap<>();
        getConnection();
        try (Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(sql);
            // Only the first row is read; with no rows the map stays empty, which checkHasTable
            // relies on.
            if(resultSet.next()){
                for(String col : colList){
                    String value = resultSet.getString(col);
                    dataMap.put(col,value);
                }
            }
        } catch (Exception e) {
            throw new Exception("查询结果数据失败 sql:"+sql,e);
        }
        return dataMap;
    }

    @Override
    public Connection getConnection() throws Exception {
        if (null == connection) {
            // Later calls return this same connection without checking whether it is still open.
            connection = dataSource.getConnection();
        }
        return connection;
    }


    @Override
    public void close() throws Exception {
        if (null != connection) {
            connection.close();
            // 关闭后再次使用时重新打开连接
            connection = null;
        }
    }
}
