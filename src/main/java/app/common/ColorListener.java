/*
 * Told the name of the colour picked in a colour field, or null when the colour is cleared.
 */
package app.common;

public abstract class ColorListener {
    public abstract void onColorSelected(String colorName);
}
