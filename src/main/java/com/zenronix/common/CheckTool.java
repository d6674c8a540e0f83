package com.zenronix.common;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.exception.MergerColumnException;
import com.zenronix.common.model.CheckInfo;
import com.zenronix.common.service.CheckExcelService;
import com.zenronix.common.service.impl.CheckExcelServiceImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Facade over CheckExcelService. The path and File overloads each open the file and end in the
 * stream overload, so every check runs through one code path.
 */
public class CheckTool {

    //校验服务
    private CheckExcelService checkExcelService;

    /**
     * Each tool builds its own service instance, so nothing is shared between CheckTool objects.
     */
    public CheckTool() {
        this.checkExcelService = new CheckExcelServiceImpl();
    }

    /**
     * 校验excel工作簿
     *
     * @param path excel文档地址
     * @return 工作簿名称列表
     * @throws Exception 异常
     */
    public List<String> checkSheetName(String path) throws Exception {

        //1、获取导入文件
        File excelFile = new File(path);

        return this.checkSheetName(excelFile);
    }


    /**
     * 校验excel工作簿
     *
     * @param excelFile excel文件
     * @return 工作簿名称列表
     * @throws Exception 异常
     */
    public List<String> checkSheetName(File excelFile) throws Exception {
        List<String> checkList;
        // Both streams are closed whether the service returns or throws, and the exception reaches
        // the caller unchanged.
        try (
            FileInputStream fis = new FileInputStream(excelFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
        ) {
            checkList =  this.checkSheetName(bis);
        } catch (Exception ex) {
            throw ex;
        }
        return checkList;
    }


    /**
     * 校验excel工作簿
     *
     * @param fileStream excel文件流
     * @return 工作簿名称列表
     * @throws Exception 异常
     */
    public List<String> checkSheetName(InputStream fileStream) throws Exception {
        // The stream is not closed here; whoever opened it closes it.
        return checkExcelService.checkSheetName(fileStream);
    }


    /**
     * 校验excel多个工作簿
     *
     * @param path excel文档地址
     * @return 标准校验结果列表
     * @throws Exception 异常
     */
    public List<CheckInfo> checkExcel(String path) throws Exception {

        //1、获取导入文件
        File excelFile = new File(path);

        return this.checkExcel(excelFile);
    }


    /**
     * 校验excel多个工作簿
     *
     * @param excelFile excel文件
     * @return 标准校验结果列表
     * @throws Exception 异常
     */
    public List<CheckInfo> checkExcel(File excelFile) throws Exception {
        List<CheckInfo> checkList;
        try (
            FileInputStream fis = new FileInputStream(excelFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
        ) {
            checkList =  this.checkExcel(bis);
        } catch (Exception ex) {
            throw ex;
        }
        return checkList;
    }


    /**
     * 校验excel多个工作簿
     *
     * @param fileStream excel文件流
     * @return 标准校验结果列表
     * @throws Exception 异常
     */
    public List<CheckInfo> checkExcel(InputStream fileStream) throws Exception {
        return checkExcelService.checkExcel(fileStream);
    }

    /**
     * 标准校验结果列表合并
     *
     * @param checkInfoList 校验结果信息
     * @return 校验信息
     */
    public CheckInfo mergerCheckList(List<CheckInfo> checkInfoList) throws MergerColumnException{
        // indexOf matches by equals and returns the first hit. Distinct items give 0..n-1, but
        // equal items share an index: [A, B, A] gives [0, 1, 0]. An empty list gives an empty
        // index list.
        List<Integer> mergerIndexList = checkInfoList.stream().map( item -> checkInfoList.indexOf(item)).collect(Collectors.toList());
        return checkExcelService.mergerCheckInfoList(checkInfoList, mergerIndexList);
    }

    /**
     * 标准校验结果列表合并
     *
     * @param checkInfoList 校验结果信息
     * @param mergerIndexList  合并列顺序
     * @return 校验信息
     */
    public CheckInfo mergerCheckList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList) throws MergerColumnException {
        return checkExcelService.mergerCheckInfoList(checkInfoList, mergerIndexList);
    }

    /**
     * 标准校验结果列表合并
     *
     * @param checkInfoList   校验结果信息
     * @param isCheckOrder  是否校验列顺序
     * @return 校验信息
     */
    public CheckInfo mergerCheckList(List<CheckInfo> checkInfoList, boolean isCheckOrder) throws MergerColumnException {
        // The indexes are derived the same way as in the two-argument overload, with the same
        // handling of duplicates.
        List<Integer> mergerIndexList = checkInfoList.stream().map( item -> checkInfoList.indexOf(item)).collect(Collectors.toList());
        return checkExcelService.mergerCheckInfoList(checkInfoList, mergerIndexList, isCheckOrder);
    }

    /**
     * 标准校验结果列表合并
     *
     * @param checkInfoList   校验结果信息
     * @param isCheckOrder  是否校验列顺序
     * @return 校验信息
     */
    public CheckInfo mergerCheckList(List<CheckInfo> checkInfoList, List<Integer> mergerIndexList, boolean isCheckOrder) throws MergerColumnException {
        return checkExcelService.mergerCheckInfoList(checkInfoList, mergerIndexList, isCheckOrder);
    }

    /**
     * 校验数据库表结构
     *
     * @param dataSource        数据库
     * @param tableName         待校验表名称
     * @param checkInfo         标准校验结果
     * @return 差异结果  table:tobeCompare/standard
     */
    public Map checkTable(DbDataSource dataSource,String tableName, CheckInfo checkInfo) throws Exception {

        // The difference map is passed straight through from the service.
        return checkExcelService.checkTable(dataSource, tableName, checkInfo);
    }

}
