/*
 * Shows a non-cancelable spinner dialog with an optional title and a message, and makes both
 * dismiss paths tolerate failure. If the fragment-level dismissal throws, it closes the underlying
 * Dialog directly. It logs when that also fails or when no dialog exists.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.renlavel.App;

public class IndeterminateProgressDialogFragment extends DialogFragment {
    private static String TAG = "SpinnerDialogFragment";
    /**
     * Static, so each newInstance call replaces the title and message used by every later
     * onCreateDialog.
     */
    static String message;
    static String title;

    public static IndeterminateProgressDialogFragment newInstance(String str, String str2) {
        title = str;
        message = str2;
        return new IndeterminateProgressDialogFragment();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            if (getDialog() != null) {
                try {
                    // The first exception is logged only when there is no dialog to close.
                    getDialog().dismiss();
                } catch (Exception e2) {
                    Log.i(TAG, "failed to dismiss dialog", e2);
                }
            } else {
                Log.i(TAG, "failed to dismiss dialog", e);
            }
        }
    }

    /**
     * Same fallback as dismiss for the other dismiss path.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            if (getDialog() != null) {
                try {
                    getDialog().dismiss();
                } catch (Exception e2) {
                    Log.i(TAG, "failed to dismiss dialog", e2);
                }
            } else {
                Log.i(TAG, "failed to dismiss dialog", e);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (App.debugLogging) {
            Log.d(TAG, "on createDialog");
        }
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String str = title;
        if (str != null) {
            progressDialog.setTitle(str);
        }
        // The message is set even when it is null, unlike the title.
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Back presses and outside taps cannot close it; only dismiss or dismissAllowingStateLoss
        // can.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
