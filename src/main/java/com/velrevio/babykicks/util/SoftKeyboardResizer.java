/*
 * Resizes an activity's content view while the soft keyboard is shown. attach builds a new
 * instance and replaces the static one. attachListener must then run once the layout is set,
 * because it takes the first child of android.R.id.content, registers a global layout listener and
 * caches that view's layout parameters. Each layout pass calls adjustForKeyboard, which compares
 * the visible window height with the root view height.
 */
package com.velrevio.babykicks.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

	private static SoftKeyboardResizer instance;

	private Activity activity;

	private View contentView;

	/**
	 * Pixels added to the visible height while the keyboard is open.
	 */
	private int keyboardOffset;

	/**
	 * Starts at 0, so the first layout pass always adjusts; later passes act only when the visible
	 * height changes.
	 */
	private int lastVisibleHeight;

	private FrameLayout.LayoutParams layoutParams;

	public SoftKeyboardResizer(Activity activity, int keyboardOffset) {
		this.activity = activity;
		this.keyboardOffset = keyboardOffset;
	}

	private int computeVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	public static SoftKeyboardResizer attach(Activity activity, int keyboardOffset) {
		instance = new SoftKeyboardResizer(activity, keyboardOffset);
		return instance;
	}

	private void adjustForKeyboard() {
		int visibleHeight = computeVisibleHeight();
		if (visibleHeight != lastVisibleHeight) {
			int rootViewHeight = contentView.getRootView().getHeight();
			int keyboardHeight = rootViewHeight - visibleHeight;
			// The keyboard counts as open when more than a quarter of the root is hidden. For
			// example, with a 2000 px root and 1200 px visible, 800 > 500, so the height becomes
			// 1200 plus keyboardOffset.
			if (keyboardHeight > (rootViewHeight / 4)) {
				// keyboard is opened
				layoutParams.height = rootViewHeight - keyboardHeight + keyboardOffset;
			} else {
				// keyboard is closed
				layoutParams.height = rootViewHeight;
			}

			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	public void attachListener() {
		FrameLayout content = activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		ViewTreeObserver observer = contentView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adjustForKeyboard();
			}
		});
		layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

}
