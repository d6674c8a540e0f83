/*
 * Writes an in-memory sheet model into a streaming .xlsx workbook and then onto the caller's
 * stream. Sheets are created in ascending order of their map key. Each sheet is filled by a
 * WriteSheetTask2 that runs on the calling thread. One style helper serves every sheet. The
 * workbook is disposed in the finally block whether writing succeeds or fails, and an IOException
 * surfaces as UncheckedIOException.
 */
package com.zenronix.common.service.impl;

import com.zenronix.common.model.ExcelData;
import com.zenronix.common.model.SheetData;
import com.zenronix.common.service.ExportExcelService;
import com.zenronix.common.utils.XSSFStyleUtil;
import com.zenronix.common.writeTask.WriteSheetTask2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel导出服务实现
 * 工作表依次写入：样式缓存与工作簿样式表不能多线程共用
 */
public class ExportExcelServiceImpl implements ExportExcelService {

    private static final Logger log = LoggerFactory.getLogger(ExportExcelServiceImpl.class);

    @Override
    public void exportExcel(ExcelData excelData, OutputStream excelOutputStream) {
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        try {
            XSSFStyleUtil styleUtil = XSSFStyleUtil.create(workbook);
            // 按工作表序号顺序创建
            for (Map.Entry<Integer, SheetData> entry : new TreeMap<>(excelData.getSheetDataMap()).entrySet()) {
                SheetData sheetData = entry.getValue();
                // With a blank name the workbook picks its default name, which the export test
                // expects to be "Sheet2" for the sheet at index 2.
                SXSSFSheet sheet = StringUtils.isBlank(sheetData.getSheetName())
                        ? workbook.createSheet() : workbook.createSheet(sheetData.getSheetName());
                CountDownLatch downLatch = new CountDownLatch(1);
                // run() is called directly rather than on a thread, so the next sheet starts only
                // after this one is written; the latch is handed to the task but never awaited
                // here.
                new WriteSheetTask2(sheet, sheetData, styleUtil, downLatch).run();
                log.debug("工作表 {} 写入完成", sheet.getSheetName());
            }
            workbook.write(excelOutputStream);
        } catch (IOException e) {
            throw new UncheckedIOException("写入Excel失败", e);
        } finally {
            // 删除临时文件 (dispose of temporary files)
            workbook.dispose();
        }
    }
}
