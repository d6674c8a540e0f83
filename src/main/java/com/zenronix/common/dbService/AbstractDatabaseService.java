/*
 * Checks a table against an expected column list and runs create, insert, delete, file-load, drop
 * and transaction statements by pairing a SQLBuild, which produces the statement text, with a
 * SQLExecutor, which runs it. Subclasses must set both protected fields, and checkInit guards the
 * methods that call it. check chains checkDatabase, checkHasTable and checkHasCol and stops at the
 * first failure. Bulk loading goes writeToFile, then loadFile, then removal of the temporary CSV.
 */
package com.zenronix.common.dbService;

import com.zenronix.common.constant.Constants;
import com.zenronix.common.constant.SQLType;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 抽象数据库操作
 */
public abstract class AbstractDatabaseService implements DatabaseService {

    protected SQLExecutor executor;

    /**
     * Converts between SQLType and the database's type text, so selectCol can turn column types
     * into values comparable with the expected ones.
     */
    protected SQLBuild sqlBuild;
    
    /**
     * Only a fully matching table passes, and as a side effect checkHasCol copies each matched
     * table position onto the caller's expected columns.
     */
    @Override
    public boolean check(String tableName,List<? extends DbColumn> columnList) throws Exception {

        //判断数据库是否可以联通
        if(!checkDatabase()){
            return false;
        }
        //检查该表是否存在
        if(!checkHasTable(tableName)){
            return false;
        }
        //校验字段是否完整一致
        Map checkMap = checkHasCol(tableName, columnList);
        // CHECK_SAME is always present and does not affect the result; either mismatch list fails
        // the check.
        if(checkMap.containsKey(Constants.CHECK_MORE) || checkMap.containsKey(Constants.CHECK_LOST)){
            return false;
        }
        return true;
    }

    @Override
    public boolean checkDatabase() throws Exception {
        return executor.testConnection();
    }

    @Override
    public boolean checkHasTable(String tableName) throws Exception {
        String schema = executor.getSchema();
        // Both values are concatenated into quoted literals, hence escapeSql, and the table name
        // is lowercased before it is compared with TABLE_NAME.
        String sql = "SELECT COUNT(*) as count FROM information_schema.`TABLES` WHERE TABLE_SCHEMA='"+escapeSql(schema)+"' AND TABLE_NAME='"+escapeSql(tableName.toLowerCase())+"'";
        List<String> colList = new ArrayList<>();
        colList.add("count");
        Map<String,String> result = executor.queryForOne(sql, colList);
        // queryForOne returns an empty map when no row comes back, so the key check turns that
        // into false instead of parsing null.
        return (result.containsKey("count") && Integer.valueOf(result.get("count")) > 0);
    }

