/*
 * Imports one Excel stream into a database. A DatabaseService is built from the data source, and
 * target tables are created or emptied as each CheckInfo asks. ExcelAnalysis then parses the
 * stream and feeds rows to an AnalysisContentsHandler, which writes through that same service. The
 * service is closed in finally on every path. One overload loads each sheet by its own CheckInfo;
 * the other also gives the handler a merge CheckInfo and returns the handler's total count.
 */
package com.zenronix.common.service.impl;

import com.zenronix.common.analysis.ExcelAnalysis;
import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.factory.DatabaseServiceFactory;
import com.zenronix.common.handle.AnalysisContentsHandler;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.service.ImportExcelService;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel导入服务实现
 * 连接为自动提交：MySQL 的 LOAD DATA 使用另一个连接，不能有未提交的 DELETE 挡住它
 */
public class ImportExcelServiceImpl implements ImportExcelService {

    private static final Logger log = LoggerFactory.getLogger(ImportExcelServiceImpl.class);

    @Override
    public void importExcel(InputStream fileStream, DbDataSource dataSource, List<CheckInfo> checkInfoList) throws Exception {
        DatabaseService databaseService = DatabaseServiceFactory.createDatabaseService(dataSource);
        try {
            // Tables must be ready before parsing starts, because the handler writes while the
            // stream is read; clearing afterwards would discard the rows just imported.
            prepareTable(databaseService, checkInfoList);
            AnalysisContentsHandler handler = new AnalysisContentsHandler(databaseService, checkInfoList);
            new ExcelAnalysis(handler).analysis(fileStream);
            log.debug("导入完成，共 {} 条", handler.getTotalCount());
        } finally {
            databaseService.close();
        }
    }

    @Override
    public Long importExcel(InputStream fileStream, DbDataSource dataSource, CheckInfo mergerInfo, List<CheckInfo> checkInfoList) throws Exception {
        DatabaseService databaseService = DatabaseServiceFactory.createDatabaseService(dataSource);
        try {
            // Only the merge target is created or cleared here; the per-sheet CheckInfo list goes
            // only to the handler, so its tables are left as they are.
            prepareTable(databaseService, Collections.singletonList(mergerInfo));
            AnalysisContentsHandler handler = new AnalysisContentsHandler(databaseService, checkInfoList);
            // Must be set before analysis(), since the handler receives rows during that call.
            handler.setMergerInfo(mergerInfo);
            new ExcelAnalysis(handler).analysis(fileStream);
            return handler.getTotalCount();
        } finally {
            databaseService.close();
        }
    }

    /**
     * 按标识建表、清空表
     */
    private void prepareTable(DatabaseService databaseService, List<CheckInfo> checkInfoList) throws Exception {
        // Create runs before clear, so one CheckInfo may ask for both; the flags are independent,
        // and a CheckInfo with neither leaves its table untouched.
        for (CheckInfo checkInfo : checkInfoList) {
            if (checkInfo.isCreateTable()) {
                databaseService.createTable(checkInfo.getTableName(), checkInfo.getColumnList());
            }
            if (checkInfo.isClearTable()) {
                databaseService.delete(checkInfo.getTableName());
            }
        }
    }
}
