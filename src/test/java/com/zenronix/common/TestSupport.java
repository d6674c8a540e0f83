/*
 * Test helpers that build database connections and spreadsheet fixtures. mysql() reads connection
 * settings through setting(), while h2() makes a fresh in-memory H2 database on each call.
 * dropTables and rows run raw SQL on a connection from a data source, to reset tables and to
 * flatten query results into strings for assertions. sheets pairs sheet names with row arrays in
 * argument order, and workbook writes that map to an .xls or .xlsx file with typed cells.
 */
package com.zenronix.common;

import com.zenronix.common.dbService.DbDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 测试用工作簿与数据源
 */
public class TestSupport {

    /**
     * Suffix for the H2 database name, so successive h2() calls get test0, test1 and so on.
     */
    private static int h2Count = 0;

    /**
     * 数据库设置：系统属性或环境变量，默认本机 MariaDB
     */
    static String setting(String name, String defaultValue) {
        // A system property wins over an environment variable, e.g. name "host" checks db.host,
        // then DB_HOST, and falls back to the default only when both are absent.
        String value = System.getProperty("db." + name, System.getenv("DB_" + name.toUpperCase()));
        return null == value ? defaultValue : value;
    }

    static DbDataSource mysql() {
        DbDataSource dataSource = new DbDataSource();
        dataSource.setDbType("mysql");
        dataSource.setIp(setting("host", "127.0.0.1"));
        dataSource.setPort(setting("port", "3306"));
        dataSource.setUser(setting("user", "root"));
        dataSource.setPasswd(setting("password", ""));
        dataSource.setDbName(setting("database", "test"));
        return dataSource;
    }

    /**
     * 每次一个新的内存 H2 库
     */
    static DbDataSource h2() {
        DbDataSource dataSource = new DbDataSource();
        dataSource.setDbType("h2");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so data survives between the separate connections that dropTables and rows open.
        // MODE=MySQL lets the backtick-quoted SQL run on both databases.
        dataSource.setUrl("jdbc:h2:mem:test" + (h2Count++) + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
        dataSource.setDbName("PUBLIC");
        return dataSource;
    }

    static void dropTables(DbDataSource dataSource, String... tables) throws Exception {
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            for (String table : tables) {
                // IF EXISTS means a table that was never created does not fail the call.
                st.execute("DROP TABLE IF EXISTS `" + table + "`");
            }
        }
    }

    /**
     * 查询结果，每行以 "|" 连接
     */
    static List<String> rows(DbDataSource dataSource, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Columns are joined with "|", and an SQL NULL comes back from getString as
                    // null, which the builder appends as the text "null", e.g. (1, NULL, 'a')
                    // gives "1|null|a".
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static Map<String, Object[][]> sheets(Object... nameAndRows) {
        Map<String, Object[][]> sheets = new LinkedHashMap<>();
        // Arguments alternate name and rows; an odd count throws on the missing i + 1 element. The
        // LinkedHashMap keeps sheets in argument order.
        for (int i = 0; i < nameAndRows.length; i += 2) {
            sheets.put((String) nameAndRows[i], (Object[][]) nameAndRows[i + 1]);
        }
        return sheets;
    }

    /**
     * 写测试工作簿：String 文本（"=" 开头为公式），Number 数字，Boolean，LocalDate 日期，LocalDateTime 日期时间，
     * LocalTime 时间，null 不建单元格（整行为 null 不建行）
     */
    static File workbook(File dir, String fileName, Map<String, Object[][]> sheets) throws Exception {
        File file = new File(dir, fileName);
        // A name ending in ".xls" gives the old binary format; any other name gives .xlsx.
        try (Workbook workbook = fileName.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
             OutputStream out = new FileOutputStream(file)) {
            // One style per kind is created up front and shared by all cells of that kind.
            CellStyle date = workbook.createCellStyle();
            date.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
            CellStyle dateTime = workbook.createCellStyle();
            dateTime.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
            CellStyle time = workbook.createCellStyle();
            time.setDataFormat(workbook.createDataFormat().getFormat("hh:mm:ss"));
            for (Map.Entry<String, Object[][]> entry : sheets.entrySet()) {
                Sheet sheet = workbook.createSheet(entry.getKey());
                for (int r = 0; r < entry.getValue().length; r++) {
                    if (null == entry.getValue()[r]) {
                        continue;
                    }
                    // The array index is used as the row number, so skipped null rows leave blank
                    // rows and later data keeps its position.
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < entry.getValue()[r].length; c++) {
                        Object value = entry.getValue()[r][c];
                        if (null == value) {
                            continue;
                        }
                        Cell cell = row.createCell(c);
                        if (value instanceof Number) {
                            // Every Number, integer or not, is stored as a double.
                            cell.setCellValue(((Number) value).doubleValue());
                        } else if (value instanceof Boolean) {
                            cell.setCellValue((Boolean) value);
                        } else if (value instanceof LocalTime) {
                            // A time alone is written as that time on 1900-01-01 and shown in the
                            // time-only format.
                            cell.setCellValue(LocalDateTime.of(LocalDate.of(1900, 1, 1), (LocalTime) value));
                            cell.setCellStyle(time);
                        } else if (value.toString().startsWith("=")) {
                            cell.setCellFormula(value.toString().substring(1));
                        } else if (value instanceof LocalDateTime) {
                            cell.setCellValue((LocalDateTime) value);
                            cell.setCellStyle(dateTime);
                        } else if (value instanceof LocalDate) {
                            cell.setCellValue((LocalDate) value);
                            cell.setCellStyle(date);
                        } else {
                            cell.setCellValue(value.toString());
                        }
                    }
                }
            }
            // 公式写入缓存结果
            workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
            workbook.write(out);
        }
        // The file sits in dir under the given name and is fully written once the try block
        // closes.
        return file;
    }
}
