/*
 * Declares a single refresh() call for implementers to act on.
 */
package app.homework;

public interface Refreshable
{
    public void refresh();
}
