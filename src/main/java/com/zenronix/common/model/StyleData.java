/*
 * Stores the values of one style name over rectangular cell ranges and answers which value applies
 * at a given cell. add records a range with its value and widens rowCount and colCount to cover
 * it. get first rejects cells outside those bounds, then scans the ranges in insertion order.
 */
package com.zenronix.common.model;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel单元格一种样式的数据
 **/
public class StyleData {
    //不同区域的样式样式名
    private String styleName;
    //key表示单元格行列坐标，value样式值
    private LinkedHashMap<RectCell, String> valueMap = new LinkedHashMap<>();
    private int rowCount;
    private int colCount;

    public StyleData() {
    }

    public StyleData(String styleName) {
        this();
        this.styleName = styleName;
    }

    public void add(int row, int col, String value) {
        this.add(row, col, row, col, value);
    }

    public void add(int firstRow, int firstCol, int lastRow, int lastCol, String value) {
        // Blank values are dropped, so they never widen the bounds or hide an earlier value.
        if (StringUtils.isBlank(value)) {
            return;
        }
        RectCell cell = new RectCell(firstRow, firstCol, lastRow, lastCol);
        valueMap.put(cell, value);
        // add(2, 3, "x") makes rowCount 3 and colCount 4 if they were smaller.
        rowCount = lastRow + 1 > rowCount ? lastRow + 1 : rowCount;
        colCount = lastCol + 1 > colCount ? lastCol + 1 : colCount;
    }

    /**
     * 获取当前位置的样式值
     *
     * @param row 行坐标
     * @param col 列坐标
     * @return 样式值
     */
    public String get(int row, int col) {
        if (row < 0 || row >= rowCount || col < 0 || col >= colCount) {
            return null;
        }
        String value = null;
        for (RectCell key : valueMap.keySet()) {
            int tmp = key.contains(row, col);
            // Any result above -1 counts as a hit, and the scan does not stop there, so the last
            // added range that covers the cell wins.
            if (tmp > -1) {
                value = valueMap.get(key);
            }
        }
        return value;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
