/*
 * Writes one sheet of a streaming workbook from a SheetData object. run() splits the rows into
 * 1000-row chunks and gives each chunk to a WriteRowTask2 on a private pool, along with its own
 * list to fill. After a shared latch reports every chunk done, this thread writes the collected
 * rows in chunk order, then sets column widths, merged regions, slanted lines, charts and a freeze
 * pane. drawLine and createChart create the sheet's drawing patriarch on first use and reuse it
 * afterwards. The latch passed to the constructor is counted down whatever the outcome.
 */
package com.zenronix.common.writeTask;

import com.zenronix.common.model.CellData;
import com.zenronix.common.model.ChartInfo;
import com.zenronix.common.model.Line;
import com.zenronix.common.model.RectCell;
import com.zenronix.common.model.SheetData;
import com.zenronix.common.model.SlantLine;
import com.zenronix.common.service.BuildChartService;
import com.zenronix.common.service.impl.BuildChartServiceImpl;
import com.zenronix.common.utils.XSSFStyleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFChildAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFShapeGroup;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 写单个 sheet 任务
 */
public class WriteSheetTask2 implements Runnable{

    private final static Logger log = LoggerFactory.getLogger(WriteSheetTask2.class);
    /**
     * 每个任务处理的行数
     */
    private final int singleCount = 1000;
    /**
     * Streaming sheet that this task writes; rows, merges, drawings and panes all land here.
     */
    private SXSSFSheet sheet;
    /**
     * 每个 sheet 的数据
     */
    private SheetData sheetData;
    /**
     * 工作簿的样式工具
     */
    private XSSFStyleUtil styleUtil;
    /**
     * Counted down exactly once, in run()'s finally block, so whoever awaits it is released even
     * when writing fails.
     */
    private CountDownLatch downLatch;

    /**
     * Only stores references; all work happens in run().
     */
    public WriteSheetTask2(SXSSFSheet sheet, SheetData sheetData, XSSFStyleUtil styleUtil, CountDownLatch downLatch) {
        this.sheet = sheet;
        this.sheetData = sheetData;
        this.styleUtil = styleUtil;
        this.downLatch = downLatch;
    }

