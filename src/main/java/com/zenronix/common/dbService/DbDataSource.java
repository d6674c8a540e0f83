/*
 * Holds connection settings and opens a new JDBC connection on each getConnection call; closing
 * that connection is up to the caller.
 */
package com.zenronix.common.dbService;

import com.zenronix.common.constant.SQLConstants;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 数据源配置
 **/
@Data
public class DbDataSource {
    /**
     * 数据库类型：mysql / h2
     */
    private String dbType;
    private String ip;
    private String port;
    private String user;
    private String passwd;
    /**
     * 库名（H2 为 schema，如 PUBLIC）
     */
    private String dbName;
    /**
     * 完整连接串，设置后优先使用
     */
    private String url;

    /**
     * 打开新的数据库连接 (opens a new JDBC connection)
     */
    public Connection getConnection() throws Exception {
        String connUrl = url;
        // A non-blank url always wins. Otherwise a url is built from ip, port and dbName only for
        // the MySQL type, so other types need url set.
        if (StringUtils.isBlank(connUrl) && SQLConstants.DB_TYPE_MYSQL.equals(dbType)) {
            // 本地文件导入需要 allowLoadLocalInfile；非严格模式下空单元格不会导致整批失败
            connUrl = "jdbc:mysql://" + ip + ":" + port + "/" + dbName
                    + "?useUnicode=true&characterEncoding=utf8&useSSL=false&allowLoadLocalInfile=true"
                    + "&jdbcCompliantTruncation=false&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION";
        }
        return DriverManager.getConnection(connUrl, user, passwd);
    }
}
