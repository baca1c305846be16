/*
 * Matches exactly one char. toString writes its code as a backslash-u escape with four upper-case
 * hex digits, filled low nibble first from the right, e.g. ',' (0x2C) gives 002C.
 */
package app.text;

final class CharIsMatcher extends CharMatcherBase {
  private final char character;


  CharIsMatcher(char c) {
    character = c;
  }

  @Override
  public final boolean matches(char c) {
    return c == character;
  }

  @Override
  public final String toString() {
    char[] escaped = new char[]{'\\', 'u', 0, 0, 0, 0};
    for (int i = 0, cp = character; i < 4; ++i) {
      escaped[5 - i] = "0123456789ABCDEF".charAt(cp & 0xF);
      cp >>= 4;
    }
    return "CharMatcher.is('" + String.copyValueOf(escaped) + "')";
  }
}
