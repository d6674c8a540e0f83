package com.zenronix.common.dbService.factory;

import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.h2.H2DatabaseService;
import com.zenronix.common.dbService.mysql.MysqlDatabaseService;

public class DatabaseServiceFactory {

    public static DatabaseService createDatabaseService(DbDataSource dataSource) {
        if ("mysql".equals(dataSource.getDbType())) {
            return new MysqlDatabaseService(dataSource);
        }
        switch (dataSource.getDbType()) {
            case "mysql":
                return new MysqlDatabaseService(dataSource);
            case "h2":
                return new H2DatabaseService(dataSource);
            default:
                return null;
        }
    }

}
