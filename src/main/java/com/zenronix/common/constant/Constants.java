/*
 * Collects the shared constants for loading spreadsheet data into database tables. They cover the
 * batch insert size, the table-name suffix, the temporary file path, named option strings for
 * table creation and row and column ranges, date patterns with matching formatter objects, and
 * four check-result codes. Every member is static, so no instance is needed.
 */
package com.zenronix.common.constant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Constants {

    // 批量插入条数
    public static final int INSERT_SIZE = 10000;
    // 表名后缀
    public static final String TABLE_SUFFIX = "_excel_";
    public static final String TMP_FILE_PATH = "./"; // 临时文件存储路径
    // 创建表
    public static final String CREATE_TABLE = "createTable";
    // 清空表
    public static final String CLEAR_TABLE = "clearTable";
    // 字段行
    public static final String FIELD_ROW = "fieldRow";
    // 数据起始行
    public static final String FIRST_DATA_ROW = "firstDataRow";
    // 数据末尾行
    public static final String LAST_DATA_ROW = "lastDataRow";
    // 起始列编号
    public static final String FIRST_DATA_COL = "firstDataCol";
    // 末尾列编号
    public static final String LAST_DATA_COL = "lastDataCol";
    // 列列表
    public static final String COLUMN_LIST = "columnList";
    // tableName表名
    public static final String TABLE_NAME = "tableName";

    public static final String SHEET_NAME = "SheetName";

    public static final String HAS_COLUMN_LIST = "hasColumnList";

    /**
     * Matches the name of Excel's default number format.
     */
    public static final String GENERAL_FORMAT_STR = "General";

    public static final String DATE_FORMAT_TIME_STR = "HH:mm:SS";

    public static final String DATE_FORMAT_DATE_STR = "yyyy/MM/dd";

    public static final String DATE_FORMAT_DATETIME_STR = "yyyy/MM/dd HH:mm:SS";

    /**
     * Each DateFormat here is a single static object that every caller shares. These formatters
     * write dates with dashes, unlike the slash-separated pattern strings above.
     */
    public static final DateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");

    public static final DateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    public static final DateFormat DATE_FORMAT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The leading underscore sets this column name apart from the spreadsheet's own headers. Its
     * value is filled from the worksheet name, as described below.
     */
    public static final String SP_COLUMN_SHEET_NAME = "_sheetName";

    /**
     * _sheetName 列的文件列号：文件中没有该列，导入时填入工作表名称 (excelOrder of the _sheetName column)
     */
    public static final int SP_COLUMN_SHEET_NAME_ORDER = -1;

    // 检查结果 相同
    public static final String CHECK_SAME = "same";
    // 有丢失
    public static final String CHECK_LOST = "lost";
    // 有多余
    public static final String CHECK_MORE = "more";
    // 均不同
    public static final String CHECK_RELOAD = "reload";

}
