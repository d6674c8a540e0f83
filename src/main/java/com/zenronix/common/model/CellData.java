/*
 * Pairs a cell's value with the key string of its style; Lombok @Data generates the accessors.
 */
package com.zenronix.common.model;

import lombok.Data;

/**
 * 单元格数据，包含实际值和样式
 **/
@Data
public class CellData {
    private Object val;
    private String styleKey;

    public CellData(Object val, String styleKey) {
        this.val = val;
        this.styleKey = styleKey;
    }

    public CellData() {
    }
}
