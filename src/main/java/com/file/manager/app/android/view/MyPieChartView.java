/*
 * Draws a circular progress ring: a white disc, gray inner and outer outlines, a colored arc
 * sweeping clockwise from the top, and the percentage as centered text. setChartData stores the
 * fraction and calls invalidate, so onDraw repaints with the new value. The paints are created
 * only by the two-argument constructor, so drawing needs a view inflated from XML.
 */
package com.file.manager.app.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyPieChartView extends View {

    private Paint paint;
    private Paint textPaint;
    private Context context;
    private float percentage;

    public MyPieChartView(Context context) {
        super(context);
    }

    public MyPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);


        textPaint = new Paint();
        //设置字体
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(36); //像素单位
        textPaint.setStyle(Paint.Style.FILL); //样式为填充型
        textPaint.setTextAlign(Paint.Align.CENTER); //显示在中间的位置
    }

    public MyPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry comes from the width alone, so the view is laid out as a square. For example,
        // width 400 gives center 200, inner ring radius wh = 180 and outer radius 198.
        int center = getWidth() / 2;
        int wh = center - 2 * 10;

        //画白圆
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, 255, 255, 255);
        canvas.drawCircle(center, center, wh + 20 - 2, paint);

        //画灰圆圈
        paint.setARGB(255, 192, 192, 192);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(center, center, wh, paint);

        //画外圆圈
        paint.setStrokeWidth(1);
        canvas.drawCircle(center, center, wh + 20 - 2, paint);

        //画饼状图

        //圆弧的外接矩形
        float left = center - (wh + 20 / 2);
        float right = center + (wh + 20 / 2);
        RectF oval = new RectF(left, left, right, right);

        //set color
        paint.setARGB(255, 245, 26, 98);
        paint.setStrokeWidth(20 - 2);

        // A start angle of 270 degrees is twelve o'clock. A percentage of 0.25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(oval, 270, 360 * percentage, false, paint);


        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics(); //获取Paint的类中的属性
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // top is negative and bottom is positive, so subtracting half their sum from the center
        // puts the vertical middle of the glyphs on the circle's center.
        int baseLineY = (int) (oval.centerY() - top / 2 - bottom / 2); //基线中间点的y轴计算公式
        //绘制文本

        canvas.drawText((float) Math.round(percentage * 100) + "%", oval.centerX(), baseLineY, textPaint);

        super.onDraw(canvas);

    }

    /**
     * Expects a fraction from 0 to 1, as onDraw multiplies it by 360 and by 100.
     */
    public void setChartData(float f) {

        percentage = f;
        invalidate();
    }
}
