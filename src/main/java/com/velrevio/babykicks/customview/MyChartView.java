/*
 * Draws a sideways-scrolling, two-part bar chart of kick logs. The upper half, above a middle
 * line, shows each log's kick count growing upward; the lower half shows its duration growing up
 * from the bottom baseline, with a date and a time under each slot. setData must run first: it
 * builds the per-bar count and duration lists, their maxima and the date formatters. Each onDraw
 * then sizes seven slots across the width, calls setYnum to round both axis maxima and the
 * duration scale, draws bars and labels, and recomputes the scroll limit. onTouchEvent moves
 * offsetX on drags and toggles a tap marker, which drawBarLine draws and reports through
 * OnChartClickListener.
 */
package com.velrevio.babykicks.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.util.AppUtils;
import com.velrevio.babykicks.util.DateFormatter;
import com.velrevio.babykicks.util.TimeFormatUtil;
import com.velrevio.babykicks.util.TimeUtils;
import com.velrevio.babykicks.entity.ZLogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Custom MyChartView
 */
public class MyChartView extends View {
    Context myContext;
    private Paint textpaint;
    private Paint mpaint;

    private Paint linepaint;
    private VelocityTracker mVelocityTracker;
    private Scroller scroller;

    /**
     * array,store data
     */
    List<Integer> yDataList;

    /**
     * Duration of each shown log in seconds, filled by setData in the same order as yDataList.
     */
    List<Double> yBottomList;
    /**
     * Holds every log passed to setData, not cut to barNum; drawing reads only its first barNum
     * entries.
     */
    List<ZLogs> zDataList;
    /**
     * Axis titles drawn at the top of each half; setYnum rebuilds them on every draw, so the
     * duration unit follows bmax.
     */
    String topText, bottomText;

    /**
     * drawing thickness
     */
    int xWidth;
    /**
     * leftChart margin
     */
    int ymarginLeft;
    /**
     * bottomChart margin
     */
    int xmarginBottom;
    /**
     * topChart margin
     */
    int ymarginTop;
    int mystart;
    /**
     * firstBarColor fills the kick-count bars in the upper half, secondBarColor the duration bars
     * in the lower half.
     */
    int firstBarColor, secondBarColor;
    int textColor;
    /**
     * Maximum horizontal scroll offset
     */
    int maxOffsetX;
    /**
     * bar number,information number,Coordinatey max
     */
    int barNum, yNumSize, yMax;

    /**
     * Font size
     */
    int textsize;

    /**
     * The line color
     */
    int lineColor;
    /**
     * Adjacent bar spacing
     */
    int mRectSize;
    /**
     * bar position 向左偏移量，增大标量
     */
    int offsetX = 0;

    /**
     * bar width and the gap after it
     */
    int lineWidth, lineSpace;

    /**
     * isclick flips on every tap, so taps take turns showing and hiding the marker; isShow lets
     * drawBarLine report a tap to the listener once, and is cleared until the next tap.
     */
    boolean istouch, isclick;
    boolean isShow = true;

    /**
     * clicky is the Y of the last ACTION_DOWN and must be above zero for a marker to be drawn;
     * lasty keeps it from the last tap, so later drags still end with a redraw.
     */
    float clicky, lasty;
    /**
     * After a tap, the X that drawBarLine hit-tests; during a drag, the previous move position, so
     * each ACTION_MOVE adds only the distance since the last one.
     */
    float firstx;
    /**
     * X coordinate of the last ACTION_DOWN
     */
    float lastx;
    List<Integer> clickyList;
    private OnChartClickListener listener;
    /**
     * Share of the lower half that the longest duration reaches once bottomMax is rounded; 1 means
     * it fills the half.
     */
    double broportionLine;
    /**
     * max is the largest kick count and bottomMax the duration axis maximum in the chosen unit;
     * setYnum raises both to a multiple of six, with a floor of six.
     */
    int max, bottomMax;
    /**
     * Largest duration in seconds, set by setData.
     */
    double bmax;
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat hourSimpleDateFormat;

    public void setOnChartClickListener(OnChartClickListener listener) {
        this.listener = listener;
    }

    public MyChartView(Context context) {
        this(context, null);
    }

