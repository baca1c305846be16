/*
 * Forwards each color reported by a ColorPickerView to the ColorPickerPanelView given at
 * construction, so the panel shows it.
 */
package com.att.preference.colorpicker;

public class ColorPickerViewChangeListener implements ColorPickerView.OnColorChangedListener {
    private ColorPickerPanelView color;

    public ColorPickerViewChangeListener(ColorPickerPanelView color) {
        this.color = color;
    }

    @Override
    public void onColorChanged(int newColor) {
        color.setColor(newColor);
    }
}
