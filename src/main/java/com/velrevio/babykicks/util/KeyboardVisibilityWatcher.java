/*
 * Derives keyboard visibility from every global layout pass of the activity's decor view,
 * comparing the visible frame with the view's height, and reports only changes, keeping the last
 * known state in keyboardShown.
 */
package com.velrevio.babykicks.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes in the activity's window: the
 * keyboard counts as shown while it covers more than a quarter of the window.
 */
public class KeyboardVisibilityWatcher {
    private KeyboardListener listener;
    private boolean keyboardShown;

    public KeyboardVisibilityWatcher(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // The visible frame ends where the keyboard starts, so the gap below it is taken
                // as the keyboard's height, e.g. 2000 - 1300 = 700 px on a 2000 px tall decor
                // view.
                int keyboardHeight = root.getHeight() - visible.bottom;
                // In that example 700 > 2000 / 4 = 500, so the keyboard counts as shown.
                boolean shown = keyboardHeight > root.getHeight() / 4;
                // Layout passes repeat often; comparing with the last state reports each open or
                // close once. The state is updated even with no listener, so a listener set later
                // hears only of the next change.
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (listener != null) {
                        if (shown) {
                            listener.onKeyboardShown(keyboardHeight);
                        } else {
                            listener.onKeyboardHidden(keyboardHeight);
                        }
                    }
                }
            }
        });
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyBoardHeight);

        void onKeyboardHidden(int keyBoardHeight);
    }
}
