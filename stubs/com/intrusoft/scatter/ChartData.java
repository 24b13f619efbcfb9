/*
 * Stand-in for com.intrusoft.scatter.ChartData of the Scatter pie chart library, which no registry
 * here serves: one slice of a PieChart, its share in percent and its colour.
 */
package com.intrusoft.scatter;

public class ChartData {
    final float percent;
    final int color;

    public ChartData(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
