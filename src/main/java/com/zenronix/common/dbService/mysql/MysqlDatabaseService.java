package com.zenronix.common.dbService.mysql;

import com.zenronix.common.dbService.AbstractDatabaseService;
import com.zenronix.common.dbService.DbDataSource;

public class MysqlDatabaseService extends AbstractDatabaseService {

    public MysqlDatabaseService(DbDataSource dataSource) {
        this.executor = new MysqlExecutor(dataSource);
        this.sqlBuild = new MySQlBuild();
    }

    @Override
    public void startTrans() throws Exception {
        executor.getConnection().setAutoCommit(false);
    }
}
