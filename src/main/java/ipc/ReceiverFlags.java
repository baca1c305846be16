/*
 * Holds 33554432 on SDK 31 and higher, and 0 on older versions.
 */
package ipc;

import android.os.Build;

public abstract class ReceiverFlags
{
  public static final int receiverExportedFlag = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
}