    @Override
    public void run() {
        try {
            int rowCount = sheetData.getRowCount();
            // One chunk per started 1000 rows plus one: 2500 rows gives 3 chunks covering
            // [0,1000), [1000,2000) and [2000,2500), while 2000 rows also gives 3, the last being
            // the empty range [2000,2000).
            int size = (rowCount / singleCount) + 1;
            // The pool has one thread per chunk; the 8-permit semaphore below is handed to every
            // row task.
            ExecutorService executor = Executors.newFixedThreadPool(size);
            // Sized to the chunk count, so the await below returns only once each chunk task has
            // counted it down.
            CountDownLatch childCountDown = new CountDownLatch(size);
            // 最大并行 8 个线程
            Semaphore semaphore = new Semaphore(8);
            // 所有子任务的数据
            List<List<List<CellData>>> allCellData = new ArrayList<>();
            long beginTime = System.currentTimeMillis();
            for (int i = 0; i < size; i++) {
                int start = i * singleCount;
                int end = Math.min((i + 1) * singleCount, rowCount);
                // 子任务的数据
                List<List<CellData>> taskData = new ArrayList<>();
                // Lists are added in submission order, so rows are later written in chunk order no
                // matter which task finishes first.
                allCellData.add(taskData);
                WriteRowTask2 task = new WriteRowTask2(start, end, sheetData, childCountDown, semaphore, taskData);
                executor.submit(task);
            }

            try {
                // The cell lists are read only after this wait, because the row tasks fill them on
                // other threads.
                childCountDown.await();
                executor.shutdown();
                log.info("数据子任务处理完毕，耗时：{} 毫秒", (System.currentTimeMillis() - beginTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Rethrown so the outer catch logs it and the remaining sheet steps are skipped.
                throw e;
            }

            // 写入数据
            int rowIndex = 0;
            // rowIndex runs continuously across chunks, so sheet rows follow the order of the
            // collected lists rather than each chunk's start value.
            for (List<List<CellData>> childTaskData : allCellData) {
                for (List<CellData> rowList : childTaskData) {
                    // 创建行
                    SXSSFRow row = this.sheet.createRow(rowIndex);

                    // 创建列
                    int colIndex = 0;
                    for (CellData cellData : rowList) {
                        Cell cell = row.createCell(colIndex);
                        Object val = cellData.getVal();
                        if (null != val) {
                            // Integer values are stored as int; any other Number goes through its
                            // string form to a Double (a BigDecimal of 12.5 becomes 12.5);
                            // everything else is stored as text. A null value leaves the cell
                            // blank but still styled.
                            if (val instanceof Integer) {
                                cell.setCellValue((int) val);
                            } else if (val instanceof Number) {
                                cell.setCellValue(Double.valueOf(String.valueOf(val)));
                            } else {
                                cell.setCellValue(String.valueOf(val));
                            }
                        }
                        String styleKey = cellData.getStyleKey();
                        // The style is looked up by the cell's key through the workbook's shared
                        // style utility.
                        CellStyle style = this.styleUtil.build(styleKey);
                        cell.setCellStyle(style);
                        colIndex++;
                    }
                    rowIndex++;
                }
            }
            // 设置宽度
            int width = (int) (this.sheetData.getColWidths() / 8d * 256);
            for (int j = 0; j < this.sheetData.getColCount(); j++) {
                this.sheet.setColumnWidth(j, width);
            }

            // 合并单元格
            List<RectCell> mergeCellList = this.sheetData.getMergeCellList();
            if (null != mergeCellList && !mergeCellList.isEmpty()) {
                for (RectCell mergeCell : mergeCellList) {
                    // CellRangeAddress takes rows first, then columns.
                    CellRangeAddress rangeAddress = new CellRangeAddress(mergeCell.getFirstRow(), mergeCell.getLastRow(),
                            mergeCell.getFirstCol(), mergeCell.getLastCol());
                    this.sheet.addMergedRegion(rangeAddress);
                }
            }

            // 绘制斜线
            List<SlantLine> slantLineList = this.sheetData.getSlantLineList();
            if (null != slantLineList && !slantLineList.isEmpty()) {
                drawLine(this.sheetData, this.sheet, slantLineList);
            }

            // 绘制图表
            List<ChartInfo> chartInfoList = this.sheetData.getChartInfoList();
            if (null != chartInfoList && !chartInfoList.isEmpty()) {
                for (ChartInfo chartInfo : chartInfoList) {
                    createChart(this.sheet, chartInfo);
                }
            }

            // 冻结行列
            RectCell freezePanel = sheetData.getFreezePanel();
            if (null != freezePanel) {
                // The first column and row serve both as the split position and as the first
                // visible cell of the scrolling pane, so everything above and left of that cell
                // stays fixed.
                this.sheet.createFreezePane(freezePanel.getFirstCol(), freezePanel.getFirstRow(), freezePanel.getFirstCol(), freezePanel.getFirstRow());
            }

        } catch (Exception e) {
            log.error("处理数据异常：{}", e.getMessage(), e);
        } finally {
            // Reached after success, logged failure or interruption alike.
            this.downLatch.countDown();
        }
    }


    /**
     * 根据数据绘制斜线
     * @param sheetData       sheet 数据
     * @param sheet           单元表对象
     * @param slantLineList   斜线列表
     */
    private void drawLine(SheetData sheetData, SXSSFSheet sheet, List<SlantLine> slantLineList) {
        for (SlantLine slantLine : slantLineList) {
            RectCell cell = slantLine.getCell();
            List<Line> lineList = slantLine.getLineList();
            // Looked up on each iteration, but it is created only once, on the first line that
            // finds none.
            XSSFDrawing xssfDrawing = sheet.getDrawingPatriarch();
            if (null == xssfDrawing) {
                // 初始化 xssfDrawing 对象
                sheet.createDrawingPatriarch();
                xssfDrawing = sheet.getDrawingPatriarch();
            }

            // Sizes in points come from the fixed row height and column width times the cells
            // spanned; a row height of 20 over rows 2 to 3 gives 40.
            int height = sheetData.getRowHeights() * (cell.getLastRow() - cell.getFirstRow() + 1);
            int width = sheetData.getColWidths() * (cell.getLastCol() - cell.getFirstCol() + 1);

            // The group anchor spans the cell range, and its end offsets inside the last cell are
            // the computed size converted from points to EMU.
            XSSFShapeGroup group = xssfDrawing.createGroup(xssfDrawing.createAnchor(0, 0,
                    (Units.EMU_PER_POINT * width), (Units.EMU_PER_POINT * height), cell.getFirstCol(), cell.getFirstRow(), cell.getLastCol(), cell.getLastRow()));
            // Gives the group an internal coordinate space with the same EMU extent, so child
            // anchors in EMU map one to one onto the group.
            group.setCoordinates(0, 0, (Units.EMU_PER_POINT * width), (Units.EMU_PER_POINT * height));
            for (Line line : lineList) {
                // Line endpoints are given in points and converted to EMU to match the group's
                // coordinate space.
                int x = line.getStartx() * Units.EMU_PER_POINT;
                int y = line.getStarty() * Units.EMU_PER_POINT;
                int cx = line.getEndx() * Units.EMU_PER_POINT;
                int cy = line.getEndy() * Units.EMU_PER_POINT;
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
                XSSFChildAnchor childAnchor = new XSSFChildAnchor(x, y, cx, cy);
                XSSFSimpleShape lineShape = group.createSimpleShape(childAnchor);
                // Each line becomes a simple LINE shape inside the group, drawn within its child
                // anchor box.
                lineShape.setShapeType(ShapeTypes.LINE);
                // 实线
                lineShape.setLineStyle(0);
                // RGB 0,0,0 makes the line black.
                lineShape.setLineStyleColor(0, 0, 0);
            }
        }
    }




    /**
     * 生成图表
     * @param sheet          单元表对象
     * @param chartInfo      图表属性
     */
    private void createChart(SXSSFSheet sheet, ChartInfo chartInfo) {
        // The same drawing as drawLine's is used, so lines and charts share one patriarch per
        // sheet.
        XSSFDrawing xssfDrawing = sheet.getDrawingPatriarch();
        if (null == xssfDrawing) {
            // 初始化 xssfDrawing 对象
            sheet.createDrawingPatriarch();
            xssfDrawing = sheet.getDrawingPatriarch();
        }
        RectCell location = chartInfo.getLocation();
        // Zero offsets place the chart exactly on the corners of the location's first and last
        // cells.
        ClientAnchor anchor = xssfDrawing.createAnchor(0, 0, 0, 0,
                location.getFirstCol(), location.getFirstRow(), location.getLastCol(), location.getLastRow());

        XSSFChart chart= xssfDrawing.createChart(anchor);
        BuildChartService buildChartService = new BuildChartServiceImpl();
        // The sheet name is passed to each builder along with the chart and its settings; a null
        // type makes this switch throw, which run() logs before stopping.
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
            // Any type other than the three known strings is drawn as a bar chart.
            default:
                buildChartService.buildBar(chart, chartInfo, sheet.getSheetName());
                break;
        }
    }

}
