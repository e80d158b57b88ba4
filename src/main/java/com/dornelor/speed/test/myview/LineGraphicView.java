/*
 * Plots a series of values as joined segments across the view's full width, redrawing whenever the
 * data or the line colour changes.
 */
package com.dornelor.speed.test.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its values as one line across its width, scaled so the largest one reaches the top.
 */
public class LineGraphicView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Double> data = new ArrayList<>();

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setData(ArrayList<Double> data) {
        // Keeps the caller's list itself, so later changes to it appear at the next redraw.
        this.data = data;
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double max = 0;
        for (double value : data) {
            max = Math.max(max, value);
        }
        // Fewer than two points give no segment, and a largest value of zero would divide by zero,
        // so nothing is drawn.
        if (data.size() < 2 || max == 0) {
            return;
        }
        // Points sit evenly from x 0 to the full width: five values on 400 px give a step of 100
        // px.
        float stepX = getWidth() / (float) (data.size() - 1);
        float height = getHeight();
        for (int i = 1; i < data.size(); i++) {
            canvas.drawLine((i - 1) * stepX, height - (float) (data.get(i - 1) / max * height),
                    i * stepX, height - (float) (data.get(i) / max * height), paint);
        }
    }
}
