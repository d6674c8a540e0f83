package com.zenronix.common;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.service.ImportExcelService;
import com.zenronix.common.service.impl.ImportExcelServiceImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import entry point. Each importExcel call checks the file first, then imports it using the check
 * list that results.
 */
public class ImportTool {

    private static final Logger log = LoggerFactory.getLogger(ImportTool.class);
    //导入服务
    private ImportExcelService importExcelService;

    public ImportTool() {
        this.importExcelService = new ImportExcelServiceImpl();
    }

    /**
     * 导入excel文件数据
     *
     * @param path           excel文档地址
     * @param dataSource     数据库
     * @param mode           入库模式    0:默认规则  1:清空表后写入   2:不清空表写入
     * @return 入库表名
     * @throws Exception 异常
     */
    public List<String> importExcel(String path, DbDataSource dataSource, int mode) throws Exception {

        //1、获取导入文件
        File excelFile = new File(path);

        return importExcel(excelFile, dataSource, mode);

    }

    /**
     * 导入excel文件数据
     *
     * @param excelFile      excel文档地址
     * @param dataSource     数据库
     * @param mode           入库模式    0:默认规则  1:清空表后写入   2:不清空表写入
     * @return 入库表名
     * @throws Exception 异常
     */
    public List<String> importExcel(File excelFile, DbDataSource dataSource, int mode) throws Exception {

        //2、校验
        long checkStartMilli = System.currentTimeMillis();
        // The file is opened twice, once here for checking and again in importToDb. It must not
        // change between the two reads.
        CheckTool checkTool = new CheckTool();
        List<CheckInfo> checkList = checkTool.checkExcel(excelFile);
        long checkEndMilli = System.currentTimeMillis();
        log.debug("校验Excel耗时：{} ", checkEndMilli - checkStartMilli);
        // Only positive modes change the check result. Any positive mode other than 2 clears the
        // table, so mode 3 acts like mode 1. Zero or a negative mode leaves createTable and
        // clearTable as the check set them.
        if (mode > 0) {
            boolean clear = true;
            if (2 == mode) {
                clear = false;
            }
            for (CheckInfo checkInfo : checkList) {
                // In these modes createTable is always turned off, whatever the check decided.
                checkInfo.setCreateTable(false);
                checkInfo.setClearTable(clear);
            }
        }
        //3、入库
        long importStartMilli = System.currentTimeMillis();
        List<String> tableName = importToDb(excelFile, dataSource, checkList);
        long importEndMilli = System.currentTimeMillis();
        log.debug("入库耗时：{} ", importEndMilli - importStartMilli);
        return tableName;

    }

    /**
     * 导入excel文件数据
     *
     * @param path           excel文档地址
     * @param tableName      指定工作簿对应表名称
     * @param dataSource     数据库
     * @param mode           入库模式    0:默认规则  1:清空表后写入   2:不清空表写入
     * @return 表名
     * @throws Exception 异常
     */
    public List<String> importExcel(String path, List<String> tableName, DbDataSource dataSource, int mode) throws Exception {

        //1、获取导入文件
        File excelFile = new File(path);

        return importExcel(excelFile, tableName, dataSource, mode);

    }

    /**
     * 导入excel文件数据
     *
     * @param excelFile      excel文档地址
     * @param tableName      指定工作簿对应表名称
     * @param dataSource     数据库
     * @param mode           入库模式    0:默认规则  1:清空表后写入   2:不清空表写入
     * @return 表名
     * @throws Exception 异常
     */
    public List<String> importExcel(File excelFile, List<String> tableName, DbDataSource dataSource, int mode) throws Exception {

        //2、校验
        long checkStartMilli = System.currentTimeMillis();
        CheckTool checkTool = new CheckTool();
        List<CheckInfo> checkList = checkTool.checkExcel(excelFile);

        long checkEndMilli = System.currentTimeMillis();
        log.debug("校验Excel耗时：{} ", checkEndMilli - checkStartMilli);
        // Supplied table names are applied only in these modes. With mode 0 the tableName list is
        // ignored.
        if (mode > 0) {
            boolean clear = true;
            if (2 == mode) {
                clear = false;
            }
            // 重新设置表名称
            for (int i = 0; i < checkList.size(); i++) {
                CheckInfo checkInfo = checkList.get(i);
                // Names are matched to sheets by position. A shorter list or a blank entry keeps
                // the checked name: with three sheets and ["t_a", ""], sheet 0 gets t_a and sheets
                // 1 and 2 keep their own names.
                if (i < tableName.size() && StringUtils.isNotBlank(tableName.get(i))) {
                    checkInfo.setTableName(tableName.get(i));
                }
                checkInfo.setCreateTable(false);
                checkInfo.setClearTable(clear);
            }
        }

        //3、入库
        long importStartMilli = System.currentTimeMillis();
        List<String> tableNameList = importToDb(excelFile, dataSource, checkList);
        long importEndMilli = System.currentTimeMillis();
        log.debug("入库耗时：{} ", importEndMilli - importStartMilli);

        return tableNameList;

    }

