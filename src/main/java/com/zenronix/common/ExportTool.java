/*
 * Exports Excel by handing the given ExcelData and output stream to an ExportExcelService, which
 * is created as an ExportExcelServiceImpl when the tool is constructed. The tool writes a debug
 * log line and does no other work of its own.
 */
package com.zenronix.common;

import com.zenronix.common.model.ExcelData;
import com.zenronix.common.service.ExportExcelService;
import com.zenronix.common.service.impl.ExportExcelServiceImpl;

import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTool {

    private static final Logger log = LoggerFactory.getLogger(ExportTool.class);

    private ExportExcelService exportExcelService;


    public ExportTool() {
        this.exportExcelService = new ExportExcelServiceImpl();
    }


    /**
     * 导出Excel
     *
     * @param excelData        导出Excel内容
     * @param excelOutputStream Excel输出流
     */
    public void exportExcel(ExcelData excelData, OutputStream excelOutputStream) {

        log.debug("ExportTool#exportExcel");

        exportExcelService.exportExcel(excelData, excelOutputStream);
    }


}