    /**
     * 转义SQL字符串字面量中的反斜杠和单引号
     */
    private static String escapeSql(String value){
        // Doubles each backslash and each single quote, so O'Brien becomes O''Brien.
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    /**
     * CHECK_LOST gets table columns with no expected column of equal name (case-insensitive) and
     * type, CHECK_MORE gets expected columns with no such table column, CHECK_SAME the matched
     * table columns; a blank name returns only CHECK_RELOAD. Example: table id:A, name:A against
     * expected ID:A, age:B gives lost [name], more [age], same [id].
     */
    @Override
    public Map<String,Object> checkHasCol(String tableName,List<? extends DbColumn> columnList) throws Exception {
        Map<String,Object> checkMap = new HashMap<>();
        if(StringUtils.isBlank(tableName)){
            checkMap.put(Constants.CHECK_RELOAD,true);
            return checkMap;
        }
        //查询数据库表字段
        List<DbColumn> hasColList = selectCol(executor.getSchema(),tableName);
        //对比表结构
        List<DbColumn> notHasList = new ArrayList<>();
        hasColList.forEach(item -> {
            boolean has = false;
            for(DbColumn col : columnList){
                //进行匹配，当简称不一致，或者type的type不一致时，说明该字段不一致，记录
                if(item.getName().equalsIgnoreCase(col.getName()) && col.getType().equals(item.getType())){
                    has = true;
                    //保存数据库当前排序
                    col.setOrder(item.getOrder());
                    break;
                }
            }
            if(!has){
                notHasList.add(item);
            }
        });
        //保存表中与预期字段不匹配的字段
        if(!notHasList.isEmpty()){
            checkMap.put(Constants.CHECK_LOST,notHasList);
        }
        //判断新增的字段
        List<DbColumn> moreList = columnList.stream().filter(item -> hasColList.stream().filter(i ->
                (i.getName().equalsIgnoreCase(item.getName()) && item.getType().equals(i.getType()))).collect(Collectors.toList()).isEmpty()
        ).collect(Collectors.toList());
        //保存表中不存在的预期字段
        if(!moreList.isEmpty()){
            checkMap.put(Constants.CHECK_MORE,moreList);
        }
        //保存数据库已有的字段
        hasColList.removeAll(notHasList);
        checkMap.put(Constants.CHECK_SAME,hasColList);
        return checkMap;
    }

    @Override
    public void createTable(String tableName,List<? extends DbColumn> colList) throws Exception {
        checkInit();
        // The table name also fills the builder's comment argument.
        String sql = sqlBuild.genCreateTable(tableName,colList,tableName);
        //顺序执行创表语句
        executor.execute(sql);
    }
    
    @Override
    public void insert(String tableName, List<String> colList, List<String> data) throws Exception { }
    
    @Override
    public void insertAll(String tableName, List<String> colList, List<List<String>> data) throws Exception {
        checkInit();
        String sql = sqlBuild.genInsertAll(tableName,colList,data);
        executor.execute(sql);
    }
    
    @Override
    public void insertAllByFile(String tableName, List<String> colList, List<List<String>> data) throws Exception {
        String filePath = null;
        try {
            // filePath is set only after writeToFile returns; the finally block then removes that
            // CSV whether loadFile succeeds or throws.
            filePath = writeToFile(tableName, colList, data);
            loadFile(tableName, filePath);
        }catch (Exception e) {
            throw e;
        }finally {
            //移除临时文件
            if(StringUtils.isNotBlank(filePath)){
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }
    
    @Override
    public void delete(String tableName) throws Exception {
        checkInit();
        String sql = sqlBuild.genDelete(tableName);
        executor.execute(sql);
    }
    
    @Override
    public void delete(String tableName, List<String> colList, List<String> data) throws Exception { }
    
    @Override
    public List selectAll(String tableName, List<String> colList, List<String> data) throws Exception {
        return null;
    }
    
    @Override
    public List<DbColumn> selectCol(String schema,String tableName) throws Exception {
        checkInit();
        String sql = sqlBuild.genSelectCol(schema,tableName);
        List<String> colList = new ArrayList<>();
        colList.add("COLUMN_NAME");
        colList.add("COLUMN_TYPE");
        //解析返回字段，该字段的字段不走实体类
        List<Map<String,String>> result = executor.query(sql,colList);
        List<DbColumn> columnList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Map<String,String> row = result.get(i);
            DbColumn column = new DbColumn();
            column.setName(row.get("COLUMN_NAME"));
            column.setType(parseOf(row.get("COLUMN_TYPE")));
            // Order is the zero-based position in the query result, later copied onto matched
            // expected columns.
            column.setOrder(i);
            columnList.add(column);
        }
        return columnList;
    }
    
    @Override
    public void addCol(String tableName, List<? extends DbColumn> colList) throws Exception { }
    
    @Override
    public void removeCol(String tableName, List<String> colList) throws Exception { }
    
    @Override
    public void loadFile(String tableName, String filePath) throws Exception {
        //初始化是否完全
        checkInit();
        // The same path goes to the statement builder and is opened here; both streams close after
        // executor.loadFile returns or throws.
        String sql = sqlBuild.genLoadFile(tableName,filePath);
        //需要借用流客户端执行文件流
        try (FileInputStream fis = new FileInputStream(filePath);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            executor.loadFile(sql,bis);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void dropTable(String tableName) throws Exception {
        String sql = sqlBuild.genDropTable(tableName);
        executor.execute(sql);
    }

    /**
     * 检查该操作是否初始化完全
     * @throws Exception
     */
    public void checkInit() throws Exception {
        if(null == sqlBuild || null == executor){
            throw new Exception("sqlBuild or executor has not init!please check code!");
        }
    }

    /**
     * 将数据写入临时CSV文件
     * @return 文件路径
     */
    protected String writeToFile(String tableName,List<String> colList,List<List<String>> data) throws Exception {
        //寻找未被占用的文件名
        int p = 0;
        String suffix = ".csv";
        // No separator is inserted between TMP_FILE_PATH and the table name; candidates are tried
        // as name0.csv, name1.csv and so on until one does not exist.
        String filePath = Constants.TMP_FILE_PATH+tableName;
        File file = new File(filePath+p+suffix);
        while (file.exists()){
            p++;
            file = new File(filePath+p+suffix);
        }
        filePath = filePath+p+suffix;
        try (FileWriter fileWriter = new FileWriter(file);BufferedWriter writer = new BufferedWriter(fileWriter)) {
            for(List<String> row : data){
                //处理空字符串、逗号、双引号、换行的问题
                row = row.stream().map(item -> {
                    // Blank cells become null, which StringUtils.join writes as nothing, giving an
                    // empty field between commas.
                    if(StringUtils.isBlank(item)){
                        return null;
                    }
                    // A cell with a comma, quote, CR or LF is wrapped in quotes with inner quotes
                    // doubled: x"y becomes "x""y".
                    return (item.contains(",") || item.contains("\"") || item.contains("\n") || item.contains("\r")) ? "\"" + item.replaceAll("\\\"","\"\"") + "\"" : item;
                }).collect(Collectors.toList());
                // A row with no cells writes no line, whereas a row of blanks still writes its
                // commas.
                if(null == row || row.isEmpty()){
                    continue;
                }
                String line = StringUtils.join(row,",");
                writer.write(line);
                // Rows end with CRLF on every platform; an empty data list still yields a file
                // whose path is returned.
                writer.write("\r\n");
            }
        } catch (Exception e) {
            throw e;
        }
        return filePath;
    }

    @Override
    public String typeOf(SQLType type){
        return sqlBuild.typeOf(type);
    }

    @Override
    public SQLType parseOf(String type){
        return sqlBuild.parseOf(type);
    }

    @Override
    public void commit() throws Exception {
        String sql = sqlBuild.genCommit();
        executor.execute(sql);
    }

    @Override
    public void rollback() throws Exception {
        String sql = sqlBuild.genRollback();
        executor.execute(sql);
    }

    @Override
    public void close() throws Exception {
        executor.close();
    }
}
