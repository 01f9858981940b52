/*
 * Builds a four-row numeric keypad in code and forwards its taps to one listener. The constructor
 * fills each row with three equal-width keys 56 dp tall, putting an ImageView delete key in the
 * twelfth slot and an empty, unclickable text key in the tenth so that 0 sits in the middle;
 * onClick then tells the delete key from the digits by object identity.
 */
package com.velrevio.babykicks.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrevio.babykicks.R;

/**
 * The passcode keypad: rows 1 2 3, 4 5 6, 7 8 9 and a last row with 0 and the delete key. A digit
 * key hands its digit to the listener as a one-character String; the delete key calls
 * onNumberDelete.
 */
public class NumberKeyboardView extends LinearLayout implements View.OnClickListener {

    public interface OnNumberClickListener {
        void onNumberReturn(String number);

        void onNumberDelete();
    }

    private OnNumberClickListener listener;
    private View deleteKey;

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Twelve slots read row by row; the empty string at index 9 is the blank spot left of 0,
        // and the one at index 11 only holds the delete key's place, since an image is built there
        // instead.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
        // 56 dp converted to pixels, e.g. 168 px at density 3.
        int keyHeight = (int) (56 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                int i = row * 3 + col;
                View key;
                if (i == keys.length - 1) {
                    ImageView deleteView = new ImageView(context);
                    deleteView.setImageResource(android.R.drawable.ic_input_delete);
                    // The platform icon is white: grey it like the digits on the white keypad.
                    deleteView.setColorFilter(getResources().getColor(R.color.homenodatacolor, null));
                    deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    deleteKey = deleteView;
                    key = deleteView;
                } else {
                    TextView digitView = new TextView(context);
                    digitView.setText(keys[i]);
                    digitView.setTextSize(24);
                    digitView.setGravity(Gravity.CENTER);
                    key = digitView;
                }
                // The blank slot gets no listener, so a tap on it does nothing; the delete key's
                // own entry is empty too, which is why it is let through by identity.
                if (key == deleteKey || keys[i].length() > 0) {
                    key.setOnClickListener(this);
                }
                // Width 0 with weight 1 splits each row's width evenly among its three keys.
                line.addView(key, new LayoutParams(0, keyHeight, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnNumberClickListener(OnNumberClickListener onNumberClickListener) {
        listener = onNumberClickListener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Every other clickable key is a TextView holding one digit, so the cast below holds.
        if (v == deleteKey) {
            listener.onNumberDelete();
        } else {
            listener.onNumberReturn(((TextView) v).getText().toString());
        }
    }
}
