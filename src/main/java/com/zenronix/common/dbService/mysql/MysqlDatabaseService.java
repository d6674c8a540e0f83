package com.zenronix.common.dbService.mysql;

import com.zenronix.common.dbService.AbstractDatabaseService;
import com.zenronix.common.dbService.DbDataSource;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MysqlDatabaseService extends AbstractDatabaseService {

    public MysqlDatabaseService(DbDataSource dataSource) {
        this.executor = new MysqlExecutor(dataSource);
        this.sqlBuild = new MySQlBuild();
    }

    /**
     * LOAD DATA 按反斜杠转义读取：空单元格写为 \N 以读作 NULL，文本中的反斜杠加倍
     * (blank cells load as NULL instead of 0 or a zero date, backslashes are kept)
     */
    @Override
    protected String writeToFile(String tableName, List<String> colList, List<List<String>> data) throws Exception {
        data.forEach(row -> row.replaceAll(item -> StringUtils.isBlank(item) ? "\\N" : item.replace("\\", "\\\\")));
        return super.writeToFile(tableName, colList, data);
    }

    @Override
    public void startTrans() throws Exception {
        executor.getConnection().setAutoCommit(false);
    }
}
