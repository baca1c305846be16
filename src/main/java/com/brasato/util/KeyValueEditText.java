/*
 * Clickable field that pairs its shown text with a separate key and value object. Selections made
 * through selectKeyValue or setKeyValueFromValue update all three and notify an optional
 * ValueSelectionListener. A key of "-1" clears them instead. The plain setters and
 * setTextAndKeyValue store values without notifying anyone. The typed getters assume the key and
 * value are Strings.
 */
package com.brasato.util;

import android.content.Context;
import android.util.AttributeSet;

public class KeyValueEditText extends ClickableEditText {
	public interface ValueSelectionListener {
		void onSelected(Object key, Object value);
	}

	Object key;
	Object value;
	ValueSelectionListener onSelectedListener;
	Context context;

	public KeyValueEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// This private empty method does not override the parent's private one, which has already
		// run inside super.
		setupClickHandling();
	}

	private void setupClickHandling() {
	}

	public Object getKey() {
		return key;
	}

	/**
	 * Gives -1 both for a null key and for text that is not an integer, so a real key of -1 cannot
	 * be told apart.
	 */
	public int getKeyInt() {
		if (key == null) {
			return -1;
		}

		try {
			return Integer.parseInt((String) key);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getKeyString() {
		return (String) key;
	}

	public ValueSelectionListener getOnSelectedListener() {
		return onSelectedListener;
	}

	public Object getValue() {
		return value;
	}

	public int getValueInt() {
		if (value == null) {
			return -1;
		}

		try {
			return Integer.parseInt((String) value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getValueString() {
		return (String) value;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public void setOnSelectedListener(ValueSelectionListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setKeyValue(Object key, Object value) {
		// The value doubles as the shown text, so it must be a String or null.
		setTextAndKeyValue((String) value, key, value);
	}

	public void setTextAndKeyValue(String text, Object key, Object value) {
		setText(text);
		this.key = key;
		this.value = value;
	}

	public void setKeyValueFromValue(Object key, Object allSelectionOptionValue) {
		// Shown text is the value's toString, so a null value cannot be passed here.
		selectKeyValue(allSelectionOptionValue.toString(), key, allSelectionOptionValue);
	}

	public void selectKeyValue(String text, Object key, Object value) {
		// Only the String "-1" clears the field, not an Integer -1, and clearing does not call the
		// listener.
		if ("-1".equals(key)) {
			setText(null);
			setKey(null);
			setValue(null);
		} else {
			setText(text);
			setKey(key);
			setValue(value);
			if (onSelectedListener != null) {
				onSelectedListener.onSelected(key, value);
			}
		}
	}

}
