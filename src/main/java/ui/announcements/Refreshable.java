/*
 * Single-method interface whose refresh() takes no arguments and returns nothing.
 */
package ui.announcements;

public interface Refreshable {
    void refresh();
}
