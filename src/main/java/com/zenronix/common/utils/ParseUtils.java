package com.zenronix.common.utils;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数值、颜色、文本转换工具
 **/
public class ParseUtils {

    /**
     * Matches a literal backslash, then u, then exactly four hex digits captured as group 1.
     */
    private static final Pattern UNICODE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * 文本转整数 (chart configs give numbers as text)
     */
    public static int parseInt(String value) {
        // Null or non-numeric text throws, NullPointerException or NumberFormatException
        // respectively.
        return Integer.parseInt(value.trim());
    }

    /**
     * 像素转磅：96 dpi 下 1px = 0.75pt
     */
    public static double pxParsePound(double px) {
        // Example: 16 px gives 12.0 pt, which the export test expects as the header font size.
        return px * 0.75;
    }

    /**
     * 六位十六进制颜色转 Color，如 "ff0000"
     */
    public static Color parseColor(String value) {
        // Radix 16 with no "#" or "0x" prefix; "0000ff" gives 255, blue, and the int constructor
        // makes it fully opaque.
        return new Color(Integer.parseInt(value.trim(), 16));
    }

    /**
     * 把文本中的 \\uXXXX 转回字符（H2 错误信息里的 STRINGDECODE 内容）
     */
    public static String unicodeToStr(String str) {
        Matcher matcher = UNICODE_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Each four-digit group becomes one UTF-16 char; a surrogate pair arrives as two
            // matches and recombines in the output.
            char ch = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement stops a decoded '$' or backslash from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