    public MyChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the bar and text colours from R.styleable.MyChartView. The TypedArray is recycled
     * once the colours are read.
     */
    public MyChartView(Context myContext, AttributeSet attrs, int defStyleAttr) {
        super(myContext, attrs, defStyleAttr);
        this.myContext = myContext;
        scroller = new Scroller(myContext);
        TypedArray attributes = myContext.obtainStyledAttributes(attrs,
                R.styleable.MyChartView);
        firstBarColor = attributes.getColor(
                R.styleable.MyChartView_firstBarColor,
                myContext.getResources().getColor(R.color.colorAccent));
        secondBarColor = attributes.getColor(
                R.styleable.MyChartView_secondBarColor,
                myContext.getResources().getColor(R.color.colorPrimary));

        textColor = attributes.getColor(
                R.styleable.MyChartView_textColor,
                myContext.getResources().getColor(R.color.colorPrimary));
        attributes.recycle();
        lineColor = myContext.getResources().getColor(R.color.foreground);
        // Fourteen label rows, seven per half, give six intervals per half; setYnum and both
        // drawing methods divide by yNumSize / 2 - 1 for this.
        yNumSize = 14;

        // Must follow the lineColor assignment, since initPaint copies lineColor into linepaint.
        initPaint();
        clickyList = new ArrayList<>();
    }

    /**
     * Draws one slot per bar. i counts from 1, so slot i starts at i * mRectSize - offsetX.
     */
    private void drawBarLine(Canvas canvas) {
        /**
         * coordinatey every point interval
         */
        int yunit = ((getHeight() - xmarginBottom) / yNumSize);
        /**
         * The drawing starts vertically
         */
        int start = ((yNumSize / 2 + 1) * yunit);
        textpaint.setTextSize(30);
        for (int i = 1; i < barNum + 1; i++) {

            Rect rect = new Rect();
            // Bar height is the share of bmax, times broportionLine, times six of the fourteen
            // rows. With bmax 1000 s the axis reads 18 min and broportionLine is about 0.93, so
            // the longest bar reaches about 16.7 of 18.
            double barHeight = yBottomList.get(i - 1) / bmax * broportionLine * ((getHeight() - xmarginBottom) * (yNumSize / 2 - 1) / yNumSize);
            // Both edges are clamped to ymarginLeft, so bars scrolled past the axis shrink and
            // then collapse to zero width instead of covering the labels.
            rect.left = mRectSize * i - offsetX >= ymarginLeft ? i * mRectSize - offsetX : ymarginLeft;
            rect.right = i * mRectSize - offsetX + lineWidth >= ymarginLeft ?
                    mRectSize * i - offsetX + lineWidth : ymarginLeft;

            rect.bottom = getHeight() - xmarginBottom;
            rect.top = (int) (getHeight() - xmarginBottom - barHeight) > start ? (int) (getHeight() - xmarginBottom - barHeight) : start;

            mpaint.setColor(secondBarColor);
            canvas.drawRect(rect, mpaint);
            textpaint.setTextSize(25);

            // ZSTARTTIME counts seconds from TimeUtils.getReferenceMillis(); it is turned into
            // milliseconds, and the formatter takes the Double as a millisecond Number. Date and
            // time sit 30 and 60 px under the baseline, inside xmarginBottom.
            canvas.drawText(simpleDateFormat.format(zDataList.get(i - 1).getZSTARTTIME() * 1000.0 +
                            TimeUtils.getReferenceMillis()), mRectSize * i - offsetX,
                    rect.bottom + 30, textpaint);

            canvas.drawText(hourSimpleDateFormat.format(zDataList.get(i - 1).getZSTARTTIME() * 1000.0 +
                            TimeUtils.getReferenceMillis()), mRectSize * i - offsetX,
                    rect.bottom + 60, textpaint);

            //draw one bar
            textpaint.setTextSize(30);

            // Reuses rect's x edges for the count bar, which grows up from just above the middle
            // line; its height is ZCOUNT / max of six rows, and its top is held at least one row
            // below the view top.
            rect.bottom = (getHeight() - xmarginBottom) / 2 - xWidth / 2;
            double countHeight = (double) zDataList.get(i - 1).getZCOUNT() / max *
                    ((getHeight() - xmarginBottom) * (yNumSize / 2 - 1) / yNumSize);
            rect.top = (int) ((getHeight() - xmarginBottom) / 2 - countHeight) > yunit ?
                    (int) ((getHeight() - xmarginBottom) / 2 - countHeight) : yunit;

            mpaint.setColor(firstBarColor);
            canvas.drawRect(rect, mpaint);

            //click to show bar window
            if (isclick && isShow && clicky > 0 && firstx > mRectSize * i - offsetX &&
                    firstx < (mRectSize * i - offsetX + lineWidth) && mRectSize * i - offsetX + lineSpace > ymarginLeft) {
                clickyList.clear();
                clickyList.add(i);
                // rect1 is a 3 px marker standing in the gap right after the bar.
                Rect rect1 = new Rect();
                rect1.left = mRectSize * i - offsetX + lineSpace > ymarginLeft ? mRectSize * i - offsetX + lineSpace : ymarginLeft;
                rect1.right = mRectSize * i - offsetX + lineSpace + 3 > ymarginLeft ? mRectSize * i - offsetX + lineSpace + 3 : ymarginLeft;
                // For the listener, the count height is measured against the whole upper half
                // instead of the six rows used for the drawn bar.
                countHeight = (double) zDataList.get(i - 1).getZCOUNT() /
                        max * ((getHeight() - xmarginBottom) / 2);
                rect1.top = (int) ((getHeight() - xmarginBottom) / 2 - countHeight) > yunit ?
                        (int) ((getHeight() - xmarginBottom) / 2 - countHeight) : yunit;
                rect1.bottom = getHeight() - xmarginBottom;
                // Passes the bar number, an X near the gap, and the marker top as a distance from
                // the view bottom; there is no null check, so a listener must be set before bars
                // are tapped.
                listener.onClick(i, (float) (mRectSize * i - offsetX + (lineSpace - textsize * 2) / 2),
                        (float) (getHeight() - rect1.top), 0, isShow);
                // Before drawing, the marker top is moved down to the count bar's top if it would
                // rise above it.
                rect1.top = (int) ((getHeight() - xmarginBottom) / 2 - countHeight) > rect.top ?
                        (int) ((getHeight() - xmarginBottom) / 2 - countHeight) : rect.top;
                canvas.drawRect(rect1, linepaint);
                // Cleared so that later redraws, such as during a drag, do not report the same tap
                // again.
                isShow = false;
            }
        }

    }

