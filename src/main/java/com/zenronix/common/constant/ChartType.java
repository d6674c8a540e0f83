/*
 * Holds string identifiers for chart kinds, including a combined bar-line kind.
 */
package com.zenronix.common.constant;

/**
 * 图表类型
 */
public class ChartType {
    public final String BAR = "bar";
    public final String LINE = "line";
    public final String PIE = "pie";
    public final String BAR_LINE = "bar-line";
}
