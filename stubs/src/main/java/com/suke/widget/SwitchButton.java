// Stand-in for com.suke.widget.SwitchButton (SwitchButton library): a drawn on/off switch. A click
// toggles it, and every change of state, by click or by setChecked, tells the listener.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    /**
     * Only View reads attrs here; the library's own switch attributes, such as its starting
     * checked state and colours, are ignored.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The state changes at once and the knob jumps across, with no animated slide as in the
     * library.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (58 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(81, 211, 103) : Color.rgb(221, 221, 221));
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = checked ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