    /**
     * draw the coordinate
     *
     * @param canvas
     */
    private void drawYposition(Canvas canvas) {
        textpaint.setColor(textColor);
        for (int i = 0; i < yNumSize; i++) {
            /*bottom*/
            if (i < yNumSize / 2) {

                // Lower half: row 0 at the baseline reads 0, rows 1 to 5 read ceil(bottomMax / 6 *
                // i), and row 6 keeps bottomMax itself.
                String yData = String.valueOf(bottomMax);
                double unit = (bottomMax) / (double) (yNumSize / 2 - 1);
                if (i == 0) {
                    yData = String.valueOf(0);
                } else if (i < yNumSize / 2 - 1) {
                    double value = unit * i;
                    yData = String.valueOf((int) Math.ceil(value));
                }
                // Right-aligns the label so it ends 10 px left of the axis; its baseline is the
                // row line plus textsize.
                float yDataWidth = ymarginLeft - getStringWidth(yData) - 10;
                canvas.drawText(yData, yDataWidth, (getHeight() - xmarginBottom) * (yNumSize - i) / yNumSize + textsize, textpaint);
            }
            /*up*/
            else {
                // Upper half: row 7 on the middle line reads 0, rows 8 to 12 read ceil(max / 6 *
                // (i - 7)), and row 13 reads max; with max 12 that gives 0, 2, 4 up to 12.
                String yData = String.valueOf(max);
                double unit = (max) / (double) (yNumSize / 2 - 1);
                if (i == yNumSize / 2) {
                    yData = String.valueOf(0);
                } else if (i < yNumSize - 1) {
                    double value = unit * (i - yNumSize / 2);
                    yData = String.valueOf((int) Math.ceil(value));
                }
                float yDataWidth = ymarginLeft - getStringWidth(yData) - 10;
                canvas.drawText(yData, yDataWidth, (getHeight() - xmarginBottom) * (yNumSize - i) / yNumSize + textsize, textpaint);
            }
        }
    }

    /**
     * Measures the width of the text as drawn with textpaint
     *
     * @param str
     */
    private int getStringWidth(String str) {
        Rect rect = new Rect();
        textpaint.getTextBounds(str, 0, str.length(), rect);
        int w = rect.width();
        int h = rect.height();
        return w;
    }

