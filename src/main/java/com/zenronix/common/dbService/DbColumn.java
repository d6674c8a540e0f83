/*
 * Describes one database column: its name, SQL type, comment, position, primary-key and index
 * flags, and default value. Lombok @Data generates accessors, equals, hashCode and toString. The
 * two flags start as false rather than null, and the type stays null unless it is set.
 */
package com.zenronix.common.dbService;

import com.zenronix.common.constant.SQLType;

import lombok.Data;

/**
 * 数据库字段
 **/
@Data
public class DbColumn {
    /**
     * 字段名
     */
    private String name;
    /**
     * 字段类型
     */
    private SQLType type;
    /**
     * 字段注释
     */
    private String commit;
    /**
     * 字段顺序
     */
    private Integer order;
    /**
     * 是否主键
     */
    private Boolean isPK = false;
    /**
     * 是否索引
     */
    private Boolean isIndex = false;
    /**
     * 默认值
     */
    private String defaultValue;

    public DbColumn() {
    }

    public DbColumn(String name) {
        this.name = name;
    }

    public DbColumn(String name, SQLType type) {
        this.name = name;
        this.type = type;
    }
}
