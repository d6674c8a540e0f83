/*
 * Extends a database column with its Excel placement: the sheet it belongs to, the linked database
 * field name and its order in the sheet. Each constructor only forwards to the matching DbColumn
 * constructor.
 */
package com.zenronix.common.model;

import com.zenronix.common.constant.SQLType;
import com.zenronix.common.dbService.DbColumn;

import lombok.Data;

/**
 * excel中的列
 **/
@Data
public class ExcelColumn extends DbColumn {
    /**
     * 该列所在的excel表格名称
     */
    private String sheetName;
    /**
     * 该列关联的数据库字段名称
     */
    private String columnName;
    /**
     * 该列在excel表格中的顺序
     */
    private Integer excelOrder;

    public ExcelColumn() {
        super();
    }

    public ExcelColumn(String name) {
        super(name);
    }

    public ExcelColumn(String name, SQLType type) {
        super(name, type);
    }
}
