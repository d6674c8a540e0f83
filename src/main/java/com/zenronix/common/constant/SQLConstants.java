/*
 * Names two database types, mysql and h2, as lowercase string identifiers.
 */
package com.zenronix.common.constant;

public class SQLConstants {

    public static final String DB_TYPE_MYSQL = "mysql";

    public static final String DB_TYPE_H2 = "h2";

}