    private void initPaint() {

        textsize = 15;
        mpaint = new Paint();
        linepaint = new Paint();
        textpaint = new Paint();
        mpaint.setAntiAlias(true);
        textpaint.setAntiAlias(true);

        xWidth = 1;

        linepaint.setStrokeWidth(1);
        linepaint.setColor(lineColor);

        textpaint.setTextSize(40);
        mpaint.setTextSize(40);
        mystart = 1200;
        ymarginLeft = 80;
        xmarginBottom = 100;
        ymarginTop = 30;
        // onDraw uses this 150 px stroke for its textpaint line at x = 0, which paints a wide
        // strip over the left edge.
        textpaint.setStrokeWidth(150);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mpaint.setStrokeWidth(xWidth);
        // Seven slots fit across the plot width, each two thirds bar and one third gap; a plot 700
        // px wide gives 100 px slots, 66 px bars and 33 px gaps.
        mRectSize = (getWidth() - ymarginLeft) / 7;
        lineWidth = mRectSize * 2 / 3;
        lineSpace = mRectSize * 1 / 3;
        mpaint.setColor(lineColor);
        // Runs every frame before any bar or label, since drawing divides by max, bmax and
        // bottomMax.
        setYnum();

        //vertical bar on the left
        canvas.drawLine(ymarginLeft, getHeight() - xmarginBottom + 3, ymarginLeft, ymarginTop, mpaint);
        // Middle line that splits the plot into the count half above and the duration half below.
        canvas.drawLine(ymarginLeft, (getHeight() - xmarginBottom) / 2, getWidth(), (getHeight() - xmarginBottom) / 2, mpaint);
        //draw bars
        if (zDataList != null && zDataList.size() > 0) {

            drawBarLine(canvas);
        }
        mpaint.setColor(lineColor);
        canvas.drawLine(ymarginLeft, getHeight() - xmarginBottom, getWidth(), getHeight() - xmarginBottom, mpaint);

        // Paints a strip about 75 px wide over the left edge in the background colour, hiding date
        // labels scrolled into the margin, before the Y labels are drawn on top.
        textpaint.setColor(myContext.getResources().getColor(R.color.homebackground));
        canvas.drawLine(0, 0, 0, getHeight(), textpaint);
        drawYposition(canvas);
        mpaint.setColor(textColor);

        canvas.drawText(topText, (float) (ymarginLeft * 1.5), mpaint.getTextSize(), mpaint);
        canvas.drawText(bottomText, (float) (ymarginLeft * 1.5), (getHeight() - xmarginBottom) / 2 + mpaint.getTextSize(), mpaint);


        if (zDataList != null && zDataList.size() > 0) {
            // Scroll limit: with more than seven bars, enough to bring the last bar into the
            // seventh slot (10 bars at 100 px give 400); otherwise half the bars' width. It is set
            // only after a draw, so drags before that are held at 0.
            if (barNum > 7)
            {
                maxOffsetX = mRectSize * (barNum - 6);
            }

            else
                maxOffsetX = mRectSize * barNum / 2;
        }
        // drawBarLine leaves textpaint at size 30, which the Y labels just used; this resets it to
        // 40 for the next frame.
        textpaint.setTextSize(40);
    }

    /**
     * Time format into seconds
     *
     * @param time
     * @return double
     */
    private double timeToSecs(String time) {
        // Reads an "H:M:S" string; "1:02:03" gives 3723.
        String[] split = time.split(":");
        return Integer.valueOf(split[0]) * 60 * 60 + Integer.valueOf(split[1]) * 60 + Integer.valueOf(split[2]);
    }