    /**
     * 导入数据至数据库
     *
     * @param path           文件路径
     * @param dataSource     数据库
     * @param checkInfoList  标准校验列表
     * @return 入库表名
     * @throws Exception 异常
     */
    public List<String> importToDb(String path, DbDataSource dataSource, List<CheckInfo> checkInfoList) throws Exception {

        File excelFile = new File(path);

        return importToDb(excelFile, dataSource, checkInfoList);

    }

    /**
     * 导入数据至数据库
     *
     * @param excelFile      excel文件
     * @param dataSource     数据库
     * @param checkInfoList  标准校验列表
     * @return 入库表名
     * @throws Exception 异常
     */
    public List<String> importToDb(File excelFile, DbDataSource dataSource, List<CheckInfo> checkInfoList) throws Exception {
        List<String> tableName ;
        // Both streams are closed after the import completes or fails, and the exception
        // propagates unchanged.
        try (
            FileInputStream fis = new FileInputStream(excelFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
        ) {
            tableName = importToDb(bis, dataSource, checkInfoList);
        } catch (Exception ex) {
            throw ex;
        }
        return tableName;
    }

    /**
     * 导入数据至数据库
     *
     * @param fileStream     excel文件流
     * @param dataSource     数据库
     * @param checkInfoList  标准校验列表
     * @return 入库表名
     * @throws Exception 异常
     */
    public List<String> importToDb(InputStream fileStream, DbDataSource dataSource, List<CheckInfo> checkInfoList) throws Exception {

        // Names are read after the import, one per check entry and in list order. The result holds
        // duplicates or nulls whenever the check infos do.
        importExcelService.importExcel(fileStream, dataSource, checkInfoList);
        List<String> tableNameList = new ArrayList<>();
        // 处理表名
        checkInfoList.forEach(item -> tableNameList.add(item.getTableName()));

        return tableNameList;
    }

    /**
     * 导入数据至数据库
     *
     * @param path           文件路径
     * @param dataSource     数据库
     * @param mergerInfo     合并标准校验
     * @param checkInfoList  标准校验列表
     * @return 入库条数
     * @throws Exception 异常
     */
    public Long importToDb(String path, DbDataSource dataSource, CheckInfo mergerInfo, List<CheckInfo> checkInfoList) throws Exception {

        File excelFile = new File(path);

        return importToDb(excelFile, dataSource, mergerInfo, checkInfoList);

    }

    /**
     * 导入数据至数据库
     *
     * @param excelFile      excel文件
     * @param dataSource     数据库
     * @param mergerInfo     合并标准校验
     * @param checkInfoList  标准校验列表
     * @return 入库条数
     * @throws Exception 异常
     */
    public Long importToDb(File excelFile, DbDataSource dataSource, CheckInfo mergerInfo, List<CheckInfo> checkInfoList) throws Exception {
        Long count = 0L;
        try (
            FileInputStream fis = new FileInputStream(excelFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
        ) {
            count = importToDb(bis, dataSource, mergerInfo, checkInfoList);
        } catch (Exception ex) {
            throw ex;
        }
        return count;
    }

    /**
     * 导入数据至数据库
     *
     * @param fileStream     excel文件流
     * @param dataSource     数据库
     * @param mergerInfo     合并标准校验
     * @param checkInfoList  标准校验列表
     * @return 入库条数
     * @throws Exception 异常
     */
    public Long importToDb(InputStream fileStream, DbDataSource dataSource, CheckInfo mergerInfo, List<CheckInfo> checkInfoList) throws Exception {

        // The stream stays open here. The row count reported by the service for the merged import
        // is returned as is.
        return importExcelService.importExcel(fileStream, dataSource, mergerInfo, checkInfoList);

    }


}
