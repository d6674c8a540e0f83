/*
 * Holds what is needed to write one sheet: cell values as a ragged list of rows, per-style range
 * values, merged cells, slant lines, charts and a freeze pane. Row and column counts are running
 * maxima; setting merges, slant lines or the freeze pane widens them through updateByCell, and
 * getRowCount and getColCount widen them further from the data rows and from every StyleData.
 * Style lookup lays each StyleData's value over a default map, and getStyleKey joins a cell's
 * values so that identically styled cells share one key.
 */
package com.zenronix.common.model;

import com.zenronix.common.constant.DefaultStyleValue;
import com.zenronix.common.constant.StyleName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 生成excel所需的数据
 **/
public class SheetData implements Cloneable {
    private String sheetName;
    private int headerRow;
    private int colWidths = 100;
    private int rowHeights = 100;
    private List<List<Object>> data;
    private Map<String, StyleData> styleMap;
    private Map<String, String> defaultStyleMap;
    private List<RectCell> mergeCellList;
    private List<SlantLine> slantLineList;
    private List<ChartInfo> chartInfoList;
    private RectCell freezePanel;
    /**
     * These maxima only grow; nothing in this class lowers them, so removing data later does not
     * shrink the reported size.
     */
    private int rowCount = 0;
    private int colCount = 0;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getColWidths() {
        return colWidths;
    }

    public void setColWidths(int colWidths) {
        this.colWidths = colWidths;
    }

    public int getRowHeights() {
        return rowHeights;
    }

    public void setRowHeights(int rowHeights) {
        this.rowHeights = rowHeights;
    }

    public List<List<Object>> getData() {
        return data;
    }

    public void setData(List<List<Object>> data) {
        this.data = data;
    }

    public Map<String, StyleData> getStyleMap() {
        return styleMap;
    }

    public void setStyleMap(Map<String, StyleData> styleMap) {
        this.styleMap = styleMap;
    }

    public Map<String, String> getDefaultStyleMap() {
        return defaultStyleMap;
    }

    public void setDefaultStyleMap(Map<String, String> defaultStyleMap) {
        this.defaultStyleMap = defaultStyleMap;
    }

    public List<RectCell> getMergeCellList() {
        return mergeCellList;
    }

    public void setMergeCellList(List<RectCell> mergeCellList) {
        this.mergeCellList = mergeCellList;
        // Each merged range widens the counts to cover its last row and column; the list must not
        // be null because it is iterated at once.
        for (RectCell cell : mergeCellList) {
            updateByCell(cell);
        }
    }

    public List<SlantLine> getSlantLineList() {
        return slantLineList;
    }

    public void setSlantLineList(List<SlantLine> slantLineList) {
        this.slantLineList = slantLineList;
        for (SlantLine slantLine : slantLineList) {
            updateByCell(slantLine.getCell());
        }
    }

    public int getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(int headerRow) {
        this.headerRow = headerRow;
    }

    public List<ChartInfo> getChartInfoList() {
        return chartInfoList;
    }

    public void setChartInfoList(List<ChartInfo> chartInfoList) {
        this.chartInfoList = chartInfoList;
    }

    public RectCell getFreezePanel() {
        return freezePanel;
    }

    public void setFreezePanel(RectCell freezePanel) {
        this.freezePanel = freezePanel;
        updateByCell(freezePanel);
    }

    private void updateByCell(RectCell cell) {
        int row = cell.getLastRow();
        int col = cell.getLastCol();
        // Counts are one past the last index: a cell ending at row 4, column 2 raises rowCount to
        // at least 5 and colCount to at least 3.
        rowCount = row + 1 > rowCount ? row + 1 : rowCount;
        colCount = col + 1 > colCount ? col + 1 : colCount;
    }

    public int getRowCount() {
        // Data must already be set. Example: 3 data rows, a merge ending at row 4 (count 5) and a
        // style range ending at row 7 (count 8) give 8.
        rowCount = data.size() > rowCount ? data.size() : rowCount;
        if (null == styleMap) {
            return rowCount;
        }
        for (StyleData styleData : styleMap.values()) {
            rowCount = styleData.getRowCount() > rowCount ? styleData.getRowCount() : rowCount;
        }
        return rowCount;
    }

