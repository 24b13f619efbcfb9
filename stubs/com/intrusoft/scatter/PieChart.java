/*
 * Stand-in for com.intrusoft.scatter.PieChart of the Scatter pie chart library, which no registry
 * here serves: a ring of coloured slices, each as wide as its percent of the circle, drawn
 * clockwise from 12 o'clock, with a text in the centre.
 */
package com.intrusoft.scatter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<ChartData> chartData = new ArrayList<>();
    private String aboutChart = "";
    /** Each slice's colour and sweep in degrees, as of the last partitionWithPercent(). */
    private int[] colors = new int[0];
    private float[] sweeps = new float[0];

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartData(List<ChartData> chartData) {
        this.chartData = chartData;
    }

    /** The text drawn in the centre of the ring. */
    public void setAboutChart(String aboutChart) {
        this.aboutChart = aboutChart;
    }

    /** Lays the given slices out by their percents and draws the chart again. */
    public void partitionWithPercent() {
        colors = new int[chartData.size()];
        sweeps = new float[chartData.size()];
        for (int i = 0; i < sweeps.length; i++) {
            colors[i] = chartData.get(i).color;
            sweeps[i] = 360f * chartData.get(i).percent / 100;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 6;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        slicePaint.setStrokeWidth(stroke);

        float start = 270;
        for (int i = 0; i < sweeps.length; i++) {
            slicePaint.setColor(colors[i]);
            canvas.drawArc(oval, start, sweeps[i], false, slicePaint);
            start += sweeps[i];
        }

        textPaint.setTextSize(size / 8);
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(aboutChart, oval.centerX(), baseline, textPaint);
    }
}
