package com.zenronix.common.service;

import com.zenronix.common.model.ExcelData;

import java.io.OutputStream;

/**
 * excel导出服务
 */
public interface ExportExcelService {

    /**
     * 导出Excel，输出流由调用方关闭
     *
     * @param excelData         导出Excel内容
     * @param excelOutputStream Excel输出流
     */
    void exportExcel(ExcelData excelData, OutputStream excelOutputStream);
}
