/*
 * Tests CheckTool on .xlsx and .xls files alike. The tests cover listing the sheets that have
 * data, and inferring column names, SQL types and preview rows. They also cover merging several
 * sheets' column lists into one and comparing the inferred columns with an existing table on H2
 * and MySQL. Each test builds its workbooks through TestSupport inside a JUnit temporary folder,
 * so no test depends on another's files.
 */
package com.zenronix.common;

import com.zenronix.common.constant.SQLType;
import com.zenronix.common.dbService.DbColumn;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.exception.MergerColumnException;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelColumn;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class CheckToolTest {

    /**
     * JUnit gives each test method a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CheckTool checkTool = new CheckTool();

    /**
     * The "empty" sheet has only a header row; the tests expect it left out of both the sheet-name
     * list and the check results, leaving "orders" and "city".
     */
    private File orders(String fileName) throws Exception {
        return TestSupport.workbook(folder.getRoot(), fileName, TestSupport.sheets(
                "orders", new Object[][]{
                        {"id", "amount", "name", "day", "at"},
                        {1, 12.5, "a", LocalDate.of(2024, 1, 2), LocalDateTime.of(2024, 1, 2, 10, 30)},
                        {2, 3, null, LocalDate.of(2024, 2, 3), LocalDateTime.of(2024, 2, 3, 8, 0, 5)}},
                "empty", new Object[][]{{"x", "y"}},
                "city", new Object[][]{{"city", "people"}, {"Hangzhou", 1200}}));
    }

    /**
     * Renders each column as name:type:excelOrder joined by commas, so a whole column list is
     * compared in one assertion; the appended _sheetName column shows order -1.
     */
    private static String columns(CheckInfo info) {
        return info.getColumnList().stream().map(col -> col.getName() + ":" + col.getType() + ":" + col.getExcelOrder())
                .collect(Collectors.joining(","));
    }

    @Test
    public void checkSheetNameListsSheetsWithDataInOrder() throws Exception {
        // Both formats must give identical results, so every expectation is asserted per file
        // name.
        for (String fileName : Arrays.asList("book.xlsx", "book.xls")) {
            assertEquals(fileName, Arrays.asList("orders", "city"), checkTool.checkSheetName(orders(fileName)));
        }
    }

    @Test
    public void sheetWithoutHeaderRowIsNamedButLeftOutOfTheCheck() throws Exception {
        for (String fileName : Arrays.asList("late.xlsx", "late.xls")) {
            File file = TestSupport.workbook(folder.getRoot(), fileName, TestSupport.sheets(
                    "late", new Object[][]{null, null, {"h"}, {"x"}}, "city", new Object[][]{{"city"}, {"Hangzhou"}}));
            assertEquals(fileName, Arrays.asList("late", "city"), checkTool.checkSheetName(file));
            assertEquals(fileName, Arrays.asList("city"),
                    checkTool.checkExcel(file).stream().map(CheckInfo::getTableName).collect(Collectors.toList()));
        }
    }

    @Test
    public void checkExcelGivesColumnsTypesAndPreview() throws Exception {
        for (String fileName : Arrays.asList("book.xlsx", "book.xls")) {
            List<CheckInfo> infos = checkTool.checkExcel(orders(fileName));
            assertEquals(fileName, 2, infos.size());
            CheckInfo orders = infos.get(0);
            assertEquals("orders", orders.getTableName());
            // Integers and decimals give NUMBER, text VARCHAR, a date without time VARCHAR, a date
            // with time DATETIME, and _sheetName is always appended last.
            assertEquals(fileName, "id:NUMBER:0,amount:NUMBER:1,name:VARCHAR:2,day:VARCHAR:3,at:DATETIME:4,_sheetName:VARCHAR:-1",
                    columns(orders));
            // Previews are text: 12.5 stays 12.5, a whole 3 has no decimal part, a blank cell is
            // null, dates are yyyy-MM-dd and timestamps add HH:mm:ss.
            assertEquals(Arrays.asList("1", "12.5", "a", "2024-01-02", "2024-01-02 10:30:00"), orders.getPreviewData().get(0));
            assertEquals(Arrays.asList("2", "3", null, "2024-02-03", "2024-02-03 08:00:05"), orders.getPreviewData().get(1));
            assertEquals("city", infos.get(1).getTableName());
            assertEquals("city:VARCHAR:0,people:NUMBER:1,_sheetName:VARCHAR:-1", columns(infos.get(1)));
        }
    }

    @Test
    public void checkExcelReadsFormulasAndWidensMixedColumns() throws Exception {
        for (String fileName : Arrays.asList("mixed.xlsx", "mixed.xls")) {
            // Column mix starts as a number and then holds text, so it widens to VARCHAR; calc
            // holds formulas and is judged by their results, B2*2 = 2 and B3*2 = 5.
            File file = TestSupport.workbook(folder.getRoot(), fileName, TestSupport.sheets("mixed", new Object[][]{
                    {"mix", "num", "calc", "flag", "clock", "big", "day"},
                    {1, 1, "=B2*2", true, LocalTime.of(10, 30), 12345678901L, LocalDate.of(2024, 1, 2)},
                    {"x", 2.5, "=B3*2", false, LocalTime.of(8, 0), 0.000125, 7}}));
            CheckInfo info = checkTool.checkExcel(file).get(0);
            // Booleans and times are typed VARCHAR, and a very large or very small number stays
            // NUMBER.
            assertEquals(fileName, "mix:VARCHAR:0,num:NUMBER:1,calc:NUMBER:2,flag:VARCHAR:3,clock:VARCHAR:4,big:NUMBER:5,"
                    + "day:VARCHAR:6,_sheetName:VARCHAR:-1", columns(info));
            assertEquals(fileName, Arrays.asList("1", "1", "2", "true", "10:30:00", "12345678901", "2024-01-02"), info.getPreviewData().get(0));
            // 0.000125 and 12345678901 keep plain decimal form rather than exponent form, and the
            // 7 under a date header is shown as is.
            assertEquals(fileName, Arrays.asList("x", "2.5", "5", "false", "08:00:00", "0.000125", "7"), info.getPreviewData().get(1));
        }
    }

    @Test
    public void mergerCheckListUnitesColumnsByName() throws Exception {
        // Sheet b repeats k and v and adds extra; v is a number in a but text in b.
        File file = TestSupport.workbook(folder.getRoot(), "merge.xlsx", TestSupport.sheets(
                "a", new Object[][]{{"k", "v"}, {"x", 1}},
                "b", new Object[][]{{"k", "v", "extra"}, {"y", "text", 5}}));
        CheckInfo merged = checkTool.mergerCheckList(checkTool.checkExcel(file));
        // The merged result takes its table name from the first CheckInfo and collects the sheet
        // indexes of both inputs.
        assertEquals("a", merged.getTableName());
        assertEquals(Arrays.asList(0, 1), merged.getSheetIndexList());
        // v 在两表中类型不同，合并为文本；_sheetName 排在最后
        assertEquals("k:VARCHAR:0,v:VARCHAR:1,extra:NUMBER:2,_sheetName:VARCHAR:-1", columns(merged));
    }

    @Test
    public void mergerCheckListWithOrderCheckReportsClashingPositions() throws Exception {
        // k and v swap positions between the two sheets while w stays at position 2.
        File file = TestSupport.workbook(folder.getRoot(), "clash.xlsx", TestSupport.sheets(
                "a", new Object[][]{{"k", "v", "w"}, {"x", 1, 2}},
                "b", new Object[][]{{"v", "k", "w"}, {2, "y", 3}}));
        List<CheckInfo> infos = checkTool.checkExcel(file);
        try {
            checkTool.mergerCheckList(infos, true);
            fail("clashing headers must throw");
        } catch (MergerColumnException e) {
            // With order checking the error map is keyed by column position as text; positions 0
            // and 1 clash, position 2 does not, and position 0 lists k from a and then v from b.
            assertEquals(Arrays.asList("0", "1"), e.getErrorMap().keySet().stream().sorted().collect(Collectors.toList()));
            assertEquals(Arrays.asList("k", "v"), e.getErrorMap().get("0").stream().map(DbColumn::getName).collect(Collectors.toList()));
        }
        // 不校验顺序时按列名合并
        assertEquals(4, checkTool.mergerCheckList(infos, false).getColumnList().size());
    }

    @Test
    public void checkTableComparesColumnsOnH2AndMysql() throws Exception {
        File file = TestSupport.workbook(folder.getRoot(), "city.xlsx", TestSupport.sheets(
                "city", new Object[][]{{"city", "people"}, {"Hangzhou", 1200}}));
        CheckInfo info = checkTool.checkExcel(file).get(0);
        // Each database gets its own long-text type, so the comparison is checked against both
        // dialects' column metadata.
        checkTable(TestSupport.h2(), info, "CLOB");
        checkTable(TestSupport.mysql(), info, "text");
    }

    /**
     * Builds one table that matches the inferred columns and one that stores people as text and
     * lacks _sheetName, then checks the map returned for each.
     */
    private void checkTable(DbDataSource dataSource, CheckInfo info, String textType) throws Exception {
        TestSupport.dropTables(dataSource, "check_same", "check_diff");
        try (Connection conn = dataSource.getConnection(); Statement st = conn.createStatement()) {
            // numeric(37, 4) for people is expected to count as a match for the inferred NUMBER
            // column.
            st.execute("CREATE TABLE `check_same` (`city` " + textType + ", `people` numeric(37, 4), `_sheetName` " + textType + ")");
            st.execute("CREATE TABLE `check_diff` (`city` " + textType + ", `people` " + textType + ")");
        }
        Map same = checkTool.checkTable(dataSource, "check_same", info);
        // All three columns match, so the map has neither a lost nor a more entry.
        assertEquals(dataSource.getDbType(), 3, ((List) same.get("same")).size());
        assertFalse(same.containsKey("lost") || same.containsKey("more"));

        Map diff = checkTool.checkTable(dataSource, "check_diff", info);
        // lost holds the table's own mismatched column, people read back as VARCHAR; more holds
        // the Excel columns left unmatched, people because its type differs and _sheetName because
        // it is absent.
        List<DbColumn> lost = (List<DbColumn>) diff.get("lost");
        List<ExcelColumn> more = (List<ExcelColumn>) diff.get("more");
        // Lower-cased so the check holds whichever case the database reports the name in.
        assertEquals("people", lost.get(0).getName().toLowerCase());
        assertEquals(SQLType.VARCHAR, lost.get(0).getType());
        assertEquals(Arrays.asList("people", "_sheetName"), more.stream().map(DbColumn::getName).collect(Collectors.toList()));
        assertEquals(1, ((List) diff.get("same")).size());

        // An empty table name gives reload = true and no same list.
        assertEquals(true, checkTool.checkTable(dataSource, "", info).get("reload"));
        assertNull(checkTool.checkTable(dataSource, "", info).get("same"));
        TestSupport.dropTables(dataSource, "check_same", "check_diff");
    }
}
