/*
 * Gives every SheetContentsHandler callback an empty body, so subclasses override only what they
 * need. Sheet state and finish are inherited from AbstractSheetContentsHandler, so finish still
 * throws for XLSX.
 */
package com.zenronix.common.handle;

import com.zenronix.common.constant.ExcelDataType;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * 解析回调适配器
 **/
public class SheetContentsAdapter extends AbstractSheetContentsHandler {
    @Override
    public void startRow(int rowNum) {

    }

    @Override
    public void endRow(int rowNum, List<String> valueList, List<ExcelDataType> typeList) {

    }

    @Override
    public void cell(String cellReference, String formattedValue, ExcelDataType excelType, XSSFComment comment) {

    }

    @Override
    public void headerFooter(String text, boolean isHeader, String tagName) {

    }

    @Override
    public void endAllAnalysis() {

    }
}
