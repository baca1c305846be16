package com.renlavel.classes;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;

/**
 * Callbacks a class edit screen provides for its color and date fields.
 */
public interface IClassEditControls {
	/**
	 * shows a color dialog and assign the selected color to the textview
	 */
	void showColorPicker(ColorEditText colorText);

	/**
	 * Opens a date dialog for the given field.
	 */
	void showDateDialog(DateEditText dateText);
}
