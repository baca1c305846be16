/*
 * Registers a broadcast receiver. When PlatformVersion.supportsReceiverFlags is true it uses the
 * overload that takes flags, passing the value 2. Otherwise it uses the older overload without
 * flags.
 */
package ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ReceiverCompat extends androidx.core.content.a_2
{
  public static Intent registerExportedReceiver(Context paramContext, BroadcastReceiver paramBroadcastReceiver, IntentFilter paramIntentFilter)
  {
    // Inside this branch the check is already true, so the flags value passed is always 2.
    if (PlatformVersion.supportsReceiverFlags()) {
      return paramContext.registerReceiver(paramBroadcastReceiver, paramIntentFilter, true == PlatformVersion.supportsReceiverFlags() ? 2 : 0);
    }
    return paramContext.registerReceiver(paramBroadcastReceiver, paramIntentFilter);
  }
}
