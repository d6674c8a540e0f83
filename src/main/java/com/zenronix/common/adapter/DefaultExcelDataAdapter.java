/*
 * Holds one ExcelData and a config map, and builds chart settings for a sheet from a nested config
 * map. buildExcelData returns the held ExcelData as it stands. The data, style and slant-line
 * hooks are empty in this class, so any sheet content comes from code outside it. addChartInfo
 * reads location, series, secondSeries and classify cell ranges, plus type, title and flags, into
 * one ChartInfo, then attaches it to an existing sheet entry.
 */
package com.zenronix.common.adapter;

import com.zenronix.common.model.ChartInfo;
import com.zenronix.common.model.ExcelData;
import com.zenronix.common.model.RectCell;
import com.zenronix.common.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultExcelDataAdapter implements ExcelDataAdapter {

    /**
     * Created once in the constructor; buildExcelData and getExcelData both return this same
     * instance.
     */
    protected ExcelData excelData;
    protected Map<String, Object> excelConfig;

    public DefaultExcelDataAdapter() {

        this.excelData = new ExcelData();

    }

    public Map<String, Object> getExcelConfig() {
        return excelConfig;
    }

    public void setExcelConfig(Map<String, Object> excelConfig) {
        this.excelConfig = excelConfig;
    }

    public ExcelData getExcelData() {
        return excelData;
    }


    @Override
    public ExcelData buildExcelData() {

        return excelData;
    }

    /**
     * These protected hooks do nothing here and take no part in addChartInfo.
     */
    protected void addData(int sheetIndex, List<List<Object>> data) {
    }

    protected void addStyle(int sheetIndex, Map styleMap) {

    }

    protected void addSlantLine(int sheetIndex, List<Map> lineInfo) {
    }

    /**
     * A null or empty config returns at once, leaving the sheet's chart list unchanged.
     */
    public void addChartInfo(int sheetIndex, Map<String, Object> chartConfig) {
        if (null == chartConfig || chartConfig.isEmpty()) {
            return;
        }

        List<ChartInfo> chartInfoList = new ArrayList<>();
        ChartInfo chartInfo = new ChartInfo();

        // 设置图表位置
        Map<String, String> locationMap = (Map<String, String>) chartConfig.get("location");
        // "location" must be present, or reading "row" from a null map throws
        // NullPointerException.
        int firstRow = ParseUtils.parseInt(locationMap.get("row"));
        int firstCol = ParseUtils.parseInt(locationMap.get("column"));
        int lastRow = ParseUtils.parseInt(locationMap.get("row2"));
        int lastCol = ParseUtils.parseInt(locationMap.get("column2"));
        chartInfo.setLocation(new RectCell(firstRow, firstCol, lastRow, lastCol));
        // 设置series
        List<RectCell> seriesList = new ArrayList<>();
        List<Map<String, String>> mainSeries = (List<Map<String, String>>) chartConfig.get("series");
        // "series" and "secondSeries" are optional: if either is missing or empty, the chart gets
        // an empty list rather than null.
        if (null != mainSeries && !mainSeries.isEmpty()) {
            for (Map<String, String> seriesMap : mainSeries) {
                int row = ParseUtils.parseInt(seriesMap.get("row"));
                int column = ParseUtils.parseInt(seriesMap.get("column"));
                int row2 = ParseUtils.parseInt(seriesMap.get("row2"));
                int column2 = ParseUtils.parseInt(seriesMap.get("column2"));
                seriesList.add(new RectCell(row, column, row2, column2));
            }
        }
        chartInfo.setSeries(seriesList);

        // 设置secondSeries
        List<Map<String, String>> secondSeries = (List<Map<String, String>>) chartConfig.get("secondSeries");
        List<RectCell>  secondSeriesList = new ArrayList<>();
        if (null != secondSeries && !secondSeries.isEmpty()) {
            for (Map<String, String> seriesMap : secondSeries) {
                int row = ParseUtils.parseInt(seriesMap.get("row"));
                int column = ParseUtils.parseInt(seriesMap.get("column"));
                int row2 = ParseUtils.parseInt(seriesMap.get("row2"));
                int column2 = ParseUtils.parseInt(seriesMap.get("column2"));
                secondSeriesList.add(new RectCell(row, column, row2, column2));
            }
        }
        chartInfo.setSecondSeries(secondSeriesList);

        // 设置分类名称
        List<Map<String,String>> classify = (List<Map<String, String>>) chartConfig.get("classify");
        // "classify" is required. If it is null this throws NullPointerException, and if it is
        // empty get(0) throws IndexOutOfBoundsException. Only its first range is used.
        Map<String, String> classifyMap = classify.get(0);
        int row = ParseUtils.parseInt(classifyMap.get("row"));
        int column = ParseUtils.parseInt(classifyMap.get("column"));
        int row2 = ParseUtils.parseInt(classifyMap.get("row2"));
        int column2 = ParseUtils.parseInt(classifyMap.get("column2"));
        chartInfo.setClassify(new RectCell(row, column, row2, column2));


        // 类型
        String type = (String) chartConfig.get("type");
        chartInfo.setType(type);

        // 标题
        String title = (String) chartConfig.get("title");
        chartInfo.setTitle(title);
        // 是否显示标签
        boolean showLabel = (Boolean) chartConfig.get("showLabel");
        chartInfo.setShowLabel(showLabel);
        // 是否显示legend
        boolean showLegend = (Boolean) chartConfig.get("showLegend");
        chartInfo.setShowLegend(showLegend);

        chartInfoList.add(chartInfo);

        // An entry for sheetIndex must already exist in the sheet map. Each call passes a
        // one-element list, so it sets exactly one chart for that sheet.
        excelData.getSheetDataMap().get(sheetIndex).setChartInfoList(chartInfoList);

    }

}
