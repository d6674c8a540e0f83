package com.zenronix.common.dbService;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * SQLExecutor
 * SQL语句执行器
 */
public interface SQLExecutor {

    /**
     * 设置数据源
     * @param dataSource 数据源
     */
    void setDataSource(DbDataSource dataSource);

    /**
     * 根据参数设置数据源
     * @param dbParamMap 连接参数
     */
    void setDataSource(Map<String,String> dbParamMap);

    /**
     * 连接数据库测试
     * @return 是否连接成功
     * @throws Exception
     */
    boolean testConnection() throws Exception;

    /**
     * 获取当前操作的数据库库名
     * @return 数据库名
     */
    String getSchema();

    /**
     * 执行SQL
     * @param sql SQL语句
     * @throws Exception 执行异常
     */
    void execute(String sql) throws Exception;

    /**
     * 执行查询语句：可以明确查询的字段清单
     * @param sql SQL语句
     * @param colList 字段清单
     * @return 结果数据集
     * @throws Exception 执行异常
     */
    List<Map<String,String>> query(String sql,List<String> colList) throws Exception;

    /**
     * 执行查询语句：只返回一条数据，可以明确查询的字段清单
     * @param sql SQL语句
     * @param colList 字段清单
     * @return 一条数据
     * @throws Exception 异常
     */
    Map<String,String> queryForOne(String sql,List<String> colList) throws Exception;

    /**
     * 从本地文件的文件流导入数据库
     * @param sql SQL语句
     * @param inputStream 文件流
     * @throws Exception
     */
    void loadFile(String sql,InputStream inputStream) throws Exception;

    /**
     * 获取数据库连接
     * @return Connection
     */
    Connection getConnection() throws Exception;

    /**
     * 关闭连接
     * @throws Exception
     */
    void close() throws Exception;
}
