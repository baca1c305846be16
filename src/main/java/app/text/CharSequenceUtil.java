/*
 * Returns o itself if it is a CharSequence, else o.toString(); getClass makes null input throw
 * NullPointerException.
 */
package app.text;

public abstract class CharSequenceUtil {

  static final CharSequence toCharSequence(Object o, String name) {
    o.getClass();
    return o instanceof CharSequence
            ? (CharSequence) o
            : o.toString();
  }
}
