/*
 * Shows a chosen color as a tinted dot drawable, with an optional name, keeps the code in hexColor
 * and reports the name to a ColorListener. setColor is the only path that updates all three. The
 * code "00000000" clears the text and the icon and reports null. Any other code takes its label
 * from COLOR_NAMES. It then gets a leading "#" and goes through Color.parseColor for the tint. The
 * keyboard is hidden on focus gain as well as on the inherited selection changes.
 */
package com.brasato.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.renlavel.R;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;
import app.common.ColorListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class ColorEditText extends ClickableEditText {
	/**
	 * Insertion-ordered map from hex code, without "#", to display name, so iteration follows the
	 * order of the puts.
	 */
	public final static Map COLOR_NAMES= new LinkedHashMap() {
		{
			put("00000000", "None ( No Color )");
			put("ffffff", "White");
			put("cccccc", "Light Gray");
			put("666666", "Gray");
			put("333333", "Black");
			put("99cc99", "Light Green");
			put("669966", "Green");
			put("336633", "Dark Green");
			put("00ccff", "Aqua Blue");
			put("66ccff", "Light Blue");
			put("0099cc", "Blue");
			put("006699", "Dark Blue");
			put("003399", "Darker Blue");
			put("9966cc", "Light Purple");
			put("663399", "Purple");
			put("330066", "Dark Purple");
			put("ff66ff", "Bright Pink");
			put("cc66cc", "Pink");
			put("993399", "Dark Pink");
			put("660066", "Darker Pink");
			put("ff9999", "Lighter Red");
			put("cc6666", "Light Red");
			put("cc3333", "Red");
			put("990000", "Dark Red");
			put("f8ee32", "Yellow");
			put("ffd700", "Dark Yellow");
			put("f8941d", "Light Orange");
			put("ff6600", "Orange");
			put("ffd700", "Gold");
			put("c69c6d", "Light Brown");
			put("8c6239", "Brown");
			put("754c24", "Dark Brown");
			put("603913", "Darker Brown");
		}
	};
	/**
	 * Uses the same key format, but setColor looks names up only in COLOR_NAMES. A code found only
	 * here, such as "00ff00", gets a dot but no name text or listener call.
	 */
	public final static Map BASIC_COLOR_NAMES= new LinkedHashMap() {
		{
			put("00000000", "None ( No Color )");
			put("ffffff", "White");
			put("000000", "Black");
			put("555555", "Gray");
			put("D3D3D3", "Light Gray");
			put("00ff00", "Green");
			put("005e20", "Dark Green");
			put("6dd0f7", "Light Blue");
			put("0000ff", "Blue");
			put("003663", "Dark Blue");
			put("ff9999", "Light Red");
			put("ff0000", "Red");
			put("990000", "Dark Red");
			put("800000", "Maroon");
			put("663300", "Brown");
			put("ffff00", "Yellow");
			put("ffd700", "Gold");
			put("ff6600", "Orange");
			put("ff00ff", "Pink");
			put("662d91", "Purple");
		}
	};
	Context context;
	String hexColor;
	String hintText;
	ColorListener listener;
	/**
	 * When false, a named color still notifies the listener but leaves only a blank space as
	 * visible text.
	 */
	boolean showText = true;

	public ColorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public String getHexColor() {
		return hexColor;
	}

	public ColorListener getListener() {
		return listener;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Only on gaining focus; losing focus leaves the keyboard state alone.
		if (gainFocus) {
			//Hide Keyboard
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void setColor(String colorHex) {
		// The null check only guards the equals call; the "None" code is matched exactly, not
		// after trimming.
		if (colorHex != null && colorHex.equals("00000000")) {
			setText(null);
			setHint("Color");
			hexColor = colorHex;
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			if (listener != null) {
				listener.onColorSelected(null);
			}
		} else {
			// A code with no name in COLOR_NAMES keeps this single space and the current hint.
			setText(" ");
			String colorName = (String) COLOR_NAMES.get(colorHex);
			if (colorName != null) {
				if (showText) {setText("  " + colorName);}
				setHint("");
				if (listener != null) {
					// The listener gets the same two leading spaces as the shown text.
					listener.onColorSelected("  " + colorName);
				}
			}
		
			// Stored as passed in, before trimming and before "#" is added, so "cc3333" is
			// returned by getHexColor while "#cc3333" is parsed.
			hexColor = colorHex;
			colorHex = colorHex.trim();
			if (!colorHex.startsWith("#")) {
				colorHex = "#" + colorHex;
			}
			Drawable drawable = AppUtils.tintDrawable(R.drawable.dotcircle,
					Color.parseColor(colorHex), getContext());
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

			// In left-to-right layouts a negative 41dp padding moves the text back toward the dot;
			// in RTL the padding is left unchanged.
			if (getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
				setCompoundDrawablePadding(-UIUtils.dpToPixelsRounded(context, 41.0F));
			}
		}

	}

	public void setHintText(String text) {
		hintText = text;
		setHint(text);
	}

	public void setListener(ColorListener listener) {
		this.listener = listener;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}
}
