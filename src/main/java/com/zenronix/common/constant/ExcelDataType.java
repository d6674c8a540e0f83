/*
 * Lists cell value kinds, with dates, times and datetimes kept separate, plus ERROR and NULL.
 */
package com.zenronix.common.constant;

public enum ExcelDataType {

    INT, DOUBLE, STRING, DATE, TIME, DATETIME, BOOLEAN, ERROR, NULL

}
