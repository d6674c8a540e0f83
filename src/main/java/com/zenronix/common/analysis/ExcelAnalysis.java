/*
 * Reads an Excel workbook from a stream and reports it to a SheetContentsHandler sheet by sheet,
 * row by row and cell by cell, each value as a string with an ExcelDataType. analysis picks the
 * reader from the content's magic bytes: OOXML is parsed per sheet with SAX through
 * XlsxSheetHandler, and anything else is loaded as an HSSF workbook. Both paths share startSheet,
 * startRow, setCell and endRow, which work on the instance fields valueList, typeList and
 * headerSize. Because of that shared state, one instance must not parse two streams at the same
 * time.
 */
package com.zenronix.common.analysis;

import com.zenronix.common.constant.Constants;
import com.zenronix.common.constant.ExcelDataType;
import com.zenronix.common.constant.ExcelType;
import com.zenronix.common.exception.AnalysisExitException;
import com.zenronix.common.handle.SheetContentsHandler;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.util.SAXHelper;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * excel文件解析：逐个工作表、逐行回调 SheetContentsHandler
 * xlsx 以 SAX 流式读取，finish() 抛出的 AnalysisExitException 结束当前工作表；xls 以 HSSF 读取
 **/
public class ExcelAnalysis {

    private static final Logger log = LoggerFactory.getLogger(ExcelAnalysis.class);

    private final SheetContentsHandler handler;

    /**
     * 当前行的值与类型，每列一项
     */
    private List<String> valueList;
    private List<ExcelDataType> typeList;

    /**
     * 当前工作表表头（第0行）的列数
     */
    private int headerSize;

    public ExcelAnalysis(SheetContentsHandler handler) {
        this.handler = handler;
    }

    /**
     * 解析文件流，按内容区分 xlsx / xls；流由调用方关闭
     */
    public void analysis(InputStream inputStream) throws Exception {
        // FileMagic.valueOf peeks at the first bytes and resets, so the stream is wrapped to allow
        // that and the parser still sees the whole file.
        InputStream is = FileMagic.prepareToCheckMagic(inputStream);
        // Only OOXML content takes the xlsx path; everything else is handed to HSSF as xls.
        if (FileMagic.OOXML == FileMagic.valueOf(is)) {
            analysisXlsx(is);
        } else {
            analysisXls(is);
        }
        handler.endAllAnalysis();
    }

    private void analysisXlsx(InputStream is) throws Exception {
        // Shared strings and styles are loaded once and used by every sheet; sheetIndex counts
        // sheets in the package's iteration order from 0.
        OPCPackage pkg = OPCPackage.open(is);
        try {
            XSSFReader reader = new XSSFReader(pkg);
            ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
            StylesTable styles = reader.getStylesTable();
            XSSFReader.SheetIterator iterator = (XSSFReader.SheetIterator) reader.getSheetsData();
            int sheetIndex = 0;
            while (iterator.hasNext()) {
                try (InputStream sheetStream = iterator.next()) {
                    // startSheet runs before parsing, so the handler has the index, name and
                    // format before the first row, and the previous sheet's header width is
                    // cleared.
                    startSheet(sheetIndex++, iterator.getSheetName(), ExcelType.XLSX);
                    XMLReader parser = SAXHelper.newXMLReader();
                    parser.setContentHandler(new XlsxSheetHandler(strings, styles));
                    parser.parse(new InputSource(sheetStream));
                } catch (AnalysisExitException e) {
                    // 提前结束当前工作表，继续下一个 (early end of this sheet)
                    log.debug("工作表解析提前结束：{}", iterator.getSheetName());
                }
            }
        } finally {
            // 只读打开，不回写文件
            pkg.revert();
        }
    }

