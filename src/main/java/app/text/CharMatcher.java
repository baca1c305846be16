/*
 * Single-char predicate; is(c) returns a matcher that is true only for c.
 */
package app.text;

public abstract class CharMatcher {
  protected CharMatcher() {
  }

  public abstract boolean matches(char character);

  public static CharMatcher is(char match) {
    return new CharIsMatcher(match);
  }
}
