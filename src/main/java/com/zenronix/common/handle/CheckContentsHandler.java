/*
 * Samples the start of each sheet to propose an import definition. Row 0 supplies the column
 * names, each later row refines an inferred type per column, and rows 1 to 10 are kept as a
 * preview, all keyed by sheet index. After parsing, getCheckMapList turns each sheet's names and
 * types into a CheckInfo of the kind AnalysisContentsHandler takes: a table named after the sheet,
 * one column per non-blank header, and an added sheet-name column. Reading stops at row checkLimit
 * through finish, which interrupts only XLSX parsing.
 */
package com.zenronix.common.handle;

import com.zenronix.common.constant.Constants;
import com.zenronix.common.constant.ExcelDataType;
import com.zenronix.common.constant.SQLType;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * 数据文件检测回调处理
 **/
public class CheckContentsHandler extends AbstractSheetContentsHandler {

    /**
     * 列名汇总，key为工作表序号
     */
    private Map<Integer, List<String>> nameMap;

    /**
     * 列数据类型汇总
     */
    private Map<Integer, List<ExcelDataType>> typeMap;

    /**
     * 工作表名称汇总
     */
    private Map<Integer, String> sheetNameMap;

    /**
     * 数据预览
     */
    private Map<Integer, List<List<String>>> previewDataMap;

    /**
     * 检查读取的行数限制
     */
    private int checkLimit = 100;

    public CheckContentsHandler() {
        this.nameMap = new HashMap<>();
        this.typeMap = new HashMap<>();
        this.sheetNameMap = new HashMap<>();
        this.previewDataMap = new HashMap<>();
    }

    @Override
    public void startRow(int rowNum) {

    }

