/*
 * One border line as a style number and an RGB color, with a text form that build parses back.
 */
package com.zenronix.common.model;

import lombok.Data;

/**
 * 单条边框线
 **/
@Data
public class BorderLine {
    /**
     * 线型：POI BorderStyle 的序号
     */
    private int style;
    /**
     * 颜色：RGB 整数，如 0xFF0000
     */
    private int color;

    public BorderLine(int style, int color) {
        this.style = style;
        this.color = color;
    }

    /**
     * 写成 "线型,六位十六进制颜色"，如 "1,ff0000"；不含样式键所用的 "-" 与 ";"
     */
    @Override
    public String toString() {
        // Masking keeps the low 24 bits and %06x pads to six digits, so style 1 with color 0xFF
        // gives "1,0000ff".
        return style + "," + String.format("%06x", color & 0xFFFFFF);
    }

    /**
     * toString 的逆操作，"null" 得到 null
     */
    public static BorderLine build(String str) {
        if ("null".equals(str)) {
            return null;
        }
        String[] tmp = str.split(",");
        return new BorderLine(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1], 16));
    }
}
