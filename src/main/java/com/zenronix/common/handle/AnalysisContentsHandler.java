/*
 * Buffers the data rows of parsed sheets and inserts them into database tables through
 * DatabaseService.insertAllByFile, in batches of Constants.INSERT_SIZE. Each CheckInfo names a
 * target table and its columns, and the constructor builds a matching map from column name to
 * Excel column for each one. endRow skips row 0, flushes the buffer when the sheet index changes
 * and flushes again when the buffer is full; endAllAnalysis flushes whatever is left. If
 * setMergerInfo is called, every entry becomes one merged CheckInfo and entries are chosen by
 * sheet index instead of sheet name.
 */
package com.zenronix.common.handle;

import com.zenronix.common.constant.Constants;
import com.zenronix.common.constant.ExcelDataType;
import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.exception.CellIllegalFormatException;
import com.zenronix.common.exception.ImportExcelException;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * 数据文件导入回调处理
 **/
public class AnalysisContentsHandler extends AbstractSheetContentsHandler {
    private DatabaseService databaseService;

    /**
     * key表列名，value文件列号
     */
    private List<Map<Object, Object>> orderMapList;

    /**
     * 导入信息
     */
    private List<CheckInfo> destInfoList;

    /**
     * 需要导入的表对应的sheet下标
     */
    private List<Integer> sheetIndexList;

    /**
     * 工作表下标
     */
    private int nowSheetIndex;

    /**
     * 缓存数据所属的工作表名称
     */
    private String nowSheetName;

    /**
     * 临时存储本次待插入的数据
     */
    private List<List<String>> tmpData;

    /**
     * 分批插入的次数
     */
    private int count;

    /**
     * 累计导入数据量
     */
    private long totalCount;

    public AnalysisContentsHandler(DatabaseService databaseService, List<CheckInfo> checkInfoList) {
        this.databaseService = databaseService;
        // Builds one map from name to excelOrder for each CheckInfo, in list order, so that
        // orderMapList.get(i) pairs with destInfoList.get(i); when two columns share a name, the
        // later one wins.
        this.orderMapList = checkInfoList.stream().map(checkInfo -> checkInfo.getColumnList().stream().collect(HashMap::new, (map, item) -> {
            map.put(item.getName(), item.getExcelOrder());
        }, HashMap::putAll)).collect(Collectors.toList());
        this.destInfoList = checkInfoList;
        // -1 means no sheet has been seen yet, so the first data row of any non-negative sheet
        // index takes the sheet-change branch.
        this.nowSheetIndex = -1;
        this.count = 0;
        this.tmpData = new ArrayList<>();
        this.totalCount = 0;
    }

    public void setMergerInfo(CheckInfo mergerInfo) {
        // The list keeps its size, with every element now the merged CheckInfo, so positions in
        // sheetIndexList must stay below that size, because insertData uses them to index both
        // lists.
        this.destInfoList = this.destInfoList.stream().map(item -> mergerInfo).collect(Collectors.toList());
        this.sheetIndexList = mergerInfo.getSheetIndexList();
    }

    @Override
    public void startRow(int rowNum) {

    }

    @Override
    public void endRow(int rowNum, List<String> valueList, List<ExcelDataType> typeList) {
        // Row 0 is treated as the header and is never buffered.
        if (0 == rowNum) {
            return;
        }
        int sheetIndex = this.getSheetIndex();

        // The old buffer is flushed before the fields are switched, while nowSheetIndex and
        // nowSheetName still name the sheet its rows came from; count restarts so that error row
        // numbers are counted within the new sheet.
        if (this.nowSheetIndex != sheetIndex) {
            insertData();
            this.nowSheetIndex = sheetIndex;
            this.nowSheetName = sheetName;
            this.count = 0;

            // In merge mode, reaching a sheet that is not listed calls finish, which interrupts
            // XLSX parsing; for other file types the row is still buffered, and insertData later
            // drops it.
            if (null != this.sheetIndexList && !this.sheetIndexList.contains(nowSheetIndex)) {
                finish();
            }
        }

        tmpData.add(valueList);
        // If INSERT_SIZE were 500, the 500th buffered row would trigger an insert and the buffer
        // would start empty again.
        if (tmpData.size() >= Constants.INSERT_SIZE) {
            insertData();
        }
    }

