/*
 * Runs ExcelAnalysis for validation: each check method parses the stream with a fresh handler and
 * returns what that handler collected. mergerCheckInfoList folds several sheets' column lists into
 * one CheckInfo for a single table. checkTable compares a CheckInfo's columns with a table through
 * a DatabaseService built for the data source, and closes that service afterwards.
 */
package com.zenronix.common.service.impl;

import com.zenronix.common.analysis.ExcelAnalysis;
import com.zenronix.common.constant.SQLType;
import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.factory.DatabaseServiceFactory;
import com.zenronix.common.exception.MergerColumnException;
import com.zenronix.common.handle.CheckContentsHandler;
import com.zenronix.common.handle.CheckSheetNameHandler;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;
import com.zenronix.common.service.CheckExcelService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * excel校验服务实现
 */
public class CheckExcelServiceImpl implements CheckExcelService {

    @Override
    public List<String> checkSheetName(InputStream fileStream) throws Exception {
        // A fresh handler is made per call because it collects results; the stream is left open
        // for the caller.
        CheckSheetNameHandler handler = new CheckSheetNameHandler();
        new ExcelAnalysis(handler).analysis(fileStream);
        return handler.getSheetNameList();
    }

    @Override
    public List<CheckInfo> checkExcel(InputStream fileStream) throws Exception {
        CheckContentsHandler handler = new CheckContentsHandler();
        new ExcelAnalysis(handler).analysis(fileStream);
        return handler.getCheckMapList();
    }

    @Override
    public CheckInfo mergerCheckInfoList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList) throws MergerColumnException {
        return mergerCheckInfoList(checkInfoList, mergerIndexList, false);
    }

    @Override
    public CheckInfo mergerCheckInfoList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList, boolean isCheckOrder) throws MergerColumnException {
        if (isCheckOrder) {
            // 同一位置（order）的列在各工作表中须同名，不同的位置一并报出
            Map<Integer, List<ExcelColumn>> orderMap = new TreeMap<>();
            // Groups the columns of every sheet by order, and the TreeMap lists conflicts by
            // ascending position. Example: order 1 named qty in one sheet and amount in another
            // yields key "1" with both columns, and the exception is thrown.
            checkInfoList.forEach(info -> info.getColumnList().forEach(col ->
                    orderMap.computeIfAbsent(col.getOrder(), key -> new ArrayList<>()).add(col)));
            Map<String, List<ExcelColumn>> errorMap = new LinkedHashMap<>();
            orderMap.forEach((order, cols) -> {
                if (cols.stream().map(DbColumn::getName).distinct().count() > 1) {
                    errorMap.put(String.valueOf(order), cols);
                }
            });
            if (!errorMap.isEmpty()) {
                throw new MergerColumnException(errorMap);
            }
        }
        // 按列名合并，类型不一致的列改为文本
        Map<String, ExcelColumn> columnMap = new LinkedHashMap<>();
        for (CheckInfo info : checkInfoList) {
            for (ExcelColumn col : info.getColumnList()) {
                // The first sheet with a given name supplies a copy of its column, so the inputs
                // stay unchanged when the type is switched. A later sheet with a different type
                // turns the column into VARCHAR; INT and then DOUBLE gives VARCHAR.
                ExcelColumn merged = columnMap.get(col.getName());
                if (null == merged) {
                    columnMap.put(col.getName(), copyColumn(col));
                } else if (merged.getType() != col.getType()) {
                    merged.setType(SQLType.VARCHAR);
                }
            }
        }
        // Columns are ordered by the order of their first occurrence, and the stable sort keeps
        // equal orders in insertion order.
        List<ExcelColumn> columnList = columnMap.values().stream()
                .sorted(Comparator.comparing(DbColumn::getOrder)).collect(Collectors.toList());

        // Needs a non-empty list: the table name, sheet name and create and clear flags come from
        // the first entry, and mergerIndexList is stored as given.
        CheckInfo first = checkInfoList.get(0);
        CheckInfo mergerInfo = new CheckInfo();
        mergerInfo.setTableName(first.getTableName());
        mergerInfo.setSheetName(first.getSheetName());
        mergerInfo.setCreateTable(first.isCreateTable());
        mergerInfo.setClearTable(first.isClearTable());
        mergerInfo.setColumnList(columnList);
        mergerInfo.setSheetIndexList(mergerIndexList);
        return mergerInfo;
    }

    /**
     * Primary-key and index flags are not copied, so the copy keeps its own defaults for them.
     */
    private ExcelColumn copyColumn(ExcelColumn col) {
        ExcelColumn copy = new ExcelColumn(col.getName(), col.getType());
        copy.setCommit(col.getCommit());
        copy.setOrder(col.getOrder());
        copy.setDefaultValue(col.getDefaultValue());
        copy.setColumnName(col.getColumnName());
        copy.setSheetName(col.getSheetName());
        copy.setExcelOrder(col.getExcelOrder());
        return copy;
    }

    @Override
    public Map checkTable(DbDataSource dataSource, String tableName, CheckInfo checkInfo) throws Exception {
        // A new service is made per call and closed in finally, even when the check throws.
        DatabaseService databaseService = DatabaseServiceFactory.createDatabaseService(dataSource);
        try {
            return databaseService.checkHasCol(tableName, checkInfo.getColumnList());
        } finally {
            databaseService.close();
        }
    }
}