    @Override
    public void endRow(int rowNum, List<String> valueList, List<ExcelDataType> typeList) {
        // Header names come only from row 0; every later row, including rows past the preview,
        // refines the types.
        if (rowNum == 0) {
            updateNameList(valueList);
        } else {
            updateTypeList(typeList);
        }
        // The preview keeps at most ten rows per sheet, rows 1 through 10.
        if (rowNum > 0 && rowNum < 11) {
            List<List<String>> tmpDataList = this.previewDataMap.computeIfAbsent(getSheetIndex(), item -> new ArrayList<>());
            tmpDataList.add(valueList);
        }

        // For non-XLSX files finish returns, so later rows still reach updateTypeList.
        if (rowNum == this.checkLimit) {
            finish();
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

    }

    /**
     * 更新各工作表的列名
     */
    private void updateNameList(List<String> nameList) {
        this.nameMap.put(getSheetIndex(), nameList);
        this.sheetNameMap.put(getSheetIndex(), getSheetName());
    }

    /**
     * 更新各工作表的列类型
     */
    private void updateTypeList(List<ExcelDataType> typeList) {
        // The first data row's types, copied, seed the sheet's list; later rows change its entries
        // only through the rules below.
        List<ExcelDataType> nowTypeList = this.typeMap.computeIfAbsent(getSheetIndex(), item -> new ArrayList<>(typeList));
        List<String> nameList = this.nameMap.get(getSheetIndex());
        // 没有第0行表头的工作表不参与校验，getCheckMap 对其返回 null
        if (null == nameList) {
            return;
        }
        // Only columns under a header are refined; if a row is shorter than the header, the
        // remaining entries stay as they are.
        for (int i = 0; i < nameList.size(); i++) {
            if (i < typeList.size()) {
                // An INT column widens to DOUBLE when a decimal appears (3 then 2.5 gives DOUBLE)
                // and falls back to STRING when a date or time appears.
                if (ExcelDataType.INT.equals(nowTypeList.get(i))) {
                    if (ExcelDataType.DOUBLE.equals(typeList.get(i))) {
                        nowTypeList.set(i, typeList.get(i));
                    }
                    // 日期类型混在int类型中，直接组织为string
                    if (ExcelDataType.DATE.equals(typeList.get(i)) || ExcelDataType.TIME.equals(typeList.get(i)) || ExcelDataType.DATETIME.equals(typeList.get(i))) {
                        nowTypeList.set(i, ExcelDataType.STRING);
                    }
                }
                // A date or time column becomes STRING when a number appears, the mirror of the
                // rule above.
                if ((ExcelDataType.DATE.equals(nowTypeList.get(i)) || ExcelDataType.TIME.equals(nowTypeList.get(i))
                        || ExcelDataType.DATETIME.equals(nowTypeList.get(i)))
                        && (ExcelDataType.INT.equals(typeList.get(i)) || ExcelDataType.DOUBLE.equals(typeList.get(i)))) {
                    nowTypeList.set(i, ExcelDataType.STRING);
                }
                // Any STRING cell makes the column STRING, and no rule starts from STRING, so the
                // column never changes back.
                if (ExcelDataType.STRING.equals(typeList.get(i))) {
                    nowTypeList.set(i, typeList.get(i));
                }
            }
        }
    }

    /**
     * 获取单个工作表信息
     */
    public CheckInfo getCheckMap(int sheetIndex) {
        CheckInfo checkInfo = new CheckInfo();
        List<ExcelColumn> columnList = new ArrayList<>();
        List<String> nameList = this.nameMap.get(sheetIndex);
        // Returns null for a sheet whose header row is missing or empty, and for a sheet with no
        // data row, because no types were recorded for it.
        if (null == nameList || nameList.isEmpty()) {
            return null;
        }
        List<ExcelDataType> typeList = this.typeMap.get(sheetIndex);
        if (null == typeList || typeList.isEmpty()) {
            return null;
        }
        for (int i = 0; i < nameList.size(); i++) {
            // Blank headers are skipped, but order and excelOrder stay the file column index:
            // headers A, blank, C give orders 0 and 2.
            if (!StringUtils.isBlank(nameList.get(i))) {
                ExcelColumn column = new ExcelColumn();
                column.setColumnName(nameList.get(i));
                column.setCommit(nameList.get(i));
                column.setOrder(i);
                column.setExcelOrder(i);
                column.setName(nameList.get(i));
                column.setType(getType(typeList.get(i)));
                column.setSheetName(this.sheetNameMap.get(sheetIndex));
                columnList.add(column);
            }
        }
        // This added VARCHAR column records the source sheet; order 999 sorts it after data
        // columns with lower indexes, and the special excelOrder makes the insert fill it with the
        // sheet name instead of a cell value.
        ExcelColumn excelColumn = new ExcelColumn();
        excelColumn.setColumnName(Constants.SP_COLUMN_SHEET_NAME);
        excelColumn.setCommit("工作表名称");
        excelColumn.setOrder(999);
        excelColumn.setExcelOrder(Constants.SP_COLUMN_SHEET_NAME_ORDER);
        excelColumn.setName(Constants.SP_COLUMN_SHEET_NAME);
        excelColumn.setType(SQLType.VARCHAR);
        columnList.add(excelColumn);
        // Table name and sheet name both take the sheet's name, and the flags ask for the table to
        // be created and not cleared.
        checkInfo.setTableName(this.sheetNameMap.get(sheetIndex));
        checkInfo.setSheetName(this.sheetNameMap.get(sheetIndex));
        checkInfo.setCreateTable(true);
        checkInfo.setClearTable(false);
        checkInfo.setColumnList(columnList);
        checkInfo.setPreviewData(this.previewDataMap.get(sheetIndex));
        return checkInfo;
    }

    /**
     * 组织各工作表信息
     */
    public List<CheckInfo> getCheckMapList() {
        List<CheckInfo> checkMapList = new ArrayList<>();

        // The list follows HashMap key order, not sheet order; sheets for which getCheckMap
        // returns null are left out.
        for(int i : nameMap.keySet()) {
            CheckInfo checkInfo = getCheckMap(i);
            if(null != checkInfo) {
                checkMapList.add(checkInfo);
            }
        }

        return checkMapList;
    }

    /**
     * 获取sql存储类型
     */
    private SQLType getType(ExcelDataType typeEnum) {
        // DATE and TIME are stored as text and only DATETIME keeps a date SQL type; INT and DOUBLE
        // share NUMBER.
        switch (typeEnum) {
            case STRING:
            case DATE:
            case TIME:
                return SQLType.VARCHAR;
            case INT:
            case DOUBLE:
                return SQLType.NUMBER;
            case DATETIME:
                return SQLType.DATETIME;
            default:
                return SQLType.VARCHAR;
        }
    }

    /**
     * Set this before parsing; finish runs only when a row number equals the limit exactly, so a
     * negative limit never stops reading.
     */
    public void setCheckLimit(int checkLimit) {
        this.checkLimit = checkLimit;
    }

}
