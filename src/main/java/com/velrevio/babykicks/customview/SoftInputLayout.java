/*
 * Keeps only the bottom system window inset, which carries the soft keyboard's height. Both inset
 * paths are handled: fitSystemWindows zeroes the other three sides of the Rect, and
 * onApplyWindowInsets passes on insets holding only the bottom value. Below KitKat, both pass the
 * insets through unchanged.
 */
package com.velrevio.babykicks.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * Drops the left, top and right system window insets and keeps only
 * the bottom one, so the layout still makes room for the soft keyboard.
 */
public class SoftInputLayout extends LinearLayout {

    public SoftInputLayout(Context context) {
        super(context);
    }

    public SoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // The Rect is edited in place before the superclass applies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // replaceSystemWindowInsets returns a new WindowInsets; the one passed in is left as it
        // is.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()))
                : insets;
    }

}
