/*
 * Picks the dialect-specific DatabaseService for a data source from its database type: MySQL and
 * H2 each get their own implementation, and any other type yields null.
 */
package com.zenronix.common.dbService.factory;

import com.zenronix.common.constant.SQLConstants;
import com.zenronix.common.dbService.DatabaseService;
import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.h2.H2DatabaseService;
import com.zenronix.common.dbService.mysql.MysqlDatabaseService;

public class DatabaseServiceFactory {

    public static DatabaseService createDatabaseService(DbDataSource dataSource) {
        if (SQLConstants.DB_TYPE_MYSQL.equals(dataSource.getDbType())) {
            return new MysqlDatabaseService(dataSource);
        }
        // Only non-MySQL types reach this point. The equals check above tolerates a null type, but
        // a switch on a null String throws NullPointerException.
        switch (dataSource.getDbType()) {
            case SQLConstants.DB_TYPE_MYSQL:
                return new MysqlDatabaseService(dataSource);
            case SQLConstants.DB_TYPE_H2:
                return new H2DatabaseService(dataSource);
            default:
                return null;
        }
    }

}
