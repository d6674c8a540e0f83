/*
 * Exports a model through ExportTool, then reads the bytes back with XSSFWorkbook. The model is
 * built with DefaultExcelDataAdapter and has three sheets, cell styles, a merged region, a slant
 * line, a frozen pane, a column width and three charts. The test checks the re-read cell values,
 * styles, drawings and chart references. Each chart must also validate against the OOXML chart
 * schema.
 */
package com.zenronix.common;

import com.zenronix.common.adapter.DefaultExcelDataAdapter;
import com.zenronix.common.constant.StyleName;
import com.zenronix.common.constant.StyleValue;
import com.zenronix.common.model.Border;
import com.zenronix.common.model.BorderLine;
import com.zenronix.common.model.ChartInfo;
import com.zenronix.common.model.ExcelData;
import com.zenronix.common.model.Line;
import com.zenronix.common.model.RectCell;
import com.zenronix.common.model.SheetData;
import com.zenronix.common.model.SlantLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlOptions;
import org.junit.Test;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportToolTest {

    /**
     * Builds a chart area with row, column, row2 and column2 as strings, the form the map given to
     * addChartInfo uses.
     */
    private static Map<String, String> area(int row, int column, int row2, int column2) {
        Map<String, String> map = new HashMap<>();
        map.put("row", String.valueOf(row));
        map.put("column", String.valueOf(column));
        map.put("row2", String.valueOf(row2));
        map.put("column2", String.valueOf(column2));
        return map;
    }

    /**
     * Every chart built here sits at rows 6 to 16 and columns 0 to 6, and takes rows 1 to 3 of
     * column A (A2:A4) as categories; only the series range varies.
     */
    private static ChartInfo chart(String type, String title, RectCell series) {
        ChartInfo chartInfo = new ChartInfo();
        chartInfo.setType(type);
        chartInfo.setTitle(title);
        chartInfo.setLocation(new RectCell(6, 0, 16, 6));
        chartInfo.setClassify(new RectCell(1, 0, 3, 0));
        chartInfo.setSeries(Collections.singletonList(series));
        return chartInfo;
    }

    private ExcelData excelData() {
        DefaultExcelDataAdapter adapter = new DefaultExcelDataAdapter();
        ExcelData excelData = adapter.getExcelData();
        // Sheet 0 has a header and three data rows; the Integer and Double values are expected
        // back as numeric cells.
        excelData.setData(0, Arrays.asList(Arrays.asList("name", "q1", "q2"), Arrays.asList("a", 10, 1.5),
                Arrays.asList("b", 20, 2.5), Arrays.asList("c", 30, 3.5)));
        excelData.setData(1, Arrays.asList(Arrays.asList("k", "v"), Arrays.asList("x", 1), Arrays.asList("y", 2)));
        // 未命名的工作表使用工作簿默认名称
        excelData.setData(2, Collections.singletonList(Collections.singletonList("unnamed")));
        // The sheet map is keyed by the index passed to setData.
        SheetData report = excelData.getSheetDataMap().get(0);
        report.setSheetName("report");
        excelData.getSheetDataMap().get(1).setSheetName("second");

        // add(row, col, row2, col2, value) styles a rectangle, here the header A1:C1.
        report.getStyleData(StyleName.FONT_FAMILY).add(0, 0, 0, 2, "Arial");
        // The size is in pixels: 16 × 0.75 = 12, the point size asserted for the header font.
        report.getStyleData(StyleName.FONT_SIZE).add(0, 0, 0, 2, "16");
        report.getStyleData(StyleName.FONT_BOLD).add(0, 0, 0, 2, StyleValue.TRUE);
        report.getStyleData(StyleName.FONT_COLOR).add(0, 0, 0, 2, "ff0000");
        // 后添加的区域覆盖先添加的
        report.getStyleData(StyleName.FONT_COLOR).add(0, 2, "0000ff");
        report.getStyleData(StyleName.BACKGROUND_COLOR).add(0, 0, 0, 2, "00ff00");
        report.getStyleData(StyleName.TEXT_HORIZONTAL).add(0, 0, 0, 2, StyleValue.ALIGNMENT_LEFT);
        report.getStyleData(StyleName.TEXT_VERTICAL).add(0, 0, 0, 2, StyleValue.VERTICAL_ALIGNMENT_TOP);
        Border border = new Border();
        // BorderLine takes the BorderStyle ordinal and an RGB int; 0x0000ff reads back as the
        // bytes 00 00 ff.
        border.setTopBorder(new BorderLine(BorderStyle.THIN.ordinal(), 0x0000ff));
        border.setBottomBorder(new BorderLine(BorderStyle.DOUBLE.ordinal(), 0x123456));
        // The border travels as its string form, like every other style value.
        report.getStyleData(StyleName.CELL_BORDER).add(0, 0, 0, 2, border.toString());

        // Merges A5:C5; row index 4 lies past the data, which is why the last row number asserted
        // is 4.
        report.setMergeCellList(Collections.singletonList(new RectCell(4, 0, 4, 2)));
        Line line = new Line();
        line.setEndx(100);
        line.setEndy(20);
        SlantLine slantLine = new SlantLine();
        // A single line ending at (100, 20) in cell A1; it must appear in the drawing as a preset
        // line shape.
        slantLine.setCell(new RectCell(0, 0, 0, 0));
        slantLine.setLineList(Collections.singletonList(line));
        report.setSlantLineList(Collections.singletonList(slantLine));
        // Freezes at row 1 and column 1; the test checks the horizontal split of one row.
        report.setFreezePanel(new RectCell(1, 1, 1, 1));
        // Read back as 2560 in POI's 1/256-character units, that is 32 units per pixel for 80.
        report.setColWidths(80);
        report.setChartInfoList(Arrays.asList(chart("bar", "Bar", new RectCell(1, 1, 3, 1)),
                chart("pie", "Pie", new RectCell(1, 2, 3, 2))));

        // Configures a combo chart for sheet 1 in map form. series feeds the bar part and
        // secondSeries the line part, both over B2:B3. The categories are A2:A3, with value labels
        // and a legend switched on.
        Map<String, Object> config = new HashMap<>();
        config.put("location", area(4, 0, 14, 5));
        config.put("series", Collections.singletonList(area(1, 1, 2, 1)));
        config.put("secondSeries", Collections.singletonList(area(1, 1, 2, 1)));
        config.put("classify", Collections.singletonList(area(1, 0, 2, 0)));
        config.put("type", "bar-line");
        config.put("title", "Combo");
        config.put("showLabel", true);
        config.put("showLegend", true);
        adapter.addChartInfo(1, config);
        return adapter.buildExcelData();
    }

    /**
     * 图表部件须符合 OOXML 图表 schema，Excel 按它读取
     */
    private static void assertValid(XSSFChart chart) {
        // The error listener collects schema errors into the list, so a failure message shows them
        // with the chart title.
        List<Object> errors = new ArrayList<>();
        XmlOptions options = new XmlOptions();
        options.setErrorListener(errors);
        boolean valid = chart.getCTChartSpace().validate(options);
        assertTrue(chart.getTitleText().getString() + ": " + errors, valid);
    }

    @Test
    public void exportWritesValuesStylesAndDrawings() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExportTool().exportExcel(excelData(), out);
        // Reopening the bytes with the full XSSF model gives access to styles, panes and chart
        // XML.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            XSSFSheet report = workbook.getSheet("report");
            assertEquals("second", workbook.getSheetName(1));
            // The unnamed sheet at index 2 gets the default name "Sheet" plus its index.
            assertEquals("Sheet2", workbook.getSheetName(2));
            assertEquals(CellType.NUMERIC, report.getRow(1).getCell(1).getCellType());
            assertEquals(20, report.getRow(2).getCell(1).getNumericCellValue(), 0);
            assertEquals(3.5, report.getRow(3).getCell(2).getNumericCellValue(), 0);
            assertEquals("a", report.getRow(1).getCell(0).getStringCellValue());
            // 只写出数据与合并区域所占的行
            assertEquals(4, report.getLastRowNum());

            XSSFCellStyle header = report.getRow(0).getCell(0).getCellStyle();
            assertEquals("Arial", header.getFont().getFontName());
            assertEquals(12, header.getFont().getFontHeightInPoints());
            assertTrue(header.getFont().getBold());
            // A1 keeps the red from the header-wide font colour; only C1 was overridden.
            assertArrayEquals(new byte[]{(byte) 0xff, 0, 0}, header.getFont().getXSSFColor().getRGB());
            assertArrayEquals(new byte[]{0, (byte) 0xff, 0}, header.getFillForegroundXSSFColor().getRGB());
            assertEquals(HorizontalAlignment.LEFT, header.getAlignment());
            assertEquals(VerticalAlignment.TOP, header.getVerticalAlignment());
            assertEquals(BorderStyle.THIN, header.getBorderTop());
            assertArrayEquals(new byte[]{0, 0, (byte) 0xff}, header.getTopBorderXSSFColor().getRGB());
            assertEquals(BorderStyle.DOUBLE, header.getBorderBottom());
            assertArrayEquals(new byte[]{0, 0, (byte) 0xff}, report.getRow(0).getCell(2).getCellStyle().getFont().getXSSFColor().getRGB());
            // B2 lies outside every style rectangle, so it shows the defaults applied to unstyled
            // cells.
            XSSFCellStyle body = report.getRow(1).getCell(1).getCellStyle();
            assertEquals("微软雅黑", body.getFont().getFontName());
            assertEquals(9, body.getFont().getFontHeightInPoints());
            assertEquals(HorizontalAlignment.CENTER, body.getAlignment());
            assertEquals(VerticalAlignment.CENTER, body.getVerticalAlignment());
            assertEquals(BorderStyle.NONE, body.getBorderTop());

            assertEquals("A5:C5", report.getMergedRegion(0).formatAsString());
            // prst="line" is the DrawingML preset geometry for a straight line.
            assertTrue(report.getDrawingPatriarch().getCTDrawing().xmlText().contains("prst=\"line\""));
            assertTrue(report.getPaneInformation().isFreezePane());
            assertEquals(1, report.getPaneInformation().getHorizontalSplitPosition());
            assertEquals(2560, report.getColumnWidth(0));

            List<XSSFChart> charts = report.getDrawingPatriarch().getCharts();
            assertEquals("Bar", charts.get(0).getTitleText().getString());
            CTPlotArea bar = charts.get(0).getCTChart().getPlotArea();
            // RectCell(1, 1, 3, 1) becomes the absolute, sheet-qualified B2:B4, and the helper's
            // categories become A2:A4.
            assertEquals("report!$B$2:$B$4", bar.getBarChartArray(0).getSerArray(0).getVal().getNumRef().getF());
            assertEquals("report!$A$2:$A$4", bar.getBarChartArray(0).getSerArray(0).getCat().getStrRef().getF());
            assertEquals("Pie", charts.get(1).getTitleText().getString());
            // The pie series RectCell(1, 2, 3, 2) maps to C2:C4.
            assertEquals("report!$C$2:$C$4",
                    charts.get(1).getCTChart().getPlotArea().getPieChartArray(0).getSerArray(0).getVal().getNumRef().getF());

            XSSFChart combo = workbook.getSheet("second").getDrawingPatriarch().getCharts().get(0);
            assertEquals("Combo", combo.getTitleText().getString());
            assertTrue(combo.getCTChart().isSetLegend());
            CTPlotArea comboArea = combo.getCTChart().getPlotArea();
            // Both parts of the combo chart reference the same B2:B3, from series and
            // secondSeries.
            assertEquals("second!$B$2:$B$3", comboArea.getBarChartArray(0).getSerArray(0).getVal().getNumRef().getF());
            assertEquals("second!$B$2:$B$3", comboArea.getLineChartArray(0).getSerArray(0).getVal().getNumRef().getF());
            assertTrue(comboArea.getBarChartArray(0).getDLbls().getShowVal().getVal());
            // Schema validity is checked last, once the references above are known to be right.
            assertValid(charts.get(0));
            assertValid(charts.get(1));
            assertValid(combo);
        }
    }
}
