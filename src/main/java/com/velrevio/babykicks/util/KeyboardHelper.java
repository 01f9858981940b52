/*
 * Hides the soft keyboard for the window holding the given EditText, by passing that view's window
 * token to the system InputMethodManager.
 */
package com.velrevio.babykicks.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

	public static void hideKeyboard(EditText editText, Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
