/*
 * Groups the sheets of one Excel workbook by sheet index, along with a file name and a header row.
 * Sheets are either stored whole through setSheetDataMap or built up by setData.
 */
package com.zenronix.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel数据，可以包含多个Sheet
 **/
public class ExcelData {
    private String fileName;
    private int headerRow;
    /**
     * <sheet索引，sheet数据>
     */
    private Map<Integer, SheetData> sheetDataMap = new HashMap<>();

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Map<Integer, SheetData> getSheetDataMap() {
        return sheetDataMap;
    }

    public void setSheetDataMap(Map<Integer, SheetData> sheetDataMap) {
        this.sheetDataMap = sheetDataMap;
    }

    public int getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(int headerRow) {
        this.headerRow = headerRow;
    }

    public void setSheetDataMap(int sheetIndex, SheetData sheetData) {
        sheetDataMap.put(sheetIndex, sheetData);
    }

    /**
     * On first use of an index this creates and registers an empty SheetData, so setData(0, rows)
     * on a new workbook leaves a sheet whose other fields keep their defaults; for an existing
     * sheet only the rows are replaced.
     */
    public void setData(Integer sheetIndex, List<List<Object>> data) {
        SheetData sheetData = sheetDataMap.get(sheetIndex);
        if (null == sheetData) {
            sheetData = new SheetData();
            sheetDataMap.put(sheetIndex, sheetData);
        }
        sheetData.setData(data);
    }


}
