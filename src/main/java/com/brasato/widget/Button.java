package com.brasato.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.materialmyhw.widget.a_2;

/**
 * Only the two-argument constructor exists, so this view can be inflated from XML but has no
 * defStyle constructor.
 */
public class Button extends a_2 {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
