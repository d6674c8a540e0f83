/*
 * Builds bar, pie and combined bar-line charts on a given XSSFChart from a ChartInfo. Each public
 * method first applies the title and legend, then creates chart data and adds one series per
 * RectCell through addSeries. It then plots the data and, if asked, turns on value labels for the
 * first chart group of that kind. Sources are built from arrays of nulls plus a range formula, and
 * numeric sources are wrapped in a proxy that writes only a point count into the cache.
 */
package com.zenronix.common.service.impl;

import com.zenronix.common.model.ChartInfo;
import com.zenronix.common.model.RectCell;
import com.zenronix.common.service.BuildChartService;

import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.Grouping;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTNumData;

/**
 * 图表构建服务实现
 * 系列引用工作表单元格区域（如 'Sheet1'!$B$2:$B$5），由表格软件按单元格数值绘制；
 * SXSSF 已写出的行不在内存中，故不写入缓存值
 */
public class BuildChartServiceImpl implements BuildChartService {

    @Override
    public void buildBar(XSSFChart chart, ChartInfo chartInfo, String sheetName) {
        initChart(chart, chartInfo);
        plotBar(chart, chartInfo, sheetName);
    }

    @Override
    public void buildPie(XSSFChart chart, ChartInfo chartInfo, String sheetName) {
        initChart(chart, chartInfo);
        // A pie has no axes, so both are null, and varyColors gives each slice its own color. The
        // series list must be non-empty for subList(0, 1) below.
        XDDFChartData data = chart.createData(ChartTypes.PIE, null, null);
        data.setVaryColors(true);
        // 饼图只取第一个系列
        addSeries(data, chartInfo.getClassify(), chartInfo.getSeries().subList(0, 1), sheetName);
        chart.plot(data);
        if (chartInfo.getShowLabel()) {
            // Labels are attached to the first pie group in the plot area.
            showLabel(chart.getCTChart().getPlotArea().getPieChartArray(0).addNewDLbls());
        }
    }

    @Override
    public void buildBarLine(XSSFChart chart, ChartInfo chartInfo, String sheetName) {
        initChart(chart, chartInfo);
        // plotBar returns its data so the line chart can reuse its category axis and first value
        // axis, which puts the lines on the bars' scale.
        XDDFChartData barData = plotBar(chart, chartInfo, sheetName);
        // 第二组系列为折线，与柱状图共用分类与坐标轴
        XDDFLineChartData lineData = (XDDFLineChartData) chart.createData(ChartTypes.LINE, barData.getCategoryAxis(), barData.getValueAxes().get(0));
        // STANDARD grouping draws each line at its own values rather than stacked.
        lineData.setGrouping(Grouping.STANDARD);
        addSeries(lineData, chartInfo.getClassify(), chartInfo.getSecondSeries(), sheetName);
        chart.plot(lineData);
        if (chartInfo.getShowLabel()) {
            showLabel(chart.getCTChart().getPlotArea().getLineChartArray(0).addNewDLbls());
        }
    }

    /**
     * 标题与图例
     */
    private void initChart(XSSFChart chart, ChartInfo chartInfo) {
        // The title is set only when it is non-blank; overlay off keeps it outside the plot area.
        if (StringUtils.isNotBlank(chartInfo.getTitle())) {
            chart.setTitleText(chartInfo.getTitle());
            chart.setTitleOverlay(false);
        }
        if (chartInfo.getShowLegend()) {
            // getOrAddLegend reuses an existing legend rather than adding a second one.
            chart.getOrAddLegend();
        }
    }

    private XDDFChartData plotBar(XSSFChart chart, ChartInfo chartInfo, String sheetName) {
        // Bottom category axis and left value axis; AUTO_ZERO puts the crossing point at zero, and
        // COL draws vertical bars.
        XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
        leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);
        XDDFBarChartData data = (XDDFBarChartData) chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
        data.setBarDirection(BarDirection.COL);
        addSeries(data, chartInfo.getClassify(), chartInfo.getSeries(), sheetName);
        chart.plot(data);
        // 系列不带标题，去掉 addSeries 加入的空 tx（schema 不允许）
        for (CTBarSer ser : chart.getCTChart().getPlotArea().getBarChartArray(0).getSerArray()) {
            ser.unsetTx();
        }
        if (chartInfo.getShowLabel()) {
            // Labels go on the first bar group, the same one whose series were just changed.
            showLabel(chart.getCTChart().getPlotArea().getBarChartArray(0).addNewDLbls());
        }
        return data;
    }

    /**
     * 每个区域一个系列，分类与数值均引用工作表单元格
     */
    private void addSeries(XDDFChartData data, RectCell classify, List<RectCell> seriesList, String sheetName) {
        // The category array holds only nulls, one slot per region cell, so its length matches the
        // range. For B2:B5 that is 4, and the sheet supplies the values.
        XDDFCategoryDataSource category = XDDFDataSourcesFactory.fromArray(new String[size(classify)], reference(classify, sheetName));
        for (RectCell series : seriesList) {
            // Every series shares the same category source.
            data.addSeries(category, numbers(series, sheetName));
        }
    }

    /**
     * 引用单元格区域的数值，缓存只记录点数
     * POI 4.1.2 的 fillNumericalCache 在没有任何值时会删除不存在的 ptCount 而出错
     */
    private XDDFNumericalDataSource<Double> numbers(RectCell cell, String sheetName) {
        // Calls to fillNumericalCache are replaced by writing only the point count, and every
        // other call is forwarded to the real source.
        XDDFNumericalDataSource<Double> source = XDDFDataSourcesFactory.fromArray(new Double[size(cell)], reference(cell, sheetName));
        return (XDDFNumericalDataSource<Double>) Proxy.newProxyInstance(XDDFNumericalDataSource.class.getClassLoader(),
                new Class<?>[]{XDDFNumericalDataSource.class}, (proxy, method, args) -> {
                    if ("fillNumericalCache".equals(method.getName())) {
                        CTNumData cache = (CTNumData) args[0];
                        (cache.isSetPtCount() ? cache.getPtCount() : cache.addNewPtCount()).setVal(size(cell));
                        return null;
                    }
                    return method.invoke(source, args);
                });
    }

    private int size(RectCell cell) {
        // Both bounds are inclusive, so rows 1 to 4 and columns 1 to 2 give 4 × 2 = 8 cells.
        return (cell.getLastRow() - cell.getFirstRow() + 1) * (cell.getLastCol() - cell.getFirstCol() + 1);
    }

    private String reference(RectCell cell, String sheetName) {
        // Produces a sheet-qualified absolute range such as fruit!$B$2:$B$4, quoting the sheet
        // name when it needs it.
        return new CellRangeAddress(cell.getFirstRow(), cell.getLastRow(), cell.getFirstCol(), cell.getLastCol())
                .formatAsString(sheetName, true);
    }

    /**
     * 显示数值标签
     */
    private void showLabel(CTDLbls dLbls) {
        // Only the value is shown; the other label parts are written explicitly as false.
        dLbls.addNewShowLegendKey().setVal(false);
        dLbls.addNewShowVal().setVal(true);
        dLbls.addNewShowCatName().setVal(false);
        dLbls.addNewShowSerName().setVal(false);
        dLbls.addNewShowPercent().setVal(false);
        dLbls.addNewShowBubbleSize().setVal(false);
    }
}