    /**
     * Iterating a sheet yields only rows and cells that are physically present, so absent rows
     * never reach the handler and absent cells appear only as NULL padding. Unlike the xlsx path,
     * an AnalysisExitException from the handler is not caught here and ends the whole parse.
     */
    private void analysisXls(InputStream is) throws Exception {
        try (HSSFWorkbook workbook = new HSSFWorkbook(is)) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);
                startSheet(i, sheet.getSheetName(), ExcelType.XLS);
                for (Row row : sheet) {
                    startRow(row.getRowNum());
                    for (Cell cell : row) {
                        readXlsCell(cell);
                    }
                    endRow(row.getRowNum());
                }
            }
        }
    }

    private void readXlsCell(Cell cell) {
        // A formula cell is classified by its cached result type, so the value is the last
        // calculated one and nothing is re-evaluated.
        CellType cellType = cell.getCellTypeEnum();
        if (CellType.FORMULA == cellType) {
            cellType = cell.getCachedFormulaResultTypeEnum();
        }
        int col = cell.getColumnIndex();
        switch (cellType) {
            case NUMERIC:
                readNumber(col, cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(),
                        cell.getCellStyle().getDataFormatString());
                break;
            case STRING:
                setCell(col, cell.getStringCellValue(), ExcelDataType.STRING);
                break;
            case BOOLEAN:
                setCell(col, String.valueOf(cell.getBooleanCellValue()), ExcelDataType.BOOLEAN);
                break;
            case ERROR:
                setCell(col, FormulaError.forInt(cell.getErrorCellValue()).getString(), ExcelDataType.ERROR);
                break;
            // Blank and other types return early, so they neither touch the row lists nor reach
            // handler.cell.
            default:
                return;
        }
        // Value and type are read back from the slot setCell just filled, so this callback matches
        // what endRow passes later; the address is A1-style, such as B3.
        handler.cell(cell.getAddress().formatAsString(), valueList.get(col), typeList.get(col), null);
    }

    private void startSheet(int sheetIndex, String sheetName, ExcelType excelType) {
        handler.setSheetIndex(sheetIndex);
        handler.setSheetName(sheetName);
        handler.setExcelType(excelType);
        headerSize = 0;
    }

    private void startRow(int rowNum) {
        valueList = new ArrayList<>();
        typeList = new ArrayList<>();
        handler.startRow(rowNum);
    }

    private void endRow(int rowNum) {
        // Row 0 fixes headerSize at its width, the last stored column plus one; later shorter rows
        // are padded and longer rows are left as they are. Example: a three-cell header and a row
        // with only column A give values [v, null, null] and types [type, NULL, NULL]. A sheet
        // without a row 0 keeps headerSize 0 and gets no padding.
        if (0 == rowNum) {
            headerSize = valueList.size();
        }
        // 至少补齐到表头的列数，缺失单元格为 null / NULL
        while (valueList.size() < headerSize) {
            valueList.add(null);
            typeList.add(ExcelDataType.NULL);
        }
        handler.endRow(rowNum, valueList, typeList);
    }

    private void setCell(int col, String value, ExcelDataType type) {
        // Grows both lists with null and NULL until index col exists, so skipped columns stay
        // NULL; col 2 on empty lists adds three slots and fills the last one. A repeated column
        // overwrites the earlier value.
        while (valueList.size() <= col) {
            valueList.add(null);
            typeList.add(ExcelDataType.NULL);
        }
        valueList.set(col, value);
        typeList.set(col, type);
    }

    /**
     * 数字单元格：日期格式按日期/时间部分区分，其余为整数或小数
     */
    private void readNumber(int col, double value, int formatIndex, String formatString) {
        // A number is treated as a date only when its format is a date format and the value is in
        // Excel's valid date range; anything else goes to the number branch.
        if (DateUtil.isADateFormat(formatIndex, formatString) && DateUtil.isValidExcelDate(value)) {
            Date date = DateUtil.getJavaDate(value);
            // 去掉引号内文字与方括号部分后判断格式包含的日期、时间部分
            String format = formatString.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]", "").toLowerCase();
            // An m counts as a date part only when the format has no h or s, since next to those
            // it means minutes. Examples: yyyy-mm-dd hh:mm gives DATETIME, h:mm gives TIME, and
            // mm/dd gives DATE.
            boolean hasTime = format.contains("h") || format.contains("s");
            boolean hasDate = format.contains("y") || format.contains("d") || (format.contains("m") && !hasTime);
            if (hasDate && hasTime) {
                setCell(col, Constants.DATE_FORMAT_DATETIME.format(date), ExcelDataType.DATETIME);
            } else if (hasTime) {
                setCell(col, Constants.DATE_FORMAT_TIME.format(date), ExcelDataType.TIME);
            } else {
                setCell(col, Constants.DATE_FORMAT_DATE.format(date), ExcelDataType.DATE);
            }
            return;
        }
        // stripTrailingZeros makes a whole value's scale zero or negative, which selects INT.
        // Examples: 3.0 gives 3 as INT and 2.50 gives 2.5 as DOUBLE. 1200.0 becomes 1.2E+3 with
        // scale -1, and toPlainString prints 1200 as INT.
        BigDecimal number = BigDecimal.valueOf(value).stripTrailingZeros();
        setCell(col, number.toPlainString(), number.scale() <= 0 ? ExcelDataType.INT : ExcelDataType.DOUBLE);
    }

    /**
     * xlsx 工作表 XML 的 SAX 回调
     */
    private class XlsxSheetHandler extends DefaultHandler {

        private final ReadOnlySharedStringsTable strings;
        private final StylesTable styles;

        /**
         * Collects the text of the current cell's v or t elements and is cleared when each c
         * starts; several t runs of one inline string are joined.
         */
        private final StringBuilder text = new StringBuilder();
        private boolean isText;
        private int rowNum = -1;
        private int col;
        private String cellRef;
        private String cellType;
        private String cellStyle;

        XlsxSheetHandler(ReadOnlySharedStringsTable strings, StylesTable styles) {
            this.strings = strings;
            this.styles = styles;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            switch (localName) {
                case "row":
                    String r = attributes.getValue("r");
                    // The r attribute is one-based, so r="1" becomes row 0, and a missing r means
                    // the previous row plus one. col restarts at -1, so a first cell without r
                    // lands in column 0.
                    rowNum = null == r ? rowNum + 1 : Integer.parseInt(r) - 1;
                    col = -1;
                    startRow(rowNum);
                    break;
                case "c":
                    cellRef = attributes.getValue("r");
                    // A reference such as C5 gives column 2; without r the cell follows the
                    // previous one, and a reference is built for it.
                    col = null == cellRef ? col + 1 : new CellReference(cellRef).getCol();
                    if (null == cellRef) {
                        cellRef = new CellReference(rowNum, col).formatAsString();
                    }
                    cellType = attributes.getValue("t");
                    cellStyle = attributes.getValue("s");
                    text.setLength(0);
                    break;
                case "v":
                case "t":
                    isText = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (isText) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            switch (localName) {
                case "v":
                case "t":
                    isText = false;
                    break;
                case "c":
                    endCell();
                    break;
                case "row":
                    endRow(rowNum);
                    break;
                default:
                    break;
            }
        }

        /**
         * The t attribute selects the conversion: s means the text is a shared-string index,
         * inlineStr and str are literal text, b uses 1 for true, and e is error text. Anything
         * else is parsed as a number formatted by the cell's style, or by style 0 when s is
         * absent. A numeric cell with no text is skipped without a handler.cell call.
         */
        private void endCell() {
            String value = text.toString();
            if ("s".equals(cellType)) {
                setCell(col, strings.getItemAt(Integer.parseInt(value)).getString(), ExcelDataType.STRING);
            } else if ("inlineStr".equals(cellType) || "str".equals(cellType)) {
                setCell(col, value, ExcelDataType.STRING);
            } else if ("b".equals(cellType)) {
                setCell(col, String.valueOf("1".equals(value)), ExcelDataType.BOOLEAN);
            } else if ("e".equals(cellType)) {
                setCell(col, value, ExcelDataType.ERROR);
            } else if (value.isEmpty()) {
                // 仅有样式的空单元格 (styled blank cell)
                return;
            } else {
                XSSFCellStyle style = null == cellStyle ? styles.getStyleAt(0) : styles.getStyleAt(Integer.parseInt(cellStyle));
                readNumber(col, Double.parseDouble(value), style.getDataFormat(), style.getDataFormatString());
            }
            handler.cell(cellRef, valueList.get(col), typeList.get(col), null);
        }
    }
}
