/*
 * Builds a two-sheet workbook in memory and writes it to target/example.xlsx. It then reads that
 * file back to print the sheet names reported and each sheet's detected columns and types. Finally
 * it imports the file into a file-based H2 database and prints every row of each table the import
 * returns. Each later step reads the file the export wrote, so the export must finish and close
 * its stream first.
 */
import com.zenronix.common.CheckTool;
import com.zenronix.common.ExportTool;
import com.zenronix.common.ImportTool;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.model.ExcelData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 示例：导出两个工作表的工作簿，校验后导入 target/ 下的 H2 数据库
 */
public class Example {

    public static void main(String[] args) throws Exception {
        File file = new File("target/example.xlsx");
        ExcelData excelData = new ExcelData();
        // The first inner list of each sheet becomes row 0, which ExcelAnalysis treats as the
        // header when the file is read back.
        excelData.setData(0, Arrays.asList(Arrays.asList("name", "qty", "price"),
                Arrays.asList("apple", 3, 2.5), Arrays.asList("pear", 7, 1.25)));
        excelData.getSheetDataMap().get(0).setSheetName("fruit");
        excelData.setData(1, Arrays.asList(Arrays.asList("city", "people"),
                Arrays.asList("Hangzhou", 1200), Arrays.asList("Suzhou", 1300)));
        excelData.getSheetDataMap().get(1).setSheetName("city");
        // The stream is closed here because exportExcel leaves closing to the caller; the file is
        // complete only after that.
        try (OutputStream out = new FileOutputStream(file)) {
            new ExportTool().exportExcel(excelData, out);
        }

        CheckTool checkTool = new CheckTool();
        System.out.println("sheets with data: " + checkTool.checkSheetName(file));
        for (CheckInfo info : checkTool.checkExcel(file)) {
            StringBuilder cols = new StringBuilder();
            info.getColumnList().forEach(col -> cols.append(col.getName()).append(':').append(col.getType()).append(' '));
            System.out.println("sheet " + info.getSheetName() + " -> table " + info.getTableName() + ": " + cols);
        }

        // 每次从空库开始 (start from an empty database)
        new File("target/example-db.mv.db").delete();
        DbDataSource dataSource = new DbDataSource();
        dataSource.setDbType("h2");
        // A non-blank url makes getConnection use it as is, so no MySQL url is built; MODE=MySQL
        // suits the backtick quoting in the query below.
        dataSource.setUrl("jdbc:h2:" + new File("target/example-db").getAbsolutePath() + ";MODE=MySQL");
        dataSource.setDbName("PUBLIC");
        List<String> tables = new ImportTool().importExcel(file, dataSource, 0);
        System.out.println("imported tables: " + tables);
        try (java.sql.Connection conn = dataSource.getConnection()) {
            for (String table : tables) {
                java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM `" + table + "`");
                while (rs.next()) {
                    StringBuilder row = new StringBuilder(table).append(':');
                    // JDBC column indexes start at 1, so the loop runs from 1 to the column count
                    // inclusive.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.append(' ').append(rs.getString(i));
                    }
                    System.out.println(row);
                }
            }
        }
    }
}
