/*
 * Stand-in for Play services' GooglePlayServicesUtil. There is no Play services app to repair or
 * update, so no error counts as one the user can resolve and no error dialog is offered.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Returns null: the stand-in has no dialog for any error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
