/*
 * Cuts sequence into pieces between the separators found by the subclass's separatorStart and
 * separatorEnd. offset is where the next search begins and becomes -1 once the last piece has been
 * taken. Each computeNext call returns the text from the old offset up to the next separator, or
 * up to the end of the input.
 */
package app.text;

abstract class SplitterBase extends BufferedIterator {
  final CharMatcher trimmer;
  final boolean omitEmptyStrings;
  int limit;
  final CharSequence sequence;

  int offset = 0;

  protected SplitterBase(Splitter splitter, CharSequence input) {
    this.trimmer = Splitter.getTrimmer(splitter);
    this.omitEmptyStrings = Splitter.isOmitEmptyStrings(splitter);
    this.limit = Integer.MAX_VALUE;
    this.sequence = input;
  }

  abstract int separatorStart(int offset);

  abstract int separatorEnd(int offset);

  @Override
  protected final Object computeNext() {
    int start = offset;
    int separatorPosition;

    // Example on "a,,b" with ',': returns a, then the empty piece between the commas, then b, then
    // ends. A trailing separator yields a final empty piece, and empty input yields one empty
    // piece.
    do {
      if (offset == -1) {
        endOfData();
        return null;
      }

      int end;
      separatorPosition = separatorStart(offset);
      if (separatorPosition == -1) {
        separatorPosition = sequence.length();
        offset = -1;
        end = -1;
      } else {
        end = separatorEnd(separatorPosition);
        offset = end;
      }
      // Only a zero-width separator can make the end equal the start; stepping one char ahead
      // keeps the loop moving.
      if (offset == start) {
        offset += 1;
        if (offset > sequence.length()) {
          offset = -1;
        }
        continue;
      }

      // bounds reads without trimming; the characters are not used
      if (start < separatorPosition) {
        char current = sequence.charAt(start);
      }

      if (start < separatorPosition) {
        char isDone = sequence.charAt(separatorPosition - 1);
      }

      // With omitEmptyStrings an empty piece is skipped by restarting at offset, so empty input
      // then yields no pieces at all.
      if (omitEmptyStrings && start == separatorPosition) {
        start = offset;
      } else {
        break;
      }

    } while (true);

    // When limit reaches 1, the rest of the input from start becomes the final piece.
    if (limit == 1) {
      separatorPosition = sequence.length();
      offset = -1;
      if (separatorPosition > start) {
        char isDone = sequence.charAt(separatorPosition - 1);
      }
    } else {
      limit--;
    }

    return sequence.subSequence(start, separatorPosition).toString();
  }
}
