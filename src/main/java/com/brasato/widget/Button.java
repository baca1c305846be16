/*
 * Subclass of the Material widget library's button that adds only the constructor layout inflation
 * calls.
 */
package com.brasato.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends com.rey.material.widget.Button {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
