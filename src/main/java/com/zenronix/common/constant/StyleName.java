/*
 * Names the style keys a cell can carry. KEY_ORDER lists all eight keys in one fixed sequence,
 * from the font keys through the colours and alignment to the border.
 */
package com.zenronix.common.constant;

public class StyleName {

    public static final String FONT_FAMILY = "cellFontFamily"; // 字体

    public static final String FONT_SIZE = "cellFontSize"; // 字体大小

    public static final String FONT_BOLD = "cellFontBold"; // 字体加粗 boolean

    public static final String FONT_COLOR = "cellFontColor"; // 字体颜色

    public static final String BACKGROUND_COLOR = "cellBackgroundColor"; //背景色

    public static final String TEXT_HORIZONTAL = "cellTextHorizontal"; // 水平对齐 左、中、右 1,2,3

    /**
     * Vertical codes start at 0 while horizontal codes start at 1. StyleValue holds the matching
     * strings for both.
     */
    public static final String TEXT_VERTICAL = "cellTextVertical"; // 垂直对齐 上、中、下 0,1,2

    public static final String CELL_BORDER = "cellBorder"; // 边框

    /**
     * 样式键的顺序
     */
    public static String[] KEY_ORDER = {FONT_FAMILY, FONT_SIZE, FONT_BOLD, FONT_COLOR,
                                        BACKGROUND_COLOR, TEXT_HORIZONTAL, TEXT_VERTICAL, CELL_BORDER};
}
