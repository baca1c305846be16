/*
 * A fixed-size object pool whose acquire and release run under one private lock, so threads can
 * share it.
 */
package pool;

import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Preconditions;

public class SynchronizedPool extends SimplePool
{
  private final Object lock;

  /**
   * poolSize is the most instances the pool holds. When it is full, release returns false and
   * keeps nothing.
   */
  public SynchronizedPool(int poolSize)
  {
    super(poolSize);
    this.lock = new Object();
  }

  @Override
  public boolean release(Object instance)
  {
    // Null is rejected before the lock is taken. The base release throws IllegalStateException for
    // an instance already in the pool.
    Preconditions.checkNotNull(instance, "instance");
    synchronized(this.lock)
    {
      return super.release(instance);
    }
  }

  @Override
  public Object acquire()
  {
    // Returns null when the pool is empty, so callers must create a new instance in that case.
    synchronized(this.lock)
    {
      return super.acquire();
    }
  }
}
