/*
 * Iterator that fetches values lazily from computeNext and buffers one ahead, so hasNext can be
 * called repeatedly without skipping values. state tracks the cycle: 2 nothing buffered, 4
 * computing, 1 value buffered, 3 exhausted once computeNext calls endOfData; next hands out the
 * buffered value and resets to 2. Calling hasNext from inside computeNext throws
 * IllegalStateException.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class BufferedIterator implements Iterator {
  private int state = 2;
  private Object nextValue;

  protected BufferedIterator() {
  }

  protected abstract Object computeNext();

  protected final Object endOfData() {
    state = 3;
    return null;
  }

  @Override
  public final boolean hasNext() {
    int i;
    if (state == 4) {
      throw new IllegalStateException();
    } else {
      i = state - 1;
      if (state == 0) {
        throw null;
      }
    }

    switch (i) {
      case 0:
        return true;
      case 2:
        return false;
    }

    state = 4;
    nextValue = computeNext();
    if (state != 3) {
      state = 1;
      return true;
    }
    return false;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    } else {
      state = 2;
      Object result = nextValue;
      nextValue = null;
      return result;
    }
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
