// Stand-in for com.weigan.loopview.LoopView (LoopView library): a wheel that draws its items with
// the selected one centred between two lines. A vertical drag turns it; when the finger lifts it
// settles on the nearest item and tells the listener that index. Without setNotLoop() it wraps
// round from the last item to the first.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int selectedItem;
    private OnItemSelectedListener listener;
    private float lastY;
    private float dragOffset;
    private boolean dragging;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setTextSize(16);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        if (selectedItem >= this.items.size()) {
            selectedItem = 0;
        }
        requestLayout();
        invalidate();
    }

    /** The size is in dp. */
    public void setTextSize(float size) {
        if (size > 0) {
            textPaint.setTextSize(size * getResources().getDisplayMetrics().density);
            requestLayout();
            invalidate();
        }
    }

    public void setNotLoop() {
        loop = false;
        invalidate();
    }

    /** Selects the item at index without telling the listener; ignored outside the items. */
    public void setInitPosition(int index) {
        if (index >= 0 && index < items.size()) {
            selectedItem = index;
            dragOffset = 0;
            invalidate();
        }
    }

    /** Selects the item at index without telling the listener; ignored outside the items. */
    public void setCurrentPosition(int index) {
        setInitPosition(index);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        int width = (int) (widest + itemHeight()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        // The item at the centre sits at this (fractional) index while a drag is under way.
        float centre = selectedItem + dragOffset / itemHeight;
        int first = (int) Math.floor(centre) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = loop ? Math.floorMod(i, items.size()) : i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + (i - centre) * itemHeight;
            boolean selected = Math.abs(i - centre) < 0.5f;
            textPaint.setColor(selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(index), centerX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    /**
     * The wheel turns only as far as the finger drags it. No fling carries it on after the finger
     * lifts, unlike the library, whose wheel keeps turning with the swipe's speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += lastY - event.getY();
                lastY = event.getY();
                if (!loop) {
                    float itemHeight = itemHeight();
                    dragOffset = Math.max(-selectedItem * itemHeight,
                            Math.min((items.size() - 1 - selectedItem) * itemHeight, dragOffset));
                }
                dragging |= Math.abs(dragOffset) > touchSlop;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never passed the touch slop leaves the selection as it was. The
                // library instead turns the wheel to the item that was tapped.
                if (dragging) {
                    settle();
                }
                dragOffset = 0;
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * The wheel jumps straight to the settled item and redraws there, where the library scrolls
     * smoothly onto it before telling the listener.
     */
    private void settle() {
        int index = selectedItem + Math.round(dragOffset / itemHeight());
        selectedItem = loop ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(items.size() - 1, index));
        final int settled = selectedItem;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onItemSelected(settled);
                }
            });
        }
    }
}
