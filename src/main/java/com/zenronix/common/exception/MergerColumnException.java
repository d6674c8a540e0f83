/*
 * Unchecked exception that carries a map from a string key to a list of columns, for reporting
 * columns that clash when tables are merged.
 */
package com.zenronix.common.exception;

import com.zenronix.common.model.ExcelColumn;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 合并表遇到多个列的异常提示-有不同的文本
 **/
@Data
public class MergerColumnException extends RuntimeException {
    private Map<String, List<ExcelColumn>> errorMap;

    public MergerColumnException(Map<String, List<ExcelColumn>> errorMap) {
        this.errorMap = errorMap;
    }
}
