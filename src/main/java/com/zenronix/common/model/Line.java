/*
 * Segment from (startx, starty) to (endx, endy); Lombok generates accessors.
 */
package com.zenronix.common.model;

import lombok.Data;

/**
 * 一条线段，坐标单位为磅 (points)，相对区域左上角
 **/
@Data
public class Line {
    private int startx;
    private int starty;
    private int endx;
    private int endy;
}
