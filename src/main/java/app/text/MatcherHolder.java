/*
 * Immutable holder carrying the separator matcher from Splitter into its iterators.
 */
package app.text;

final class MatcherHolder {
  final CharMatcher matcher;

  MatcherHolder(CharMatcher matcher) {
    this.matcher = matcher;
  }
}
