package com.zenronix.common.dbService;

import com.zenronix.common.constant.SQLType;

import java.util.List;

/**
 * SQLBuild
 * SQL语句建造
 */
public interface SQLBuild {

    /**
     * 数据库创表
     * @param tableName 表名
     * @param colList 创建字段清单
     * @param comment 表注释
     */
    String genCreateTable(String tableName,List<? extends DbColumn> colList,String comment);

    /**
     * 插入单条数据
     * @param tableName 表名
     * @param colList 字段名限制
     * @param data 数据详情，对应字段的顺序
     */
    String genInsert(String tableName,List<String> colList,List<String> data);

    /**
     * 插入多行数据
     * @param tableName 表名
     * @param colList 字段限制
     * @param data 数据明细，对应字段的顺序
     * @return SQL
     */
    String genInsertAll(String tableName,List<String> colList,List<List<String>> data);

    /**
     * 清空数据
     * @param tableName 表名
     * @return SQL
     */
    String genDelete(String tableName);

    /**
     * 删除数据
     * @param tableName 表名
     * @param colList 字段
     * @param data 对应字段
     * @return SQL
     */
    String genDelete(String tableName,List<String> colList,List<String> data);

    /**
     * 查询所有数据
     * @param tableName 表名
     * @param colList 字段限制
     * @param data 对应字段
     * @return SQL
     */
    String genSelectAll(String tableName,List<String> colList,List<String> data);

    /**
     * 查询所有字段
     * @param tableName 表名
     * @param schema 库
     * @return SQL
     */
    String genSelectCol(String schema,String tableName);

    /**
     * 新增数据表字段
     * @param tableName 表名
     * @param colList 新增字段清单
     * @return SQL
     */
    String genAddCol(String tableName, List<? extends DbColumn> colList);

    /**
     * 移除数据表字段
     * @param tableName 表名
     * @param colList 字段名清单
     * @return SQL
     */
    String genRemoveCol(String tableName,List<String> colList);

    /**
     * 从文件到数据表
     * @param tableName 表名
     * @param filePath 文件路径
     * @return SQL
     */
    String genLoadFile(String tableName,String filePath);

    /**
     * 删除数据表
     * @param tableName 表名
     * @return SQL
     */
    String genDropTable(String tableName);

    /**
     * 提交事务
     * @return SQL
     */
    String genCommit();

    /**
     * 回滚事务
     * @return SQL
     */
    String genRollback();

    /**
     * java字段type映射数据库字段type
     * @param type 字段类型
     * @return 数据库字段
     */
    String typeOf(SQLType type);

    /**
     * 数据库字段type映射java字段type
     * @param type 数据库字段type
     * @return java字段type
     */
    SQLType parseOf(String type);

}
