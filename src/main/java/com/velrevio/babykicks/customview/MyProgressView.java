/*
 * Draws a white dot of radius 15 px that moves clockwise around a circle as progress goes from 0
 * to 1, starting at the top. setProgress stores the value and redraws. onDraw turns progress into
 * an angle and places the dot on a circle whose diameter is 86% of the view width, inset 7% on
 * each side. The paints are built in onMeasure, so they exist before the first draw.
 */
package com.velrevio.babykicks.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressView extends View {

    Paint smallCirclePaint ,smallCircleSolidePaint;
    float progress = 0;

    public MyProgressView(Context context) {
        this(context, null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Settings of line brush,Point brush
     */
    private void setPaint() {

        smallCirclePaint = new Paint();
        smallCirclePaint.setAntiAlias(true);
        smallCirclePaint.setDither(true);
        smallCirclePaint.setStyle(Paint.Style.STROKE);
        smallCirclePaint.setStrokeWidth(5);
        smallCirclePaint.setColor(Color.WHITE);

        smallCircleSolidePaint = new Paint();
        smallCircleSolidePaint.setAntiAlias(true);
        smallCircleSolidePaint.setDither(true);
        smallCircleSolidePaint.setStyle(Paint.Style.FILL);
        smallCircleSolidePaint.setColor(Color.WHITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //calculating angle by progress
        double angle = (progress  * 360);
        // Progress 0.25 gives 90°, which puts the dot at the right middle; Y is also computed from
        // the width, so the circle assumes a square view.
        float radians = (float) Math.abs(angle * Math.PI / 180);
        float orbitX = (float) Math.abs((float) (getWidth() * 0.86 / 2) * Math.sin(radians) + (float) (getWidth() * 0.86 / 2));
        float orbitY = (float) Math.abs((float) (getWidth() * 0.86 / 2) - (float) (getWidth() * 0.86 / 2) * Math.cos(radians));
        float smallCircleCoordinateX = (float) (orbitX + getWidth() * 0.14 / 2);
        float smallCircleCoordinateY = (float) (orbitY + getWidth() * 0.14 / 2);
        canvas.drawCircle(smallCircleCoordinateX, smallCircleCoordinateY, 15, smallCircleSolidePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass, replacing the paints each time.
        setPaint();
    }

    public void setProgress(Float progress) {

        // Read as a fraction of a full turn.
        this.progress = progress;
        invalidate();
    }
}
