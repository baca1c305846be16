/*
 * Implemented by the screens whose pages sit under a row of tabs: the tab strip tells the screen
 * which tab was selected, so it can track the page and change its title or menu.
 */
package app.common;

public interface PagerStateHolder {
    void onTabSelected(int tabIndex);
}