    @Override
    public void cell(String cellReference, String formattedValue, ExcelDataType type, XSSFComment comment) {

    }

    @Override
    public void headerFooter(String text, boolean isHeader, String tagName) {

    }

    @Override
    public void endAllAnalysis() {
        // This flushes the last partial batch, so it must be called after the final row or those
        // rows are never inserted.
        if (!tmpData.isEmpty()) {
            insertData();
        }
    }

    /**
     * 插入工作表
     */
    private void insertData() {
        if (null == tmpData || tmpData.isEmpty()) {
            return;
        }

        // 校验结果不含无数据的工作表，按工作表名称找到对应的导入信息
        int index = this.destInfoList.stream().map(CheckInfo::getSheetName)
                .collect(Collectors.toList()).indexOf(this.nowSheetName);
        // In merge mode the position comes from the sheet index and replaces the result of the
        // name lookup above.
        if (null != this.sheetIndexList) {
            index = this.sheetIndexList.indexOf(this.nowSheetIndex);
        }

        // -1 means the current sheet is not in the check or merge list, so its rows are dropped.
        if (index == -1) {
            tmpData = new ArrayList<>();
            return;
        }

        CheckInfo destInfo = this.destInfoList.get(index);
        Map<Object, Object> orderMap = this.orderMapList.get(index);

        String tableName = destInfo.getTableName();
        List<ExcelColumn> columnList = destInfo.getColumnList();
        // 生成的列表需要按照新顺序重排
        columnList.sort(Comparator.comparing(DbColumn::getOrder));
        List<String> colList = columnList.stream().map(DbColumn::getName).collect(Collectors.toList());
        // Each output row gets one value per column, chosen in this order: the cell at the
        // column's Excel order, the sheet name for the special order, the column's default value,
        // or null.
        List<List<String>> valueSet = tmpData.stream().map(rowData -> columnList.stream().map(colItem -> {
            if (orderMap.containsKey(colItem.getName())) {
                // Excel order -1 marks the added sheet-name column, which is filled with the
                // name of the sheet the rows came from. An order past the row's end falls
                // through to the default value, or else null.
                int order = (int) orderMap.get(colItem.getName());
                if (order < rowData.size()) {
                    if(Constants.SP_COLUMN_SHEET_NAME_ORDER != order) {
                        return rowData.get(order);
                    }else {
                        return nowSheetName;
                    }
                }
            }
            if (StringUtils.isNotBlank(colItem.getDefaultValue())) {
                return colItem.getDefaultValue();
            }
            return null;
        }).collect(Collectors.toList())).collect(Collectors.toList());
        // count and totalCount change only after a successful insert.
        try {
            databaseService.insertAllByFile(tableName, colList, valueSet);
            count++;
            totalCount += tmpData.size();
        } catch (CellIllegalFormatException e) {
            // count is the number of full batches of this sheet already inserted, so with
            // INSERT_SIZE 500, count 2 and a row index of 7 from the exception, the reported row
            // becomes 1007.
            e.setRowIndex(count * Constants.INSERT_SIZE + e.getRowIndex());
            e.setSheetIndex(nowSheetIndex);
            throw e;
        } catch (Exception e) {
            // Any other failure is wrapped in ImportExcelException.
            throw new ImportExcelException(e);
        } finally {
            // The buffer is cleared whether the insert succeeds or fails, so a failed batch is not
            // sent again on the next flush.
            tmpData = new ArrayList<>();
        }
    }

    /**
     * Counts only rows from successful inserts; rows from dropped sheets and failed batches are
     * not included.
     */
    public Long getTotalCount() {
        return totalCount;
    }
}
