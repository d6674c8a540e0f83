package com.zenronix.common.handle;

import com.zenronix.common.constant.ExcelDataType;
import com.zenronix.common.constant.ExcelType;
import com.zenronix.common.exception.AnalysisExitException;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFComment;

/**
 * excel tab内容的回调处理
 **/
public interface SheetContentsHandler {

    /**
     * 设置当前工作表名称
     */
    void setSheetName(String sheetName);

    /**
     * 设置工作表位置
     */
    void setSheetIndex(int sheetIndex);

    /**
     * 设置excel文件类型
     */
    void setExcelType(ExcelType excelType);

    /**
     * 行开始时回调
     */
    void startRow(int rowNum);

    /**
     * 行结束时回调
     */
    void endRow(int rowNum, List<String> valueList, List<ExcelDataType> typeList);

    /**
     * 每个cell回调
     */
    void cell(String cellReference, String formattedValue, ExcelDataType type, XSSFComment comment);

    /**
     * 页眉页脚回调
     */
    void headerFooter(String text, boolean isHeader, String tagName);

    /**
     * 当次分析结束后回调
     */
    void endAllAnalysis();

    /**
     * 提前结束当前解析
     *
     * @throws AnalysisExitException xlsx格式时抛出以中断解析
     */
    void finish() throws AnalysisExitException;

}
