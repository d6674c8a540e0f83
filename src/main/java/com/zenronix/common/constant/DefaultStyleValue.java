/*
 * Builds a map of default cell styles, keyed by the StyleName keys and filled once in a static
 * initializer. The defaults are the font family and size, no bold, centred text both ways, and no
 * border.
 */
package com.zenronix.common.constant;

import java.util.HashMap;
import java.util.Map;

public class DefaultStyleValue {

    public static final String DEFAULT_FONT_FAMILY = "微软雅黑"; // 默认字体

    public static final String DEFAULT_FONT_SIZE = "12"; // 默认字体大小

    /**
     * Font colour and background colour get no entry, so looking up those keys returns null.
     */
    public static final Map<String, String> DEFAULT_STYLE_MAP = new HashMap<>();

    static{
        DEFAULT_STYLE_MAP.put(StyleName.FONT_FAMILY, DEFAULT_FONT_FAMILY);
        DEFAULT_STYLE_MAP.put(StyleName.FONT_SIZE, DEFAULT_FONT_SIZE);
        DEFAULT_STYLE_MAP.put(StyleName.FONT_BOLD, StyleValue.FALSE);
        DEFAULT_STYLE_MAP.put(StyleName.TEXT_HORIZONTAL, StyleValue.ALIGNMENT_CENTER);
        DEFAULT_STYLE_MAP.put(StyleName.TEXT_VERTICAL, StyleValue.VERTICAL_ALIGNMENT_MIDDLE);
        DEFAULT_STYLE_MAP.put(StyleName.CELL_BORDER, StyleValue.NONE_BORDER);
    }
}
