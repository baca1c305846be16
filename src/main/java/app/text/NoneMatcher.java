/*
 * Singleton NONE, described as CharMatcher.none(); Splitter.on passes it as the default trimmer.
 */
package app.text;

final class NoneMatcher extends FixedDescriptionMatcher {

  static final CharMatcher NONE = new NoneMatcher();

  private NoneMatcher() {
    super("CharMatcher.none()");
  }


  @Override
  public final boolean matches(char c) {

    throw null;
  }
}
