/*
 * Holds an inclusive rectangle of zero-based cell coordinates and locates a cell inside it.
 */
package com.zenronix.common.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 矩形单元格区域（行列均从0开始）
 * equals/hashCode 保持 Object 的实现：StyleData 以区域对象为键，按添加顺序保存
 **/
@Getter
@Setter
public class RectCell {
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;

    public RectCell(int firstRow, int firstCol, int lastRow, int lastCol) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    /**
     * 判断单元格是否在区域内
     *
     * @return 区域外为 -1，区域内为该单元格在区域中按行排列的序号
     */
    public int contains(int row, int col) {
        if (row < firstRow || row > lastRow || col < firstCol || col > lastCol) {
            return -1;
        }
        // Gives the row-major position, using the region width as the stride. With rows 2–3 and
        // columns 1–3 the width is 3, so cell (3, 2) gives (3-2)*3 + (2-1) = 4.
        return (row - firstRow) * (lastCol - firstCol + 1) + (col - firstCol);
    }
}
