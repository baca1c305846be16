/*
 * Thin wrapper over a Context for permission, application-info, label and package-info queries.
 * Package lookups throw NameNotFoundException to the caller. checkPackageUid checks that a uid
 * owns a package name. On KitKat and later it uses AppOpsManager, which throws SecurityException
 * on a mismatch. On older releases it scans the uid's package list instead.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.sdk.SdkChecks;

public class PackageHelper
  {
    protected final Context context;

    public PackageHelper(Context context)
      {
        this.context = context;
      }

    public int checkPermission(String name)
      {
        // Returns PERMISSION_GRANTED if either the calling process of the current IPC or this
        // process holds the permission, otherwise PERMISSION_DENIED.
        return context.checkCallingOrSelfPermission(name);
      }

    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException
      {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
      }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException
      {
        // Flags 0 fetch only the basic ApplicationInfo, which is all the label lookup needs.
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

        return context.getPackageManager().getApplicationLabel(applicationInfo);
      }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException
      {
        return context.getPackageManager().getPackageInfo(packageName, flags);
      }

    public final boolean checkPackageUid(int uid, String packageName)
      {
        if (SdkChecks.isAtLeastKitKat())
          {
            try
              {
                AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);

                if (manager == null)
                  {
                    // This NullPointerException is not caught by the SecurityException handler
                    // below, so it reaches the caller instead of producing false.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                  }

                manager.checkPackage(uid, packageName);

                return true;
              }
            catch (SecurityException e)
              {
                return false;
              }
          }

        String[] packages = context.getPackageManager().getPackagesForUid(uid);

        // A null name, or a uid that has no packages, gives false without scanning.
        if (packageName == null || packages == null)
          {
            return false;
          }
        for (int i = 0; i < packages.length; i++)
          {
            if (packageName.equals(packages[i]))
              {
                return true;
              }
          }

        return false;
      }
  }
