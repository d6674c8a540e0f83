/*
 * Holds string values for cell styles: boolean flags, six-digit hex colours without a leading
 * hash, and alignment codes written as text.
 */
package com.zenronix.common.constant;

public class StyleValue {

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    /**
     * Four dash-separated null parts make up this border value, which DefaultStyleValue uses as
     * the default border.
     */
    public static final String NONE_BORDER = "null-null-null-null"; // 无边框

    public static final String COLOR_WHITE = "ffffff"; //颜色 白色

    public static final String COLOR_BLACK = "000000"; //颜色 黑色

    /**
     * Alignment codes are strings rather than ints, so they must be compared with equals against
     * style map values.
     */
    public static final String ALIGNMENT_LEFT = "1"; // 左对齐

    public static final String ALIGNMENT_CENTER = "2"; // 居中

    public static final String ALIGNMENT_RIGHT = "3"; // 右对齐

    public static final String VERTICAL_ALIGNMENT_TOP = "0"; // 垂直对齐 靠上

    public static final String VERTICAL_ALIGNMENT_MIDDLE = "1"; // 垂直对齐 中间

    public static final String VERTICAL_ALIGNMENT_BOTTOM = "2"; // 垂直对齐 靠下

}
