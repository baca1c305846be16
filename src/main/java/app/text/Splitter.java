/*
 * Immutable split configuration: a separator matcher, an omit-empty flag and a trimmer, which on
 * always sets to NoneMatcher.NONE. split returns a lazy Iterable that splits again each time it is
 * iterated, while splitToList collects every piece at once into an unmodifiable list. Example:
 * splitting "a,,b" on ',' gives [a, , b], or [a, b] after omitEmptyStrings.
 */
package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Splitter {

  private final CharMatcher trimmer;
  private final boolean omitEmptyStrings;
  private final MatcherHolder strategy;

  private Splitter(MatcherHolder strategy, boolean omitEmptyStrings, CharMatcher trimmer, int limit) {
    this.strategy = strategy;
    this.omitEmptyStrings = omitEmptyStrings;
    this.trimmer = trimmer;
  }

  static CharMatcher getTrimmer(Splitter splitter) {
    return splitter.trimmer;
  }

  public static Splitter on(CharMatcher separatorMatcher) {
    return new Splitter(new MatcherHolder(separatorMatcher), false, NoneMatcher.NONE, Integer.MAX_VALUE);
  }

  static Iterator iterateOver(Splitter splitter, CharSequence input) {
    return splitter.splittingIterator(input);
  }

  static boolean isOmitEmptyStrings(Splitter splitter) {
    return splitter.omitEmptyStrings;
  }

  private final Iterator splittingIterator(CharSequence input) {
    return new SplitterIterator(strategy, this, input);
  }

  /**
   * Returns a new Splitter with the flag set; the receiver is unchanged.
   */
  public final Splitter omitEmptyStrings() {
    return new Splitter(strategy, true, trimmer, Integer.MAX_VALUE);
  }

  public final Iterable split(final CharSequence sequence) {
    return new SplittingIterable(this, sequence);
  }

  public final List splitToList(CharSequence sequence) {
    // Null input throws NullPointerException here, before any iterator is made.
    sequence.getClass();

    Iterator iter = splittingIterator(sequence);
    List result = new ArrayList();

    while (iter.hasNext()) {
      result.add((String) iter.next());
    }

    return Collections.unmodifiableList(result);
  }
}
