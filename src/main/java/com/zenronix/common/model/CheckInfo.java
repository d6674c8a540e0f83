/*
 * Holds the result of checking Excel data: table flags and names, columns, string preview rows and
 * sheet indexes; Lombok generates the accessors.
 */
package com.zenronix.common.model;

import java.util.List;

import lombok.Data;

/**
 * excel数据校验结果封装
 **/
@Data
public class CheckInfo {
    private boolean createTable;
    private boolean clearTable;

    private List<ExcelColumn> columnList;
    private String tableName;
    private String sheetName;
    private List<List<String>> previewData;
    private List<Integer> sheetIndexList;
}
