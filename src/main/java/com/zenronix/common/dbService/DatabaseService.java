package com.zenronix.common.dbService;

import com.zenronix.common.constant.SQLType;

import java.util.List;
import java.util.Map;

/**
 * 数据库操作
 */
public interface DatabaseService {

    /**
     * 检查数据库、表是否存在，字段一致性验证
     * @param tableName 数据表名
     * @param colList 预计字段结果集
     * @return true/false
     */
    boolean check(String tableName,List<? extends DbColumn> colList) throws Exception;

    /**
     * 检查数据库连接是否正常
     * @return true/false
     */
    boolean checkDatabase() throws Exception;

    /**
     * 检查该数据表是否存在
     * @param tableName 表名
     * @return true/false
     */
    boolean checkHasTable(String tableName) throws Exception;

    /**
     * 检查该数据表字段信息
     * @param tableName 表名
     * @param colList 应该存在的字段清单
     * @return map
     * 结构：map{
     *      more:[],//多余的字段{@see DbColumn}
     *      lost:[],//缺失的字段{@see DbColumn}
     *      same:[]//存在的字段{@see DbColumn}
     * }
     */
    Map<String,Object> checkHasCol(String tableName,List<? extends DbColumn> colList) throws Exception;

    /**
     * 创建数据表
     * @param tableName 表名
     * @param colList 表中字段{@see DbColumn}
     */
    void createTable(String tableName,List<? extends DbColumn> colList) throws Exception;

    /**
     * 插入单条数据
     * @param tableName 表名
     * @param colList 字段名限制
     * @param data 数据详情，对应字段的顺序
     */
    void insert(String tableName,List<String> colList,List<String> data) throws Exception;

    /**
     * 插入数据
     * @param tableName 表名
     * @param colList 字段名限制
     * @param data 多行数据详情，对应字段的顺序
     */
    void insertAll(String tableName,List<String> colList,List<List<String>> data) throws Exception;

    /**
     * 插入数据: 用于在一次性大数据量插入
     * @param tableName 表名
     * @param colList 字段名限制
     * @param data 多行数据详情，对应字段的顺序
     */
    void insertAllByFile(String tableName,List<String> colList,List<List<String>> data) throws Exception;

    /**
     * 清空该表数据
     * @param tableName 表名
     */
    void delete(String tableName) throws Exception;

    /**
     * 删除表中数据
     * @param tableName 表名
     * @param colList 字段名限制
     * @param data 多行数据详情，对应字段的顺序
     */
    void delete(String tableName,List<String> colList,List<String> data) throws Exception;
    
    /**
     * 读取该表所有数据
     * @param tableName 表名
     * @param colList 字段限制
     * @param data 多行数据详情，对应字段的顺序
     * @return 结果集
     */
    List selectAll(String tableName,List<String> colList,List<String> data) throws Exception;

    /**
     * 读取该表所有字段
     * @param tableName 表名
     * @param schema 所属库
     * @return 字段清单{@see DbColumn}
     */
    List<DbColumn> selectCol(String schema,String tableName) throws Exception;

    /**
     * 新增表字段
     * @param tableName 表名
     * @param colList 字段清单{@see DbColumn}
     */
    void addCol(String tableName,List<? extends DbColumn> colList) throws Exception;

    /**
     * 移除表字段
     * @param tableName 表名
     * @param colList 字段名清单
     */
    void removeCol(String tableName,List<String> colList) throws Exception;

    /**
     * 导入文件
     * @param tableName 表名
     * @param filePath 读取文件路径
     * @throws Exception 异常
     */
    void loadFile(String tableName,String filePath) throws Exception;

    /**
     * 删除数据表
     * @param tableName 表名
     * @throws Exception
     */
    void dropTable(String tableName) throws Exception;

    /**
     * 开启事务
     * @throws Exception
     */
    void startTrans() throws Exception;

    /**
     * 提交事务
     * @throws Exception
     */
    void commit() throws Exception;

    /**
     * 回滚事务
     */
    void rollback() throws Exception;

    /**
     * 关闭连接
     * @throws Exception
     */
    void close() throws Exception;

    /**
     * type类型转库SQL类型
     * @param type type类型
     * @return SQL类型
     */
    String typeOf(SQLType type);

    /**
     * 库SQL类型转type类型
     * @param type SQL类型
     * @return type类型
     */
    SQLType parseOf(String type);

}
