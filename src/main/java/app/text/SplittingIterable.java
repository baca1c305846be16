/*
 * Lazy view of a split; every iterator() call runs a fresh split, so the view can be traversed
 * more than once.
 */
package app.text;

import java.util.Iterator;

final class SplittingIterable implements Iterable {
  final CharSequence sequence;
  final Splitter splitter;

  SplittingIterable(Splitter splitter, CharSequence sequence) {
    this.splitter = splitter;
    this.sequence = sequence;
  }

  @Override
  public final Iterator iterator() {
    return Splitter.iterateOver(this.splitter, this.sequence);
  }

  /**
   * Joins the pieces with ", " inside brackets, e.g. "a,,b" split on ',' gives [a, , b].
   */
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('[');

    Iterator iterator = iterator();
    if (iterator.hasNext()) {
      sb.append(CharSequenceUtil.toCharSequence(iterator.next(), ", "));

      while (iterator.hasNext()) {
        sb.append((CharSequence) ", ");
        sb.append(CharSequenceUtil.toCharSequence(iterator.next(), ", "));
      }
    }

    sb.append(']');
    return sb.toString();
  }
}