    public int getColCount() {
        // Uses the widest non-null row; null rows are skipped rather than counted as zero.
        data.forEach(row -> {
            if (null != row) {
                colCount = row.size() > colCount ? row.size() : colCount;
            }
        });

        if (null == styleMap) {
            return colCount;
        }
        for (StyleData styleData : styleMap.values()) {
            colCount = styleData.getColCount() > colCount ? styleData.getColCount() : colCount;
        }
        return colCount;
    }

    public int getColCount(int rowIndex) {
        // This ignores the stored colCount, so merges and the freeze pane do not count here. A row
        // index past the data, or a null row, starts from 0, and every style's column count can
        // still raise the result.
        int count = 0;
        if (data.size() > rowIndex && null != data.get(rowIndex)) {
            count = data.get(rowIndex).size();
        }
        if (null == styleMap) {
            return count;
        }
        for (StyleData styleData : styleMap.values()) {
            count = styleData.getColCount() > count ? styleData.getColCount() : count;
        }
        return count;
    }

    /**
     * 获取数据值
     *
     * @param row 行索引
     * @param col 列索引
     * @return 数据值
     */
    public Object getValue(int row, int col) {
        // Rows may differ in length, so any index outside the data, whether negative or too large,
        // yields null rather than an exception.
        if (row < 0 || col < 0) {
            return null;
        }
        Object value = null;
        if (data.size() > row) {
            List<Object> rowList = data.get(row);
            if (null != rowList && rowList.size() > col) {
                value = rowList.get(col);
            }
        }
        return value;
    }

    /**
     * 获取单元格样式数据，不存在时创建
     *
     * @param name 样式名
     * @return 样式数据
     */
    public StyleData getStyleData(String name) {
        // Because the StyleData is created on demand, even a read through this method registers an
        // empty StyleData under the name.
        if (null == styleMap) {
            styleMap = new HashMap<>();
        }
        StyleData styleData = styleMap.get(name);
        if (null == styleData) {
            styleData = new StyleData(name);
            styleMap.put(name, styleData);
        }
        return styleData;
    }

    /**
     * 获取坐标单元格样式值
     *
     * @param name 样式名
     * @param row  行索引
     * @param col  列索引
     * @return 单元格样式值
     */
    public String getStyleValue(String name, int row, int col) {
        if (row < 0 || col < 0) {
            return null;
        }
        String value = null;
        // On first call, points this sheet at the shared default map if none was set.
        if (null == defaultStyleMap) {
            defaultStyleMap = DefaultStyleValue.DEFAULT_STYLE_MAP;
        }
        value = defaultStyleMap.get(name);
        if (null != styleMap && styleMap.containsKey(name)) {
            StyleData styleData = styleMap.get(name);
            String tmpValue = styleData.get(row, col);
            // A blank style value at the cell leaves the default in place, so a style can only
            // override the default with a non-blank value.
            if (StringUtils.isNotBlank(tmpValue)) {
                value = tmpValue;
            }
        }
        return value;
    }

    /**
     * 获取某个单元格完整样式
     *
     * @param row 行索引
     * @param col 列索引
     * @return 单元格样式名和值
     */
    public Map<String, String> getStyleMap(int row, int col) {
        Map<String, String> cellStyleMap = new HashMap<String, String>();
        for (String styleName : StyleName.KEY_ORDER) {
            String value = getStyleValue(styleName, row, col);
            if (StringUtils.isNotBlank(value)) {
                cellStyleMap.put(styleName, value);
            }
        }
        return cellStyleMap;
    }

    /**
     * 获取样式键值，每个样式只对应一个键值
     * 用来判断单元格的样式是否完全一致
     *
     * @param row 行索引
     * @param col 列索引
     * @return A-B-C
     */
    public String getStyleKey(int row, int col) {
        StringBuilder key = new StringBuilder();
        for (String styleName : StyleName.KEY_ORDER) {
            String value = getStyleValue(styleName, row, col);
            // A missing value is appended as the text "null", which keeps one slot per style name
            // so positions line up. For example, the values "a" and none for two names give
            // "a-null" once the trailing "-" is removed.
            key.append(value).append("-");
        }
        key.deleteCharAt(key.length() - 1);
        return key.toString();
    }

    /**
     * 覆写clone方法，浅拷贝该类数据
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Lists and maps are shared with the copy, so changing the data, styles or merges of
        // either object changes both; only the primitive fields are independent.
        return super.clone();
    }
}
