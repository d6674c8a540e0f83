package com.zenronix.common.service;

import com.zenronix.common.model.ChartInfo;

import org.apache.poi.xssf.usermodel.XSSFChart;

/**
 * 图表构建服务
 */
public interface BuildChartService {

    /**
     * 柱状图
     */
    void buildBar(XSSFChart chart, ChartInfo chartInfo, String sheetName);

    /**
     * 饼图
     */
    void buildPie(XSSFChart chart, ChartInfo chartInfo, String sheetName);

    /**
     * 柱状图 + 折线图
     */
    void buildBarLine(XSSFChart chart, ChartInfo chartInfo, String sheetName);
}
