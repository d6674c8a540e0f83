package com.zenronix.common.model;

import java.util.List;

import lombok.Data;

/**
 * 单元格（区域）内的斜线
 **/
@Data
public class SlantLine {
    /**
     * 斜线所在区域
     */
    private RectCell cell;
    /**
     * 斜线列表
     */
    private List<Line> lineList;
}
