/*
 * Holds the sheet name, sheet index and file type that the parser sets through the interface
 * setters, so that subclasses can read them inside their row callbacks. finish ends parsing early
 * by throwing AnalysisExitException, but only for XLSX files.
 */
package com.zenronix.common.handle;

import com.zenronix.common.constant.ExcelType;
import com.zenronix.common.exception.AnalysisExitException;

/**
 * sheet相关信息抽象适配器
 **/
public abstract class AbstractSheetContentsHandler implements SheetContentsHandler {

    /**
     * 当前工作表名称
     */
    protected String sheetName;

    /**
     * 当前工作表序号
     */
    protected int sheetIndex;

    /**
     * 文件格式类型
     */
    protected ExcelType excelType;

    public String getSheetName() {
        return sheetName;
    }

    @Override
    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public ExcelType getExcelType() {
        return excelType;
    }

    @Override
    public void setExcelType(ExcelType excelType) {
        this.excelType = excelType;
    }

    @Override
    public void finish() throws AnalysisExitException {
        // For any other file type finish does nothing and returns normally.
        if (ExcelType.XLSX.equals(excelType)) {
            throw new AnalysisExitException();
        }
    }

}
