/*
 * Integration tests for ImportTool on H2 and MySQL. Workbooks are built in a temporary folder and
 * imported with modes 0, 1 and 2, into named tables and into a merged table. The rows are read
 * back through TestSupport as pipe-joined text. Each test drops its tables before and after its
 * run, so leftover data cannot change a count. The last two tests check how load failures are
 * reported.
 */
package com.zenronix.common;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.exception.CellIllegalFormatException;
import com.zenronix.common.exception.ImportExcelException;
import com.zenronix.common.model.CheckInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ImportToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ImportTool importTool = new ImportTool();

    private final CheckTool checkTool = new CheckTool();

    /**
     * imp_empty has only a header, so only imp_goods and imp_city are imported, as the returned
     * name lists show.
     */
    private File shop() throws Exception {
        return TestSupport.workbook(folder.getRoot(), "shop.xlsx", TestSupport.sheets(
                "imp_goods", new Object[][]{
                        {"name", "qty", "price", "at"},
                        {"apple", 3, 2.5, LocalDateTime.of(2024, 1, 2, 10, 30)},
                        {"pear", null, 1.25, LocalDateTime.of(2024, 3, 4, 5, 6, 7)}},
                "imp_empty", new Object[][]{{"x"}},
                "imp_city", new Object[][]{{"city", "people"}, {"杭州", 1200}}));
    }

    /**
     * Reads the single COUNT(*) value as text and parses it.
     */
    private static int count(DbDataSource dataSource, String table) throws Exception {
        return Integer.parseInt(TestSupport.rows(dataSource, "SELECT COUNT(*) FROM `" + table + "`").get(0));
    }

    @Test
    public void importExcelCreatesTablesAndHonoursModes() throws Exception {
        for (DbDataSource dataSource : Arrays.asList(TestSupport.h2(), TestSupport.mysql())) {
            TestSupport.dropTables(dataSource, "imp_goods", "imp_city");
            File file = shop();
            // Mode 0 on dropped tables creates them; the result lists table names in sheet order.
            assertEquals(Arrays.asList("imp_goods", "imp_city"), importTool.importExcel(file.getPath(), dataSource, 0));
            // NUMBER columns come back with four decimals (3 becomes 3.0000), timestamps keep
            // their seconds, and _sheetName holds the source sheet.
            assertEquals(Arrays.asList("apple|3.0000|2.5000|2024-01-02 10:30:00|imp_goods"),
                    TestSupport.rows(dataSource, "SELECT name, qty, price, CAST(at AS CHAR), _sheetName FROM `imp_goods` WHERE name = 'apple'"));
            // The filter price < 2 picks pear, whose qty cell is blank.
            assertEquals(Arrays.asList("pear|1.2500|2024-03-04 05:06:07"),
                    TestSupport.rows(dataSource, "SELECT name, price, CAST(at AS CHAR) FROM `imp_goods` WHERE price < 2"));
            // SELECT * also fixes the column order: the sheet's columns, then _sheetName, with the
            // Chinese text intact.
            assertEquals(Arrays.asList("杭州|1200.0000|imp_city"), TestSupport.rows(dataSource, "SELECT * FROM `imp_city`"));

            // A second import in mode 1 leaves 2 rows, so the old rows are removed first; mode 2
            // then appends, giving 4, and imp_city goes from 1 to 2.
            importTool.importExcel(file, dataSource, 1);
            // The database type is the assertion message, naming which database failed.
            assertEquals(dataSource.getDbType(), 2, count(dataSource, "imp_goods"));
            importTool.importExcel(file, dataSource, 2);
            assertEquals(4, count(dataSource, "imp_goods"));
            assertEquals(2, count(dataSource, "imp_city"));
            TestSupport.dropTables(dataSource, "imp_goods", "imp_city");
        }
    }

    @Test
    public void importToDbAndNamedTables() throws Exception {
        for (DbDataSource dataSource : Arrays.asList(TestSupport.h2(), TestSupport.mysql())) {
            TestSupport.dropTables(dataSource, "imp_copy", "imp_city");
            File file = shop();
            List<CheckInfo> infos = checkTool.checkExcel(file);
            // Renaming the first CheckInfo sends the imp_goods sheet into imp_copy while imp_city
            // keeps its sheet name.
            infos.get(0).setTableName("imp_copy");
            assertEquals(Arrays.asList("imp_copy", "imp_city"), importTool.importToDb(file.getPath(), dataSource, infos));
            assertEquals(2, count(dataSource, "imp_copy"));

            // 指定表名：第一个工作表写入 imp_copy，空白名称保留工作表名
            assertEquals(Arrays.asList("imp_copy", "imp_city"),
                    importTool.importExcel(file.getPath(), Arrays.asList("imp_copy", ""), dataSource, 1));
            assertEquals(dataSource.getDbType(), 2, count(dataSource, "imp_copy"));
            assertEquals(1, count(dataSource, "imp_city"));
            TestSupport.dropTables(dataSource, "imp_copy", "imp_city");
        }
    }

    @Test
    public void importKeepsLineBreaksCommasBackslashesAndBlanks() throws Exception {
        // 表名（即临时文件名）含单引号
        File file = TestSupport.workbook(folder.getRoot(), "text.xlsx", TestSupport.sheets(
                "imp_o'k", new Object[][]{{"txt", "n"}, {"line1\nline2", 1}, {"a,b \"q\" C:\\new", null}, {null, 3}}));
        for (DbDataSource dataSource : Arrays.asList(TestSupport.h2(), TestSupport.mysql())) {
            TestSupport.dropTables(dataSource, "imp_o'k");
            importTool.importExcel(file, dataSource, 0);
            // ORDER BY n IS NULL, n sorts rows by n and puts the row with a null n last, matching
            // the expected order.
            assertEquals(dataSource.getDbType(), Arrays.asList("line1\nline2|1.0000", "null|3.0000", "a,b \"q\" C:\\new|null"),
                    TestSupport.rows(dataSource, "SELECT txt, n FROM `imp_o'k` ORDER BY n IS NULL, n"));
            TestSupport.dropTables(dataSource, "imp_o'k");
        }
    }

    @Test
    public void indexedColumnsWithReservedOrSpacedNamesAreCreated() throws Exception {
        File file = TestSupport.workbook(folder.getRoot(), "index.xlsx", TestSupport.sheets(
                "imp_index", new Object[][]{{"order", "my col"}, {1, 2}}));
        for (DbDataSource dataSource : Arrays.asList(TestSupport.h2(), TestSupport.mysql())) {
            TestSupport.dropTables(dataSource, "imp_index");
            List<CheckInfo> infos = checkTool.checkExcel(file);
            // Every column except _sheetName is marked for indexing, so creating the indexes must
            // quote the reserved word order and the name with a space.
            infos.get(0).getColumnList().forEach(col -> col.setIsIndex(!"_sheetName".equals(col.getName())));
            importTool.importToDb(file, dataSource, infos);
            assertEquals(Arrays.asList("1.0000|2.0000"), TestSupport.rows(dataSource, "SELECT `order`, `my col` FROM `imp_index`"));
            TestSupport.dropTables(dataSource, "imp_index");
        }
    }

    @Test
    public void mergedImportSkipsSheetsLeftOut() throws Exception {
        // The middle sheet is left out of the merge, so its row z must not appear in m_a.
        Object[][] a = {{"k", "v"}, {"x", 1}, {"y", 2}};
        Object[][] skip = {{"k", "v"}, {"z", 9}};
        Object[][] b = {{"k", "v"}, {"w", 3.5}};
        for (DbDataSource dataSource : Arrays.asList(TestSupport.h2(), TestSupport.mysql())) {
            for (String fileName : Arrays.asList("merge.xlsx", "merge.xls")) {
                TestSupport.dropTables(dataSource, "m_a");
                File file = TestSupport.workbook(folder.getRoot(), fileName, TestSupport.sheets("m_a", a, "m_skip", skip, "m_b", b));
                List<CheckInfo> infos = checkTool.checkExcel(file);
                List<CheckInfo> chosen = Arrays.asList(infos.get(0), infos.get(2));
                // Indexes 0 and 2 select the sheets to read; the merged table takes the first
                // sheet's name, m_a.
                CheckInfo merged = checkTool.mergerCheckList(chosen, Arrays.asList(0, 2));
                // 3 is the row total of m_a and m_b, 2 + 1.
                assertEquals(Long.valueOf(3), importTool.importToDb(file.getPath(), dataSource, merged, chosen));
                // _sheetName records which sheet each merged row came from.
                assertEquals(fileName + " " + dataSource.getDbType(), Arrays.asList("w|3.5000|m_b", "x|1.0000|m_a", "y|2.0000|m_a"),
                        TestSupport.rows(dataSource, "SELECT k, v, _sheetName FROM `m_a` ORDER BY k"));
            }
            TestSupport.dropTables(dataSource, "m_a");
        }
    }

    @Test
    public void loadFailureOtherThanConversionIsWrapped() throws Exception {
        DbDataSource dataSource = TestSupport.h2();
        File file = TestSupport.workbook(folder.getRoot(), "narrow.xlsx", TestSupport.sheets(
                "narrow", new Object[][]{{"name", "qty"}, {"a", 1}}));
        // The pre-made table lacks qty; mode 1 does not recreate it, so the load fails with an
        // SQLException that ImportTool wraps in ImportExcelException.
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE `narrow` (`name` CLOB)");
        }
        try {
            importTool.importExcel(file, dataSource, 1);
            fail("a table without the sheet's columns must fail");
        } catch (ImportExcelException e) {
            assertTrue(e.getCause() instanceof SQLException);
        }
    }

    @Test
    public void textUnderNumberColumnFailsWithCellDetailsOnH2() throws Exception {
        DbDataSource dataSource = TestSupport.h2();
        // The check runs on a file where qty is numeric and is then applied to a file whose third
        // row holds text in qty, so the mismatch surfaces only during the load.
        CheckInfo info = checkTool.checkExcel(TestSupport.workbook(folder.getRoot(), "ok.xlsx", TestSupport.sheets(
                "bad", new Object[][]{{"name", "qty"}, {"a", 1}}))).get(0);
        File bad = TestSupport.workbook(folder.getRoot(), "bad.xlsx", TestSupport.sheets(
                "bad", new Object[][]{{"name", "qty"}, {"a", 1}, {"b", "lots"}}));
        try {
            importTool.importToDb(bad, dataSource, Collections.singletonList(info));
            fail("text in a number column must fail");
        } catch (CellIllegalFormatException e) {
            assertEquals("bad", e.getTableName());
            // Lower-cased so the assertion holds whichever case H2 reports the column name in.
            assertEquals("qty", e.getColName().toLowerCase());
            assertEquals("lots", e.getValue());
            // 行号为 Excel 中看到的行号（表头为第1行）
            assertEquals(3, e.getRowIndex());
            assertTrue(e.getMessage(), e.getMessage().contains("lots"));
        }
    }
}
