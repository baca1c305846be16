/*
 * checkElementIndex accepts 0 through size inclusive and returns the index; outside that it throws
 * IndexOutOfBoundsException with a lenientFormat message, e.g. index 5 and size 3 give "index (5)
 * must not be greater than size (3)". The message always names the value index, and a negative
 * size throws IllegalArgumentException instead.
 */
package app.text;

public abstract class Checks {

  public static int checkElementIndex(
      int index, int size, String description) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(
          badElementIndexMessage(index, size, "index"));
    }
    return index;
  }

  private static String badElementIndexMessage(
      int index, int size, String desc) {
    if (index < 0) {
      return MessageFormatter.lenientFormat(
          "%s (%s) must not be negative", desc, index);
    } else if (size < 0) {
      throw new IllegalArgumentException("negative size: " + size);
    } else {
      return MessageFormatter.lenientFormat(
          "%s (%s) must not be greater than size (%s)", desc, index, size);
    }
  }
}
