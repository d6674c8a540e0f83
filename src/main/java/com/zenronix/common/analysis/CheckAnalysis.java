/*
 * Reads an Excel sheet's header row and data rows to work out where the data lies and which
 * SQL-style column type each titled column should get, and collects the results into one map. The
 * one-argument analysis takes the row bounds from the sheet and hands off to the three-argument
 * form, which adds the table name, column bounds, create and clear flags and an ExcelColumn list.
 * analysisTitleCol walks the header cells, searches down each column for the first non-blank value
 * and asks analysisCellType for its type. When a data source is given and table creation is off,
 * getColList fetches the existing columns so a matching database type can replace the inferred
 * one. Header cells and probed numeric cells are switched to string type in the sheet itself.
 */
package com.zenronix.common.analysis;

import com.zenronix.common.constant.Constants;
import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.factory.DatabaseServiceFactory;
import com.zenronix.common.model.ExcelColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class CheckAnalysis {
	
	/**
	 * Takes the row bounds straight from the sheet: the header is the first row and data runs from
	 * the next row through the last; passing no data source means no database lookup happens.
	 */
	public Map<String, Object> analysis(Sheet sheet) throws Exception {
		
		//解析要写入的sheet,并返回数据写入位置等信息
		int fieldRowIndex = sheet.getFirstRowNum();
		int firstDataRowIndex = fieldRowIndex + 1;
		int lastDataRowIndex = sheet.getLastRowNum();
		
		Map<String, Object> sheetMap = new HashMap<String, Object>();
		
		//设置字段，数据行，列信息
		sheetMap.put(Constants.FIELD_ROW, fieldRowIndex);
		sheetMap.put(Constants.FIRST_DATA_ROW, firstDataRowIndex);
		sheetMap.put(Constants.LAST_DATA_ROW, lastDataRowIndex);
		
		return this.analysis(sheet, null, sheetMap);
	}
	
	/**
	 * Fills in and returns the same reCheckMap, creating one if null. Keys the caller already
	 * supplied take priority over values derived from the sheet.
	 */
	public Map<String, Object> analysis(Sheet sheet, DbDataSource dataSource, Map reCheckMap) throws Exception{
				
		//解析sheet的字段行、数据行、数据列范围及各列的名称和类型
		
		if(null == reCheckMap) {
			reCheckMap = new HashMap<String, Object>();
		}
		
		//1、获取表名
		String tableName = (String) reCheckMap.get(Constants.TABLE_NAME);
		
		//如果没有获取到表名，指定表名为sheet名
		if(StringUtils.isBlank(tableName)) {
			tableName = sheet.getSheetName();
			reCheckMap.put(Constants.TABLE_NAME, tableName);
		}
		
		//2、获取字段信息
		int fieldRowIndex = 0;
		// Row values supplied by the caller must be Integer objects because of the cast.
		if(reCheckMap.containsKey(Constants.FIELD_ROW)) {
			fieldRowIndex = (Integer) reCheckMap.get(Constants.FIELD_ROW);
		}
		
		//如果字段行小于sheet首行，调整字段行等于sheet首行
		fieldRowIndex = fieldRowIndex < sheet.getFirstRowNum() ? sheet.getFirstRowNum() : fieldRowIndex;
		
		//3、获取数据行信息
		int firstDataRowIndex = fieldRowIndex + 1;
		
		if(reCheckMap.containsKey(Constants.FIRST_DATA_ROW)) {
			firstDataRowIndex = (Integer) reCheckMap.get(Constants.FIRST_DATA_ROW);
		}
		
		// Zero, or any value below the first data row, falls back to the sheet's last row; for
		// example, first data row 1 with no key gives getLastRowNum.
		int lastDataRowIndex = 0;
		
		if(reCheckMap.containsKey(Constants.LAST_DATA_ROW)) {
			lastDataRowIndex = (Integer) reCheckMap.get(Constants.LAST_DATA_ROW);
		}
		
		//如果数据结束行小于开始行，调整数据结束行等于sheet最大行
		lastDataRowIndex = lastDataRowIndex < firstDataRowIndex ? sheet.getLastRowNum() : lastDataRowIndex;
		
		//4、获取列数
		Row titleRow = sheet.getRow(fieldRowIndex);
		// 只有表头、没有数据行时按表头取列范围 (header-only sheet)
		Row firstDataRow = null == sheet.getRow(firstDataRowIndex) ? titleRow : sheet.getRow(firstDataRowIndex);
			
		// The column range spans the header row and the first data row together: the lowest first
		// cell index and the highest last cell number, which in POI is one past the last cell, so
		// it serves as an exclusive end.
		int firstDataColIndex = titleRow.getFirstCellNum() > firstDataRow.getFirstCellNum() ? firstDataRow.getFirstCellNum() : titleRow.getFirstCellNum();
		int lastDataColIndex = titleRow.getLastCellNum() < firstDataRow.getLastCellNum() ? firstDataRow.getLastCellNum() : titleRow.getLastCellNum();
		
		//5、设置字段行，数据行
		reCheckMap.put(Constants.FIELD_ROW, fieldRowIndex);
		reCheckMap.put(Constants.FIRST_DATA_ROW, firstDataRowIndex);
		reCheckMap.put(Constants.LAST_DATA_ROW, lastDataRowIndex);
		reCheckMap.put(Constants.FIRST_DATA_COL, firstDataColIndex);
		reCheckMap.put(Constants.LAST_DATA_COL, lastDataColIndex);
		
		//创建表标识,默认创建表
		boolean createTable = false;
		
		// A value the caller supplied is kept and read; an absent key defaults to true.
		if(!reCheckMap.containsKey(Constants.CREATE_TABLE)) {
			reCheckMap.put(Constants.CREATE_TABLE, true);
		}
		// Going through String.valueOf accepts either a Boolean or a string such as "false";
		// anything other than a case-insensitive "true" counts as false.
		createTable = Boolean.parseBoolean(String.valueOf(reCheckMap.get(Constants.CREATE_TABLE)));
		
		//清空数据标识
		
		if(!reCheckMap.containsKey(Constants.CLEAR_TABLE)) {
			reCheckMap.put(Constants.CLEAR_TABLE, true);
		}
		
		//6、解析标题
		List<DbColumn> colNameList = null;
		
		//如果不用创建表，获取已有表的字段信息
		if(null != dataSource && !createTable) {
			// Existing table columns are fetched only when the table is reused rather than
			// created, since only then can their types replace the inferred ones.
			colNameList = this.getColList(dataSource, tableName);
		}
		
		List<ExcelColumn> columnList = this.analysisTitleCol(sheet, colNameList, fieldRowIndex,
				firstDataRowIndex, lastDataRowIndex, firstDataColIndex,lastDataColIndex);
		reCheckMap.put(Constants.COLUMN_LIST, columnList);
				
		return reCheckMap;
	}
	
	private List<DbColumn> getColList(DbDataSource dataSource, String tableName) throws Exception {
		String schema = dataSource.getDbName();
		// Exceptions from the factory pass through unchanged; only a failing column query is
		// wrapped with a message.
		DatabaseService databaseService = DatabaseServiceFactory.createDatabaseService(dataSource);
		List<DbColumn> columnList = null;
		
		try {
			columnList = databaseService.selectCol(schema, tableName);
		}catch(Exception e) {
			throw new Exception("获取字段信息失败", e);
		}
		
		return columnList; 
	}
	
	private List<ExcelColumn> analysisTitleCol(Sheet sheet, List<DbColumn> colNameList
			, int fieldRowIndex, int firstDataRowIndex, int lastDataRowIndex,int start, int end) {
		
		List<ExcelColumn> columnList = new ArrayList<ExcelColumn>();
		
		Row titleRow = sheet.getRow(fieldRowIndex);
		
		// end is exclusive, matching the last-cell-number bound computed by the caller.
		for(int i = start;i < end; i++) {
			Cell titleCell = titleRow.getCell(i);
			
			String name = null;
			
			if(null != titleCell) {
				// Forcing the string type changes the cell in the workbook, so numeric or date
				// headers can still be read as names.
				titleCell.setCellType(CellType.STRING);
				name = titleCell.getStringCellValue();				
			}
			
			if(StringUtils.isBlank(name)) {
				continue;
			}
			
			ExcelColumn column = new ExcelColumn();
		
			column.setColumnName(name);
			column.setCommit(name);
			// Order is the offset from the first column, so skipped blank headers leave gaps:
			// titles at columns 0 and 2 with column 1 blank give orders 0 and 2.
			column.setOrder(i - start);
			
			//确定字段类型
			int tmpRow = firstDataRowIndex;
			// 空行没有 Row 对象 (an empty row has no Row object)
			Cell valueCell = null == sheet.getRow(tmpRow) ? null : sheet.getRow(tmpRow).getCell(i);
			// Stays varchar(200) when every probed cell in the range is missing or blank.
			String type = "varchar(200)";

			//寻找第一个非空值单元格，数据结束行包含在内
			while((null == valueCell || CellType.BLANK == valueCell.getCellTypeEnum()) 
					&& tmpRow < lastDataRowIndex) {
				// The loop stops once tmpRow reaches lastDataRowIndex, so with data rows 1 to 3 it
				// inspects rows 1, 2 and 3.
				tmpRow++;
				valueCell = null == sheet.getRow(tmpRow) ? null : sheet.getRow(tmpRow).getCell(i);
			}
			
			if(null != valueCell && CellType.BLANK != valueCell.getCellTypeEnum()) {
				type = this.analysisCellType(valueCell);
			}
			
			//获取预定义的类型
			if(null != colNameList) {
				DbColumn tmp = null;
				// Only the base type name is compared: "numeric(37, 4)" becomes "numeric" and
				// matches a database type starting with it, while a name match with a different
				// base type keeps the inferred type.
				String typePrefix = type.split("\\(")[0];
				
				for(DbColumn item : colNameList) {
					if(name.equals(item.getName()) && item.getType().startsWith(typePrefix)) {
						tmp = item;
						break;
					}
				}
				
				if(null != tmp) {					
					column.setName(tmp.getName());
					column.setType(tmp.getType());	
				}else {
					column.setName(name);
					column.setType(type);
				}
			}else {
				column.setName(name);
				column.setType(type);
			}

			columnList.add(column);
		}
		
		return columnList;
	}	
	
	private String analysisCellType(Cell cell) {
		String type = "varchar(200)";
		//根据每个单元格内容来定义字段的数据类型
		if(CellType.NUMERIC == cell.getCellTypeEnum()) {
			if(HSSFDateUtil.isCellDateFormatted(cell)){
				// Date-formatted numbers are mapped by their style's format index, and formats not
				// listed fall back to datetime.
				if(cell.getCellStyle().getDataFormat() == 14){
					type = "date";
				}else if(cell.getCellStyle().getDataFormat() == 21){
					type = "time";
				}else if(cell.getCellStyle().getDataFormat() == 22){
					type = "datetime";
				}else{
					type = "datetime";	
				}
			}else {
				// Converting to string also changes the cell in the sheet; the fractional part of
				// the text decides the type, so "12" or a zero fraction such as "12.0" gives
				// int(20) and "12.5" gives numeric(37, 4).
				cell.setCellType(CellType.STRING);
				String value = cell.getStringCellValue();
				String[] tmp = value.split("\\.");
							
				if(tmp.length == 1) {
					type = "int(20)";
				}else {
					if(Double.valueOf(tmp[1]) == 0) {
						type = "int(20)";
					}else {						
						type = "numeric(37, 4)";
					}
				}
			}
		}
		
		// Text, boolean and formula cells keep varchar(200).
		return type;
	}
}
