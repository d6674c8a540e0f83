/*
 * Converts rows start to end - 1 of sheetData into lists of CellData as a Runnable, pairing each
 * cell value with its style key, and appends each row list to the shared taskData. The column
 * count is read per row, so rows can differ in length. Permits and the latch work as in
 * WriteRowTask: the permit is taken first, and the latch count-down and release happen in finally.
 * Since several tasks may add to the same taskData, that list must accept concurrent adds, and row
 * order across tasks depends on scheduling.
 */
package com.zenronix.common.writeTask;

import com.zenronix.common.model.CellData;
import com.zenronix.common.model.SheetData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRowTask2 implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(WriteRowTask2.class);

    private int start;
    private int end;
    private SheetData sheetData;
    private CountDownLatch downLatch;
    private Semaphore semaphore;
    private List<List<CellData>> taskData;


    public WriteRowTask2(int start, int end, SheetData sheetData, CountDownLatch downLatch, Semaphore semaphore, List<List<CellData>> taskData) {
        this.start = start;
        this.end = end;
        this.sheetData = sheetData;
        this.downLatch = downLatch;
        this.semaphore = semaphore;
        this.taskData = taskData;
    }


    public void run() {

        try {
            semaphore.acquire();

            for (int rowIndex = start; rowIndex < end; rowIndex++) {

                int colCount = sheetData.getColCount(rowIndex);

                List<CellData> rowData = new ArrayList<>();

                for (int colIndex = 0; colIndex < colCount; colIndex++) {

                    Object val = sheetData.getValue(rowIndex, colIndex);

                    String key = sheetData.getStyleKey(rowIndex, colIndex);


                    CellData cellData = new CellData(val, key);

                    rowData.add(cellData);

                }

                // A row is added only once all its cells are built, so an exception partway
                // through leaves no partial row, and no later rows of this task are added.
                taskData.add(rowData);

            }


        } catch (Exception e) {
            log.error("处理数据异常：{}", e.getMessage(), e);
        } finally {

            downLatch.countDown();
            semaphore.release();
            log.debug("handle row finish:start:{} end:{}", start, end);
        }

    }


}
