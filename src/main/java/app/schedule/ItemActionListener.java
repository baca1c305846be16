/*
 * Callback contract for an activity hosting these dialogs: refresh its view, or select an item by
 * int.
 */
package app.schedule;

public abstract interface ItemActionListener
{
  public abstract void refresh();

  public abstract void select(int paramInt);
}
