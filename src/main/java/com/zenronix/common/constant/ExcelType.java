/*
 * Workbook format passed to the handler: XLS for HSSF reads, XLSX for OOXML.
 */
package com.zenronix.common.constant;

/**
 * excel文件格式
 */
public enum ExcelType {
    XLS, XLSX
}
