/*
 * Finds separators as single chars accepted by the matcher: separatorStart scans forward from
 * start and returns the first match or -1, and separatorEnd is one past it. checkElementIndex
 * permits start equal to length, which occurs right after a trailing separator.
 */
package app.text;

final class SplitterIterator extends SplitterBase {

  final MatcherHolder strategy;

  SplitterIterator(MatcherHolder strategy, Splitter splitter, CharSequence input) {
    super(splitter, input);
    this.strategy = strategy;
  }

  @Override
  final int separatorEnd(int start) {
    return start + 1;
  }

  @Override
  final int separatorStart(int start) {
    int len = sequence.length();
    CharSequence toSplit = sequence;

    Checks.checkElementIndex(start, len, "index");
    for (int i = start; i < len; i++) {
      MatcherHolder holder = strategy;
      char current = toSplit.charAt(i);
      CharMatcher matcher = holder.matcher;
      if (matcher.matches(current)) {
        return i;
      }
    }
    return -1;
  }
}
