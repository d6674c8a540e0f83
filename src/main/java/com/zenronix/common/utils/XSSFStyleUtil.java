/*
 * Builds Apache POI XSSF cell styles for a streaming workbook from style descriptions and caches
 * them by a text key. A description comes either as a map of style names to string values or as a
 * dash-joined key holding those values in StyleName.KEY_ORDER order. Both build overloads look the
 * key up in styleMap and call the matching createStyle only on a miss, so equal descriptions share
 * one style object. Each createStyle creates a new style and font, applies every non-blank value
 * through a switch on the style name, hands borders to setBorder and turns on wrap text. The
 * workbook must be set before the first build call.
 */
package com.zenronix.common.utils;

import com.zenronix.common.constant.StyleName;
import com.zenronix.common.model.Border;
import com.zenronix.common.model.BorderLine;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class XSSFStyleUtil {

    /**
     * Every style and font made here is created in this workbook's underlying XSSFWorkbook, so the
     * styles belong to that workbook.
     */
    private SXSSFWorkbook workbook;

    /**
     * Entries are added on a cache miss and never removed, so one style object exists per distinct
     * key for the life of this instance.
     */
    private Map<String, XSSFCellStyle> styleMap = new HashMap<>();

    /**
     * Returns a util bound to the given workbook, with an empty cache.
     */
    public static  XSSFStyleUtil create(SXSSFWorkbook workbook){
        XSSFStyleUtil styleUtil = new XSSFStyleUtil();
        styleUtil.setWorkbook(workbook);
        return styleUtil;
    }

    public SXSSFWorkbook getWorkbook() {
        return workbook;
    }

    public void setWorkbook(SXSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    public Map<String, XSSFCellStyle> getStyleMap() {
        return styleMap;
    }

    public void setStyleMap(Map<String, XSSFCellStyle> styleMap) {
        this.styleMap = styleMap;
    }



    /**
     * The key appends each KEY_ORDER value followed by a dash, and an absent value is appended as
     * the text null. For example, an order of three names with values Arial, 12 and absent gives
     * Arial-12-null. This is the same format that build(String) splits apart.
     */
    public XSSFCellStyle build(Map<String, String> param) {

        StringBuilder key = new StringBuilder();
        for (String styleNameKey : StyleName.KEY_ORDER) {
            String value = param.get(styleNameKey);
            key.append(value).append("-");
        }
        // Drops the trailing dash; this needs KEY_ORDER to have at least one name, or the index
        // becomes -1.
        key.deleteCharAt(key.length() - 1);

        XSSFCellStyle style = styleMap.get(key.toString());

        // On a miss the new style is stored under the same key, so later calls with an equal map
        // return this object.
        if (null == style) {
            style = createStyle(param);
            styleMap.put(key.toString(), style);
        }

        return style;
    }

    /**
     * The key must already be in the dash-joined form that build(Map) produces, because on a miss
     * createStyle(String) splits it back into positional values.
     */
    public XSSFCellStyle build(String key) {

        XSSFCellStyle style = styleMap.get(key);
        if (null == style) {

            style = createStyle(key);
            styleMap.put(key, style);

        }

        return style;
    }


    /**
     * Only the names present in param are visited, in map order; names that match no case are
     * ignored, and blank values leave the POI default in place.
     */
    private XSSFCellStyle createStyle(Map<String, String> param) {


        XSSFCellStyle style = workbook.getXSSFWorkbook().createCellStyle();
        // 样式
        XSSFFont font = workbook.getXSSFWorkbook().createFont();


        for (String styleName : param.keySet()) {

            String value = param.get(styleName);

            if (StringUtils.isBlank(value)) {
                continue;
            }


            switch (styleName) {

                case StyleName.FONT_FAMILY:
                    font.setFontName(value);
                    break;
                case StyleName.FONT_SIZE:
                    // The value is parsed as a double and converted by ParseUtils.pxParsePound
                    // before it is used as the font height; non-numeric text throws
                    // NumberFormatException.
                    double fontHeight = ParseUtils.pxParsePound(Double.valueOf(value));
                    font.setFontHeight(fontHeight);
                    break;
                case StyleName.FONT_BOLD:
                    // Boolean.valueOf is true only for "true" in any letter case; any other text
                    // leaves the font not bold.
                    font.setBold(Boolean.valueOf(value));
                    break;
                case StyleName.FONT_COLOR: {
                    XSSFColor color = new XSSFColor(ParseUtils.parseColor(value));
                    font.setColor(color);
                }
                break;
                case StyleName.BACKGROUND_COLOR: {

                    XSSFColor backColor = new XSSFColor(ParseUtils.parseColor(value));

                    // A solid foreground pattern is what makes the fill colour show as the cell
                    // background.
                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    style.setFillForegroundColor(backColor);
                }
                break;
                case StyleName.TEXT_HORIZONTAL:
                    // The value is an ordinal into HorizontalAlignment.values(): "0" picks the
                    // first declared constant, and an index out of range throws
                    // ArrayIndexOutOfBoundsException.
                    style.setAlignment(HorizontalAlignment.values()[Integer.valueOf(value)]);
                    break;
                case StyleName.TEXT_VERTICAL:
                    style.setVerticalAlignment(VerticalAlignment.values()[Integer.valueOf(value)]);
                    break;
                case StyleName.CELL_BORDER: {

                    // Border.build turns the text into per-side lines, and setBorder applies only
                    // the sides that are present.
                    Border border = Border.build(value);

                    setBorder(style, border);

                }

            }

        }

        // The font is attached after the loop so that it carries every font setting. Each style
        // gets its own new font even when the font settings repeat.
        style.setFont(font);
        style.setWrapText(true);
        return style;
    }


    private XSSFCellStyle createStyle(String key) {


        XSSFCellStyle style = workbook.getXSSFWorkbook().createCellStyle();
        // 样式
        XSSFFont font = workbook.getXSSFWorkbook().createFont();

        // Position i of the split must hold the value for KEY_ORDER[i], so the key needs one
        // dash-separated part per name and no dash inside a value.
        String[] param = key.split("-");

        for (int i = 0; i < StyleName.KEY_ORDER.length; i++) {

            String styleName = StyleName.KEY_ORDER[i];

            String value = param[i];

            // The text null is how build(Map) writes an absent value, so it is skipped just like a
            // blank value.
            if (StringUtils.isBlank(value) || "null".equals(value)) {
                continue;
            }


            switch (styleName) {

                case StyleName.FONT_FAMILY:
                    font.setFontName(value);
                    break;
                case StyleName.FONT_SIZE:
                    double fontHeight = ParseUtils.pxParsePound(Double.valueOf(value));
                    font.setFontHeight(fontHeight);
                    break;
                case StyleName.FONT_BOLD:
                    font.setBold(Boolean.valueOf(value));
                    break;
                case StyleName.FONT_COLOR: {
                    XSSFColor color = new XSSFColor(ParseUtils.parseColor(value));
                    font.setColor(color);
                }
                break;
                case StyleName.BACKGROUND_COLOR: {

                    XSSFColor backColor = new XSSFColor(ParseUtils.parseColor(value));

                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                    style.setFillForegroundColor(backColor);
                }
                break;
                case StyleName.TEXT_HORIZONTAL:
                    style.setAlignment(HorizontalAlignment.values()[Integer.valueOf(value)]);
                    break;
                case StyleName.TEXT_VERTICAL:
                    style.setVerticalAlignment(VerticalAlignment.values()[Integer.valueOf(value)]);
                    break;
                case StyleName.CELL_BORDER: {

                    Border border = Border.build(value);

                    setBorder(style, border);

                }

            }

        }

        style.setFont(font);
        style.setWrapText(true);
        return style;
    }


    /**
     * Each side is set only when its BorderLine is not null. getStyle is an ordinal into
     * BorderStyle.values(), and getColor is read by java.awt.Color as a packed RGB int, so
     * 0xFF0000 gives red.
     */
    private void setBorder(XSSFCellStyle style,Border border){

        BorderLine top = border.getTopBorder();

        if (null != top) {

            style.setBorderTop(BorderStyle.values()[top.getStyle()]);

            style.setTopBorderColor(new XSSFColor(new Color(top.getColor())));

        }

        BorderLine bottom = border.getBottomBorder();

        if (null != bottom) {

            style.setBorderBottom(BorderStyle.values()[bottom.getStyle()]);

            style.setBottomBorderColor(new XSSFColor(new Color(bottom.getColor())));

        }

        BorderLine left = border.getLeftBorder();

        if (null != left) {

            style.setBorderLeft(BorderStyle.values()[left.getStyle()]);

            style.setLeftBorderColor(new XSSFColor(new Color(left.getColor())));

        }

        BorderLine right = border.getRightBorder();

        if (null != right) {

            style.setBorderRight(BorderStyle.values()[right.getStyle()]);



            style.setRightBorderColor(new XSSFColor(new Color(right.getColor())));

        }



    }
}
