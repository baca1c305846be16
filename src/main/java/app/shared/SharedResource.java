/*
 * Hands every caller of get the same single instance, whatever the arguments; construction stores
 * nothing and close does nothing.
 */
package app.shared;

import java.io.Closeable;

public final class SharedResource implements Closeable {
   private static final SharedResource INSTANCE = new SharedResource(false, null);

   private SharedResource(boolean enabled, ResourceOwner owner) {
   }

   public static SharedResource get(boolean enabled, ResourceRequest request) {
      return INSTANCE;
   }

   @Override
   public final void close() {
   }
}
