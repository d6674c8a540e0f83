/*
 * Describes a cell's four border sides and converts them to and from text. toString writes top,
 * bottom, left and right in that order, separated by ";", and writes "null" for any side that is
 * not set. build splits such text back into the four sides through BorderLine.build.
 */
package com.zenronix.common.model;

/**
 * 边框
 **/
public class Border {
    private BorderLine topBorder;
    private BorderLine bottomBorder;
    private BorderLine leftBorder;
    private BorderLine rightBorder;

    public BorderLine getTopBorder() {
        return topBorder;
    }

    public void setTopBorder(BorderLine topBorder) {
        this.topBorder = topBorder;
    }

    public BorderLine getBottomBorder() {
        return bottomBorder;
    }

    public void setBottomBorder(BorderLine bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    public BorderLine getLeftBorder() {
        return leftBorder;
    }

    public void setLeftBorder(BorderLine leftBorder) {
        this.leftBorder = leftBorder;
    }

    public BorderLine getRightBorder() {
        return rightBorder;
    }

    public void setRightBorder(BorderLine rightBorder) {
        this.rightBorder = rightBorder;
    }

    @Override
    public String toString() {
        // With only the top side set, the result is "<top>;null;null;null"; build relies on this
        // fixed order to put each part back on the right side.
        StringBuilder str = new StringBuilder();
        if (null != topBorder) {
            str.append(topBorder.toString());
        } else {
            str.append("null");
        }
        str.append(";");

        if (null != bottomBorder) {
            str.append(bottomBorder.toString());
        } else {
            str.append("null");
        }
        str.append(";");

        if (null != leftBorder) {
            str.append(leftBorder.toString());
        } else {
            str.append("null");
        }
        str.append(";");

        if (null != rightBorder) {
            str.append(rightBorder.toString());
        } else {
            str.append("null");
        }
        return str.toString();
    }

    public static Border build(String str) {
        if ("null".equals(str)) {
            return null;
        }
        // The text needs at least four parts in top, bottom, left, right order; the exact text
        // "null" returns no Border at all instead of being split.
        String[] tmp = str.split(";");
        Border border = new Border();
        border.setTopBorder(BorderLine.build(tmp[0]));
        border.setBottomBorder(BorderLine.build(tmp[1]));
        border.setLeftBorder(BorderLine.build(tmp[2]));
        border.setRightBorder(BorderLine.build(tmp[3]));
        return border;
    }
}
