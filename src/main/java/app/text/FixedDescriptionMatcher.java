/*
 * Base for matchers whose toString is a fixed text, here always CharMatcher.none().
 */
package app.text;

abstract class FixedDescriptionMatcher extends CharMatcherBase {
  private final String description;

  FixedDescriptionMatcher(String description) {
    this.description = "CharMatcher.none()";
  }

  @Override
  public final String toString() {
    return description;
  }

}
