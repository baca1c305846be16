/*
 * Turns a material text field into a tap target. Taps on its label view, when there is one, and
 * the ACTION_UP of a touch on its inner input view are both sent on to performClick on the whole
 * field. Any selection change hides the soft keyboard. Subclasses get this wiring through the
 * constructor.
 */
package com.brasato.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renlavel.App;
import com.rey.material.widget.EditText;

public class ClickableEditText extends EditText {
	private static String TAG = "ClickableEditText";

	public ClickableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClickHandling();
	}

	private void setupClickHandling() {
		setClickable(true);
		setFocusable(true);
		// The label view exists only when the field shows a label.
		View labelView = mLabelView;
		if (labelView != null) {
		labelView.setClickable(true);
		labelView.setFocusable(true);
		labelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performClick();
			}
		});
		}
		mInputView.setFocusable(true);
		mInputView.setClickable(true);
		// Only ACTION_UP is turned into a click and consumed; every other action returns false, so
		// the input view still handles down and move events itself.
		mInputView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (App.debugLogging) {
						Log.d(TAG, "touched input view:Action UP");
					}
					performClick();
					return true;
				}
				return false;
			}
		});
		
	}
	@Override
	protected void onSelectionChanged(int l, int t) {
		super.onSelectionChanged(l, t);
		// Runs on every cursor or selection change, so the keyboard is hidden again each time the
		// caret moves, with no hide flags.
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
