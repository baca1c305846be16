/*
 * Subclass of the Material widget library's edit text that adds only the constructor layout
 * inflation calls.
 */
package com.brasato.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends com.rey.material.widget.EditText {

	public EditText(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

}
