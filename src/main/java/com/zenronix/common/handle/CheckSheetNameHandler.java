/*
 * Finds which sheets hold data. Each sheet's name is recorded by index at its header row, and the
 * sheet is marked as having data at the first later row, which also calls finish to interrupt XLSX
 * parsing. getSheetNameList returns the names of the marked sheets in ascending index order.
 */
package com.zenronix.common.handle;

import com.zenronix.common.constant.ExcelDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作表名称信息获取
 **/
public class CheckSheetNameHandler extends SheetContentsAdapter {
    /**
     * 工作表名称
     */
    private Map<Integer, String> sheetNameMap = new HashMap<>();

    /**
     * 该工作表是否有数据
     */
    private Map<Integer, Boolean> hasData = new HashMap<>();

    @Override
    public void endRow(int rowNum, List<String> valueList, List<ExcelDataType> typeList) {
        if (rowNum == 0) {
            addSheetName();
        }
        // Any row after row 0 proves the sheet has data; for other file types, later rows simply
        // repeat the same marking.
        if (rowNum > 0) {
            setHasData();
            finish();
        }
    }

    @Override
    public void endAllAnalysis() {

    }

    private void addSheetName() {
        this.sheetNameMap.put(getSheetIndex(), getSheetName());
        this.hasData.put(getSheetIndex(), false);
    }

    private void setHasData() {
        // 首个非空行不是第0行时也记下名称 (the header row may be missing)
        this.sheetNameMap.put(getSheetIndex(), getSheetName());
        this.hasData.put(getSheetIndex(), true);
    }

    /**
     * 获取有效的工作表名称
     */
    public List<String> getSheetNameList() {
        List<String> nameList = new ArrayList<>();
        // Sorting the keys makes the result follow sheet order regardless of HashMap iteration
        // order.
        List<Integer> indexList = new ArrayList<>(this.hasData.keySet());
        indexList.sort(Integer::compareTo);
        for (Integer index : indexList) {
            // Sheets seen only at row 0 stay false and are left out.
            if (this.hasData.get(index)) {
                nameList.add(this.sheetNameMap.get(index));
            }
        }
        return nameList;
    }

}
