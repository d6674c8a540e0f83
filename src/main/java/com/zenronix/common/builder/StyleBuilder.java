/*
 * Contract for objects that are given a workbook and ExcelData and then produce a CellStyle from
 * three integer codes passed to buildStyle.
 */
package com.zenronix.common.builder;

import com.zenronix.common.model.ExcelData;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

public interface StyleBuilder {
	
	//设置工作簿
	public abstract void setWorkbook(Workbook workbook);
	
	//设置数据
	public abstract void setExcelData(ExcelData data);
	
	//调用传入的数据生产单元格样式
	public abstract CellStyle buildStyle(int type, int align, int variety);
	
}
