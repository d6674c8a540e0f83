/*
 * Unchecked error for a cell value that does not fit its column's type. It holds the table,
 * column, type, row, sheet index and value, and builds the message from them on each getMessage
 * call. Neither constructor sets sheetIndex, so it reads 0 until setSheetIndex is called.
 */
package com.zenronix.common.exception;

import lombok.Getter;
import lombok.Setter;

/**
 * 单元格数据格式与字段类型不符
 **/
@Getter
@Setter
public class CellIllegalFormatException extends RuntimeException {
    private String tableName;
    private String colName;
    private String type;
    /**
     * 出错行（相对工作表数据行）
     */
    private int rowIndex;
    /**
     * 工作表序号
     */
    private int sheetIndex;
    private String value;

    public CellIllegalFormatException(String tableName, String colName, String type, int rowIndex, String value) {
        this.tableName = tableName;
        this.colName = colName;
        this.type = type;
        this.rowIndex = rowIndex;
        this.value = value;
    }

    public CellIllegalFormatException(String tableName, String type, int rowIndex, String value) {
        this(tableName, null, type, rowIndex, value);
    }

    @Override
    public String getMessage() {
        return "工作表[" + sheetIndex + "] 表[" + tableName + "] 第" + rowIndex + "行 列[" + colName
                + "] 的值[" + value + "] 无法转换为类型[" + type + "]";
    }
}
