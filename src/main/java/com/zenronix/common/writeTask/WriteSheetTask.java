/*
 * Fills one sheet of a streaming workbook from SheetData as a Callable. Rows are split into chunks
 * of singleCount, and each chunk is written by a WriteRowTask on a thread pool into its own
 * temporary workbook; a latch waits for all chunks. The chunks are then copied in sorted order
 * into the target sheet, with header-cell styles cloned into the target workbook, and each
 * temporary workbook is disposed. Column widths, merged regions, slant lines, charts and the
 * freeze pane are applied only after all rows are copied.
 */
package com.zenronix.common.writeTask;

import com.zenronix.common.model.ChartInfo;
import com.zenronix.common.model.Line;
import com.zenronix.common.model.RectCell;
import com.zenronix.common.model.SheetData;
import com.zenronix.common.model.SlantLine;
import com.zenronix.common.service.BuildChartService;
import com.zenronix.common.service.impl.BuildChartServiceImpl;
import com.zenronix.common.utils.SplitData;
import com.zenronix.common.utils.XSSFStyleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Chart;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFChildAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFShapeGroup;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteSheetTask implements Callable<Integer> {

    private static final Logger log = LoggerFactory.getLogger(WriteSheetTask.class);

    private Sheet sheet;
    private SheetData sheetData;
    private XSSFStyleUtil styleUtil;
    /**
     * A new latch is created on each call, sized to the number of chunks.
     */
    private CountDownLatch downLatch = null;
    // 每次线程处理的数据量
    private int singleCount = 1000;
    private final int pageCount = 20;


    public WriteSheetTask(Sheet sheet, SheetData sheetData, XSSFStyleUtil styleUtil) {
        this.sheet = sheet;
        this.sheetData = sheetData;
        this.styleUtil = styleUtil;
    }


    public Integer call() {

        int sum = 0;

        // One SplitData per chunk; see splitSheetData for how the row count is cut.
        List<SplitData> totalProcessIndex = splitSheetData(sheetData.getRowCount());
         List<List<List<Object>>> splitProcessDataList = new ArrayList<>();


        // The pool has one thread per chunk, but the semaphore lets at most eight chunk tasks
        // write at the same time.
        ExecutorService executorService = Executors.newFixedThreadPool(totalProcessIndex.size());
        downLatch = new CountDownLatch(totalProcessIndex.size());

        Semaphore semaphore = new Semaphore(8);

        log.info("total process :{}", totalProcessIndex.size());


        // 根据线程顺序排序
        totalProcessIndex.sort(SplitData::getSort);


        // Chunk i holds rows i * singleCount up to singleCount rows further on. For 2500 rows that
        // gives chunks of 1000, 1000 and 500 rows, which matches the three SplitData entries.
        Stream.iterate(0, n -> n + 1).limit(totalProcessIndex.size())
                .forEach(i -> {
                    splitProcessDataList.add(sheetData.getData().stream().skip(i * singleCount).limit(singleCount).collect(Collectors.toList()));
                });

        SXSSFWorkbook wb = null;
        Sheet splitSheet = null;

        XSSFStyleUtil splitStyleUtil = null;

        long beginTime = System.currentTimeMillis();
        for (SplitData splitData : totalProcessIndex) {
            // getOrder must equal the chunk's position in splitProcessDataList, which is built by
            // index above.
            List<List<Object>> splitDataList = splitProcessDataList.get(splitData.getOrder());

            SheetData splitSheetData = null;


            // Each chunk gets a separate workbook, so no two threads write to the same sheet. The
            // row window is unlimited, so no row is flushed before the copy below reads it.
            wb = new SXSSFWorkbook(-1);
            // This local sheet hides the sheet field inside the loop; after the loop, sheet means
            // the target sheet again.
            SXSSFSheet sheet = wb.createSheet();
            // 样式须属于拆分工作簿自身
            splitStyleUtil = XSSFStyleUtil.create(wb);

            try {
                // The clone keeps the header row, heights, widths and column count of the
                // original, and setData then swaps in only this chunk's rows.
                splitSheetData = (SheetData) sheetData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            splitSheetData.setData(splitDataList);

            log.info("process count:{},{}", splitDataList.size(), splitData.toString());

            WriteRowTask writeRowTask = new WriteRowTask(0, splitDataList.size(), sheet, splitSheetData,
                    splitStyleUtil, downLatch, semaphore);
            // The Thread object serves only as a Runnable, so its run executes on a pool thread,
            // and that pool thread's name is what WriteRowTask logs.
            executorService.submit(new Thread(writeRowTask));

            // The chunk sheet is stored so that the copy loop can read it back in sorted order.
            splitData.setSheet(sheet);

        }

        try {
            // Returns once every chunk task has counted down; since countDown runs in finally, a
            // failed chunk also releases this wait.
            downLatch.await();
            executorService.shutdown();
            log.info("数据子任务处理完毕，耗时：{} 毫秒", (System.currentTimeMillis() - beginTime));
        } catch (InterruptedException e) {
            e.printStackTrace();
            // 被中断：停止子任务，不复制未写完的拆分数据 (stop the chunks, copy nothing)
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
            return sum;
        }

        log.debug("sheet number:{},lastRowNum() :{},headerRow:{}",
                sheet.getWorkbook().getNumberOfSheets(), sheet.getLastRowNum(), sheetData.getHeaderRow());


        int rowIndex = 0;
        Map<String, String> param;
        Map<String, CellStyle> rowCellStyle = new HashMap<>();
        for (SplitData splitData : totalProcessIndex) {

            Row excelRow = null;
            // rowIndex keeps rising across chunks, so with singleCount 1000 the first row of the
            // second chunk lands at row 1000. With an unlimited row window, every chunk row is
            // still in memory here.
            for (Row cells : splitData.getSheet()) {
                excelRow = sheet.createRow(rowIndex);

                Cell cell = null;
                CellStyle style = null;
                // getLastCellNum is one past the last cell index, and WriteRowTask creates every
                // column, so getCell(i) exists; a cell with no value is blank and reads as an
                // empty string.
                for (int i = 0; i < cells.getLastCellNum(); i++) {
                    cell = excelRow.createCell(i);

                    cell.setCellValue(cells.getCell(i).getStringCellValue());

                    // This compares against the merged-sheet row index, so only the real header
                    // rows receive copied styles.
                    if (rowIndex < sheetData.getHeaderRow()) {

                        // Each header cell gets its own style object, keyed by row and column.
                        style = rowCellStyle.get(calcRowCellIndex(rowIndex, i));
                        if (style == null) {
                            style = sheet.getWorkbook().createCellStyle();
                            rowCellStyle.put(calcRowCellIndex(rowIndex, i), style);
                        }
                        // cloneStyleFrom copies the chunk style's settings into a style owned by
                        // the target workbook, because a style from the chunk workbook cannot be
                        // applied to cells of this sheet.
                        style.cloneStyleFrom(cells.getCell(i).getCellStyle());

                        cell.setCellStyle(style);

                    }
                }

                rowIndex++;
            }

            // 复制完成后释放拆分工作簿的临时文件 (dispose the chunk workbook)
            ((SXSSFWorkbook) splitData.getSheet().getWorkbook()).dispose();
        }


        totalProcessIndex.clear();

        // 设置列宽
        int width = (int) ((sheetData.getColWidths() / 8.0) * 256 );
        for (int j = 0; j < sheetData.getColCount(); j++) {

            sheet.setColumnWidth(j, width);


        }


        // 合并单元格
        List<RectCell> mergeCellList = sheetData.getMergeCellList();
        if (null != mergeCellList && !mergeCellList.isEmpty()) {

            for( RectCell mergeCell : mergeCellList) {

                // RectCell bounds are passed as CellRangeAddress's inclusive first and last row
                // and column.
                CellRangeAddress rangeAddress = new CellRangeAddress(mergeCell.getFirstRow(), mergeCell.getLastRow(),
                        mergeCell.getFirstCol(), mergeCell.getLastCol());

                sheet.addMergedRegion(rangeAddress);
            }


        }


        // 画线
        List<SlantLine> slantLineList = sheetData.getSlantLineList();
        if (null != slantLineList && !slantLineList.isEmpty()) {
            drawLine(sheetData,sheet,slantLineList);
        }


        // 图表
        List<ChartInfo> chartInfoList = sheetData.getChartInfoList();

        if (null != chartInfoList && !chartInfoList.isEmpty()) {
            for (ChartInfo chartInfo : chartInfoList) {

                createChart(sheet, chartInfo);
            }

        }

        // 冻结
        RectCell freezePanel = sheetData.getFreezePanel();
        if (null != freezePanel) {
            // The split column and row are also used as the top-left visible cell of the scrolling
            // pane.
            sheet.createFreezePane(freezePanel.getFirstCol(), freezePanel.getFirstRow(),
                    freezePanel.getFirstCol(), freezePanel.getFirstRow());

        }

        return sum;
    }


    /**
     * For each slant line, a shape group is anchored over the line's cell rectangle with a
     * coordinate space in EMUs, and each line becomes a black line shape placed inside that space.
     */
    private void drawLine(SheetData sheetData, Sheet sheet, List<SlantLine> slantLineList) {

        for (SlantLine slantLine : slantLineList) {

            RectCell cell = slantLine.getCell();
            List<Line> lineList = slantLine.getLineList();

            // The cast requires the sheet to be an SXSSFSheet. The patriarch is created on first
            // use and then fetched again, so all groups and charts on this sheet share one
            // drawing.
            XSSFDrawing xssfDrawing = ((SXSSFSheet) sheet).getDrawingPatriarch();
            if (null == xssfDrawing) {
                sheet.createDrawingPatriarch();
                xssfDrawing = ((SXSSFSheet) sheet).getDrawingPatriarch();
            }

            // Size in points comes from uniform row height and column width times the cells
            // spanned. For example, rowHeights 20 over rows 2 to 4 gives 60 points, which is 60 *
            // 12700 EMUs.
            int height = sheetData.getRowHeights() * (cell.getLastRow() - cell.getFirstRow() + 1);
            int width = sheetData.getColWidths() * (cell.getLastCol() - cell.getFirstCol() + 1);

            XSSFShapeGroup group = xssfDrawing.createGroup(
                    xssfDrawing.createAnchor(0, 0, Units.EMU_PER_POINT * width, Units.EMU_PER_POINT * height,
                            cell.getFirstCol(), cell.getFirstRow(), cell.getLastCol(), cell.getLastRow()));
            group.setCoordinates(0, 0, Units.EMU_PER_POINT * width, Units.EMU_PER_POINT * height);

            for (Line line : lineList) {

                // insert line
                XSSFChildAnchor childAnchor;
                int x, y, cx, cy;
                // Line endpoints are given in points and scaled to EMUs to match the group's
                // coordinate space.
                x = line.getStartx() * Units.EMU_PER_POINT;
                y = line.getStarty() * Units.EMU_PER_POINT;
                cx = line.getEndx() * Units.EMU_PER_POINT;
                cy = line.getEndy() * Units.EMU_PER_POINT;

                if (x > cx) {
                    int d = x - cx;
                    x -= d;
                    cx -= d;
                }

                if (y > cy) {
                    int d = y - cy;
                    y -= d;
                    cy -= d;
                }

                childAnchor = new XSSFChildAnchor(x, y, cx, cy);
                XSSFSimpleShape lineShape = group.createSimpleShape(childAnchor);
                lineShape.setShapeType(ShapeTypes.LINE);
                lineShape.setLineStyle(0);
                lineShape.setLineStyleColor(0, 0, 0);
            }
        }
    }


    /**
     * The chart anchor has zero offsets and spans the location's first to last cell. The chart
     * type picks the builder, and the sheet name is passed so that the builder can reference this
     * sheet.
     */
    private void createChart(Sheet sheet, ChartInfo chartInfo) {

        XSSFDrawing xssfDrawing = ((SXSSFSheet) sheet).getDrawingPatriarch();
        if (null == xssfDrawing) {
            sheet.createDrawingPatriarch();
            xssfDrawing = ((SXSSFSheet) sheet).getDrawingPatriarch();
        }


        RectCell location = chartInfo.getLocation();
        ClientAnchor anchor = xssfDrawing.createAnchor(0, 0, 0, 0, location.getFirstCol(), location.getFirstRow(), location.getLastCol(), location.getLastRow());
        XSSFChart chart = xssfDrawing.createChart(anchor);


        BuildChartService buildChartService = new BuildChartServiceImpl();
        switch (chartInfo.getType()) {
            case "bar":
                buildChartService.buildBar(chart, chartInfo, sheet.getSheetName());
                break;
            case "pie":
                buildChartService.buildPie(chart, chartInfo, sheet.getSheetName());
                break;
            case "bar-line":
                buildChartService.buildBarLine(chart, chartInfo, sheet.getSheetName());
                break;
            // An unknown chart type, or one without a matching case, falls back to a bar chart.
            default:
                buildChartService.buildBar(chart, chartInfo, sheet.getSheetName());
                break;
        }


    }


    /**
     * Cuts count rows into SplitData entries with an order, a start and an end, using a chunk size
     * of singleCount. For 2500 rows the loop adds (0, 0, 999) and (1, 1000, 1999), and because 500
     * rows remain after the last full chunk it adds (2, 2000, 2500). For 500 rows, or for 0 rows,
     * the first branch gives a single entry (0, 0, 500) or (0, 0, 0), so there is always at least
     * one chunk and one task.
     */
    public List<SplitData> splitSheetData(int count) {
        List<SplitData> splitList = new ArrayList<>();

        if (count / singleCount == 0) {
            splitList.add(new SplitData(0, 0, count % singleCount, null));
        } else {
            for (int i = 0; i < (count / singleCount); i++) {
                splitList.add(new SplitData(i, i * singleCount, (i + 1) * singleCount - 1, null));

                if ((i + 1) == count / singleCount && count % singleCount != 0) {
                    splitList.add(new SplitData(i + 1, i * singleCount + singleCount,
                            i * singleCount + singleCount + count % singleCount, null));
                }

            }
        }


        return splitList;
    }


    /**
     * 重复使用
     */
    private String calcRowCellIndex(int rowIndex, int colIndex) {
        // The key is "rowIndex_column", for example row 23, column 4 gives "23_4", so header rows
        // never share a style object.
        return rowIndex + "_" + colIndex;

    }

}