    /**
     * Computes the axis labels, maxima and bar scale;
     * both halves of the Y-axis are rounded up to a multiple of the tick count
     */
    private void setYnum() {
        broportionLine = 1;
        /**modify the coordinate value*/
        bottomMax = (int) bmax;
        topText = myContext.getString(R.string.Kicks) + " (" + myContext.getString(R.string.times) + ")";
        bottomText = myContext.getString(R.string.Duration) + " (mins)";
        // Over an hour the axis is in whole hours, at least 6; under 6 hours, broportionLine
        // shrinks the bars to hours / 6, so 2.5 h gives about 0.42.
        if (bottomMax > 3600) {
            bottomText = myContext.getString(R.string.Duration) + " (hrs)";
            bottomMax = bottomMax / 3600;

            if (bottomMax < 6) {
                bottomMax = 6;
                broportionLine = (bmax / 3600) / 6;
            }
        } else if (bottomMax > 360) {
            // Over six minutes, the whole-minute count is already at least 6.
            bottomMax = bottomMax / 60;

        } else if (bottomMax > 60) {
            // One to six minutes: the axis is fixed at 6 min and the scale is minutes / 6, which
            // is bmax / 360.
            bottomMax = bottomMax / 60;
            if (bottomMax < 6) {
                bottomMax = 6;
                broportionLine = (bmax) / 360;
            }
        } else {
            // Up to a minute the axis stays in seconds, with at least 6.
            if (bottomMax < 6) {
                bottomMax = 6;
                broportionLine = (bmax) / 6;
            }

            bottomText = myContext.getString(R.string.Duration) + " (secs)";

        }
        // Rounds the axis up to a multiple of six so every tick is a whole number, and rescales to
        // the true maximum in the same unit: bmax 1000 s gives 16 min, rounded to 18, scale 16.67
        // / 18.
        if (bottomMax % (yNumSize / 2 - 1) != 0) {
            bottomMax = (int) (Math.ceil((double) bottomMax / (double) ((yNumSize / 2 - 1))) * (yNumSize / 2 - 1));
            if (bmax > 60) {
                broportionLine = (bmax / (bmax > 3600 ? 3600 : 60)) / (bottomMax);
            } else {
                broportionLine = (bmax) / (bottomMax);
            }

        }

        // The count axis gets the same floor of six and the same rounding; 8 kicks give 12.
        if (max < 6) {
            max = 6;
        }
        if (max % (yNumSize / 2 - 1) != 0) {
            max = (int) (Math.ceil((double) max / (double) ((yNumSize / 2 - 1))) * (yNumSize / 2 - 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
//	  ACTION_DOWN Remember the position
            case MotionEvent.ACTION_DOWN: {
                // lastx stays fixed for the whole gesture, while firstx follows the moves.
                firstx = event.getX();
                /**
                 * Save the lastx value*/
                lastx = event.getX();
                clicky = event.getY();

                break;
            }
            case MotionEvent.ACTION_UP: {
                // On release, firstx becomes the tap X that drawBarLine hit-tests against.
                firstx = event.getX();
                // Calculate the displacement to determine whether it is a click
                float distanceX = Math.abs(lastx - event.getX());
                // The slide gesture is not triggered when Clicked
                if (distanceX < 20) {
                    // Toggling means a second tap hides the marker again.
                    isclick = !isclick;

                    isShow = true;
                    lasty = clicky;

                    invalidate();
                } else if (lasty != 0) {

                    // Once any tap has happened, a drag also ends with a redraw.
                    invalidate();
                }

                break;

            }

            case MotionEvent.ACTION_MOVE: {
                // Distance since the previous move, not since ACTION_DOWN.
                int deltaX = (int) (firstx - event.getX());

                // Dragging left raises offsetX, which moves bars left. It is kept within
                // 0..maxOffsetX.
                offsetX += deltaX;
                if (offsetX <= 0)
                    offsetX = 0;
                if (offsetX >= maxOffsetX)
                    offsetX = maxOffsetX;
                firstx = event.getX();
                istouch = true;
                invalidate();
                break;
            }
        }
        // Consumes every event so that ACTION_MOVE and ACTION_UP keep arriving.
        return true;
    }

    /**
     * Set data set
     *
     * @param zData 数据
     * @param barCount number of bars to show
     */
    public void setData(List<ZLogs> zData, int barCount) {
        // The formatters are rebuilt on each call, so they follow the current 24-hour setting and
        // app locale.
        simpleDateFormat = DateFormatter.getShortDate(myContext);
        if (TimeFormatUtil.is24HourFormat(myContext)) {
            hourSimpleDateFormat = new SimpleDateFormat("HH:mm", AppUtils.getAppLocale(myContext));
        } else {
            hourSimpleDateFormat = new SimpleDateFormat("hh:mm aa", AppUtils.getAppLocale(myContext));

        }
        zDataList = new ArrayList<>();
        if (zData != null && zData.size() > 0) {
            if (barCount > zData.size()) {
                barCount = zData.size();
            }
            this.barNum = barCount;
            yDataList = new ArrayList<>();
            for (int k = 0; k < barCount; k++) {
                yDataList.add(zData.get(k).getZCOUNT());
            }
            yBottomList = new ArrayList<>();
            for (int k = 0; k < barCount; k++) {
                // A non-"Active" attribute holds the duration as "H:M:S"; for an active log the
                // duration is ZDURATION minus ZSTARTTIME.
                if (!zData.get(k).getZATTRIBUTE().equals("Active")) {
                    yBottomList.add(timeToSecs(zData.get(k).getZATTRIBUTE()));
                } else {
                    yBottomList.add(zData.get(k).getZDURATION() - zData.get(k).getZSTARTTIME());

                }
            }
            zDataList = zData;
            if (barCount != 0) {
                // Maxima from which setYnum scales both axes.
                this.max = Collections.max(yDataList);
                this.yMax = Collections.max(yDataList);
                bmax = Collections.max(yBottomList);
            }

        }
    }

    /**
     * Sets the scroll directly, with no clamping to maxOffsetX and no redraw.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setIsTouch(boolean istouch) {
        this.istouch = istouch;
    }

    /**
     * In this class only onClick is called, from drawBarLine, always with xOffset 0.
     */
    public interface OnChartClickListener {
        void updateWindow(float x, float y);

        void onClick(int position, float x, float y, float xOffset, boolean show);
    }
}
