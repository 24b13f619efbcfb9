/*
 * Draws a progress ring and its percentage centred in the largest square that fits the view. The
 * drawing is recomputed from the current size in every onDraw. The stroke is a tenth of the square
 * and the text a fifth. setProgress stores the value and invalidates the view, so each animator
 * step redraws it.
 */
package com.file.manager.app.android.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.file.manager.app.android.R;

/**
 * A ring filled clockwise from 12 o'clock to its progress (0 to 100), with the percent in the
 * middle. setProgress/getProgress let an ObjectAnimator drive "progress".
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int finishedColor;
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedColor = ContextCompat.getColor(context, R.color.accent_color);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(finishedColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200 x 100 view: size 100 and stroke 10. left is (200-100)/2+5 = 55 and top is 0+5
        // = 5, giving an oval from 55,5 to 145,95. The half-stroke inset keeps the stroke inside
        // the square.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setStrokeWidth(stroke);

        ringPaint.setColor(Color.LTGRAY);
        // A full grey circle is drawn first as the unfilled track, and the coloured arc is drawn
        // over it.
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(finishedColor);
        // Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock; progress 25 sweeps
        // 360*25/100 = 90 degrees.
        canvas.drawArc(oval, 270, 360f * progress / 100, false, ringPaint);

        textPaint.setTextSize(size / 5);
        // ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
        // middle on the ring's centre.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}
