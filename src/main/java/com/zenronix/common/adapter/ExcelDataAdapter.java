/*
 * Contract for building and returning an ExcelData instance.
 */
package com.zenronix.common.adapter;

import com.zenronix.common.model.ExcelData;

public interface ExcelDataAdapter {

    /**
     * 构建ExcelData
     *
     * @return ExcelData实例
     */
    ExcelData buildExcelData();

}
