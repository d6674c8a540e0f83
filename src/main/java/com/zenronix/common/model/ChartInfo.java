/*
 * Holds the settings of one chart on a sheet: the range where it is placed, the ranges of its
 * series and of a second series list, a classify range, and type and title strings. Plain getters
 * and setters give access, and the two boolean flags use get-prefixed getters.
 */
package com.zenronix.common.model;

import java.util.List;

public class ChartInfo {

    private RectCell location;
    /**
     * Each series is given as a cell range, like the location.
     */
    private List<RectCell> series;
    private List<RectCell> secondSeries;
    private RectCell classify;
    private String type;
    private String title;
    /**
     * Both flags start false, so legend and labels stay off unless a caller sets them.
     */
    private boolean showLegend = false;
    private boolean showLabel = false;

    public RectCell getLocation() {
        return location;
    }

    public void setLocation(RectCell location) {
        this.location = location;
    }

    public List<RectCell> getSeries() {
        return series;
    }

    public void setSeries(List<RectCell> series) {
        this.series = series;
    }

    public List<RectCell> getSecondSeries() {
        return secondSeries;
    }

    public void setSecondSeries(List<RectCell> secondSeries) {
        this.secondSeries = secondSeries;
    }

    public RectCell getClassify() {
        return classify;
    }

    public void setClassify(RectCell classify) {
        this.classify = classify;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean getShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

}
