/*
 * Callbacks for opening a color picker or a date picker for an edit field.
 */
package classes.ui;

import com.brasato.util.ColorEditText;
import com.brasato.util.DateEditText;

public interface EditPickerListener {
    void openColorPicker(ColorEditText editText);

    void openDatePicker(DateEditText dateEdit);
}
