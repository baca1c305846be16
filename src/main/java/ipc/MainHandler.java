/*
 * A Handler on the given looper that also keeps a reference to the process main looper, whichever
 * looper it actually runs on.
 */
package ipc;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler
{
  private final Looper mainLooper;

  public MainHandler(Looper paramLooper)
  {
    super(paramLooper);
    this.mainLooper = Looper.getMainLooper();
  }

  public MainHandler(Looper paramLooper, Handler.Callback paramCallback)
  {
    super(paramLooper, paramCallback);
    this.mainLooper = Looper.getMainLooper();
  }
}
