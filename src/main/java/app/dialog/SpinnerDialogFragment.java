/*
 * Builds a non-cancelable horizontal progress dialog that runs from 0 to 100, with an optional
 * title and a message, and keeps it in a static field.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

public class SpinnerDialogFragment extends DialogFragment {
    public static String TAG = "SpinnerDialogFragment";
    static String message;
    static ProgressDialog progressDialog;
    static String title;

    public static SpinnerDialogFragment newInstance(String str, String str2) {
        title = str;
        message = str2;
        return new SpinnerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d(TAG, "on createDialog");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        String str = title;
        if (str != null) {
            dialog.setTitle(str);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL; with setMax(100) below, callers report whole
        // percentages.
        dialog.setProgressStyle(1);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setMax(100);
        // Holds only the most recently created dialog, shared by all instances.
        progressDialog = dialog;
        return dialog;
    }
}
