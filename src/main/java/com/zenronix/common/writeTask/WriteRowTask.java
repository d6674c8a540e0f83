/*
 * Writes one chunk of rows into a sheet as a Runnable. After taking a permit from the shared
 * semaphore, it creates rows 0 to end - 1 and sets each row's height from sheetData. It writes
 * every cell value as text and gives cells in rows below the header-row count a style from the
 * shared XSSFStyleUtil cache. Exceptions are logged and not rethrown; the finally block counts
 * down the latch and returns the permit, so a waiting caller is released even when writing fails.
 */
package com.zenronix.common.writeTask;

import com.zenronix.common.model.SheetData;
import com.zenronix.common.utils.ParseUtils;
import com.zenronix.common.utils.XSSFStyleUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRowTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(WriteRowTask.class);

    private final int threshold = 10000;

    private int start;
    /**
     * Exclusive upper bound on the rows written; rows are created at sheet indices 0 to end - 1.
     */
    private int end;
    private Sheet sheet;
    private SheetData sheetData;
    private XSSFStyleUtil styleUtil;
    private CountDownLatch downLatch;
    private Semaphore semaphore;


    public WriteRowTask(int start, int end, Sheet sheet, SheetData sheetData, XSSFStyleUtil styleUtil, CountDownLatch downLatch,Semaphore semaphore) {
        this.start = start;
        this.end = end;
        this.sheet = sheet;
        this.sheetData = sheetData;
        this.styleUtil = styleUtil;
        this.downLatch = downLatch;
        this.semaphore = semaphore;
    }


    public void run() {

        log.info(Thread.currentThread().getName() + " begin exec...");

        try {


            semaphore.acquire();

            log.info(Thread.currentThread().getName() + " handle rows:" + sheetData.getData().size());
            Row excelRow = null;
            // The same index is used for the sheet row and for sheetData, so sheetData must hold
            // this chunk's rows starting at index 0, which is what WriteSheetTask's cloned chunk
            // data provides.
            for (int row = 0; row < end; row++) {

                excelRow = createRow(sheet, row);

                excelRow.setHeightInPoints((float) ParseUtils.pxParsePound(sheetData.getRowHeights()));
                Cell cell = null;
                Object value;
                Map<String, String> param;
                XSSFCellStyle style;

                for (int col = 0; col < sheetData.getColCount(); col++) {
                    cell = excelRow.createCell(col);

                    value = sheetData.getValue(row, col);

                    if (null != value) {
                        // The value is stored through toString, so numbers become text cells; a
                        // null value leaves the cell blank.
                        cell.setCellValue(value.toString());
                    }

                    // row counts from 0 in every chunk, so the first rows of each chunk are styled
                    // here. WriteSheetTask copies styles only for the header rows of the merged
                    // sheet.
                    if (row < sheetData.getHeaderRow()) {
                        // 创建样式
                        param = sheetData.getStyleMap(row, col);
                        style = styleUtil.build(param);
                        cell.setCellStyle(style);
                    }


                }

            }


        } catch (Exception e) {
            log.error("处理数据异常：{}", e.getMessage(), e);
        } finally {

            downLatch.countDown();

            log.info("thred:{}, start:{},end:{},count:{}", Thread.currentThread().getName(), start, end, downLatch.getCount());

            semaphore.release();
        }

    }


    private Row createRow(Sheet sheet, int rowIndex) {
        return sheet.createRow(rowIndex);
    }
}
