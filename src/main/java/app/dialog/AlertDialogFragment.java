/*
 * Builds a plain message dialog with an optional title, an optional message and an Ok button that
 * dismisses it, using ColoredTitleBuilder.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.common.ColoredTitleBuilder;

public class AlertDialogFragment extends DialogFragment {
    public static String TAG = "AlertDialogFragment";
    /**
     * Title and message are static, so each newInstance call replaces them for every instance, and
     * onCreateDialog shows whatever was set last. A null value leaves that part of the dialog
     * unset.
     */
    static String message;
    static String title;

    public static AlertDialogFragment newInstance(String str, String str2) {
        title = str;
        message = str2;
        return new AlertDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d(TAG, "on createDialog");
        ColoredTitleBuilder coloredTitleBuilder = new ColoredTitleBuilder(getActivity());
        String str = title;
        if (str != null) {
            coloredTitleBuilder.setTitle(str);
        }
        String str2 = message;
        if (str2 != null) {
            coloredTitleBuilder.setMessage(str2);
        }
        coloredTitleBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return coloredTitleBuilder.create();
    }
}
