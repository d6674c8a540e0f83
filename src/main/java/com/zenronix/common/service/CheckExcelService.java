package com.zenronix.common.service;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.exception.MergerColumnException;
import com.zenronix.common.model.CheckInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * excel校验服务
 */
public interface CheckExcelService {

    /**
     * 获取有数据的工作表名称
     *
     * @param fileStream excel文件流
     * @return 工作表名称列表
     */
    List<String> checkSheetName(InputStream fileStream) throws Exception;

    /**
     * 校验各工作表的列及类型
     *
     * @param fileStream excel文件流
     * @return 标准校验结果列表
     */
    List<CheckInfo> checkExcel(InputStream fileStream) throws Exception;

    /**
     * 合并校验结果（按列名匹配）
     *
     * @param checkInfoList   校验结果列表
     * @param mergerIndexList 各校验结果对应的工作表序号
     * @return 合并后的校验信息
     */
    CheckInfo mergerCheckInfoList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList) throws MergerColumnException;

    /**
     * 合并校验结果
     *
     * @param checkInfoList   校验结果列表
     * @param mergerIndexList 各校验结果对应的工作表序号
     * @param isCheckOrder    是否校验同一位置的列名一致
     * @return 合并后的校验信息
     */
    CheckInfo mergerCheckInfoList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList, boolean isCheckOrder) throws MergerColumnException;

    /**
     * 校验数据库表结构
     *
     * @param dataSource 数据库
     * @param tableName  表名
     * @param checkInfo  标准校验结果
     * @return 差异结果 same / lost / more / reload
     */
    Map checkTable(DbDataSource dataSource, String tableName, CheckInfo checkInfo) throws Exception;
}
