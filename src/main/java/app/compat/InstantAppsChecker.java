/*
 * Works out whether the running app is an instant app, and caches the answer for the application
 * context it was computed for. On Oreo and later it asks the package manager. On older releases it
 * tries to load a runtime class through the caller's class loader, and a successful load means
 * true. The method is synchronized so that the two cached fields are always read and written
 * together.
 */
package app.compat;

import android.content.Context;

import app.sdk.SdkChecks;

public abstract class InstantAppsChecker
  {
    private static Context cachedContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp2(Context context)
      {
        Context applicationContext = context.getApplicationContext();

        // Recompute when nothing is cached yet or the application context is a different object
        // from the one the cached answer came from (this is a reference comparison).
        if (cachedContext == null || cachedInstantApp == null || cachedContext != applicationContext)
          {
            cachedInstantApp = null;
            if (SdkChecks.isAtLeastOreo())
              {
                cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
              }
            else
              {
                try
                  {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = Boolean.TRUE;
                  }
                catch (ClassNotFoundException e)
                  {
                    cachedInstantApp = Boolean.FALSE;
                  }
              }

            cachedContext = applicationContext;
          }

        // Unboxing is safe here because every branch above assigns a non-null Boolean.
        return cachedInstantApp;
      }
  }
