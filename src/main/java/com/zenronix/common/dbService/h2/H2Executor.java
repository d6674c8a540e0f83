/*
 * Executes SQL through DefaultExecutor. Stream loading does nothing because H2 loads CSV files
 * through the CSVREAD statement instead.
 */
package com.zenronix.common.dbService.h2;

import com.zenronix.common.dbService.DbDataSource;
import com.zenronix.common.dbService.DefaultExecutor;

import java.io.InputStream;

public class H2Executor extends DefaultExecutor {

    public H2Executor(DbDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadFile(String sql, InputStream is) throws Exception {
        return;
    }

}
