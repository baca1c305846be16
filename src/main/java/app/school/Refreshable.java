/*
 * Contract for a screen that reloads its displayed data on request.
 */
package app.school;

public interface Refreshable {
    void refresh();
}
