package com.zenronix.common.service;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.model.CheckInfo;

import java.io.InputStream;
import java.util.List;

/**
 * excel导入服务
 */
public interface ImportExcelService {

    /**
     * 按工作表导入各自的表
     *
     * @param fileStream    excel文件流
     * @param dataSource    数据库
     * @param checkInfoList 标准校验列表
     */
    void importExcel(InputStream fileStream, DbDataSource dataSource, List<CheckInfo> checkInfoList) throws Exception;

    /**
     * 多个工作表合并导入一张表
     *
     * @param fileStream    excel文件流
     * @param dataSource    数据库
     * @param mergerInfo    合并标准校验
     * @param checkInfoList 标准校验列表
     * @return 入库条数
     */
    Long importExcel(InputStream fileStream, DbDataSource dataSource, CheckInfo mergerInfo, List<CheckInfo> checkInfoList) throws Exception;
}
