/*
 * Unchecked wrapper that carries an import failure as its cause.
 */
package com.zenronix.common.exception;

/**
 * 导入数据异常
 **/
public class ImportExcelException extends RuntimeException {

    public ImportExcelException(Throwable cause) {
        super(cause);
    }
}
